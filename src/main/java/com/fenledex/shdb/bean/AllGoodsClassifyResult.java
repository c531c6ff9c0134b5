/*
 * Read-only pair of a category's display name and its id, both strings.
 */
package com.fenledex.shdb.bean;

/**
 * 商品分类 (product/getSort)
 */
public class AllGoodsClassifyResult {
	private String typeName;
	private String typeId;

	public String getTypeName() {
		return typeName;
	}

	public String getTypeId() {
		return typeId;
	}
}
