package com.fenledex.shdb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用于列表展示的实体
 */
@SuppressWarnings("serial")
public interface ListEntity<T extends Entity> extends Serializable{
	/**
	 * 获取列表
	 * @return
	 */
	public List<T> getList();
}
