/*
 * An Entity subtype that adds no fields or behaviour of its own.
 */
package com.fenledex.shdb.bean;

public class ProCategoryInfo extends Entity {
}
