package com.fenledex.shdb.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
@SuppressWarnings("serial")
public class Entity implements Serializable {
}
