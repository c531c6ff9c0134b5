/*
 * An empty class with no fields or methods.
 */
package com.fenledex.shdb.bean;

public class ProductImageDetail{
}
