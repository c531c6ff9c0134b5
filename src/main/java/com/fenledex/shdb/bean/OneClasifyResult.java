/*
 * Read-only product row of a category list. Every field is a string, ids and counts included, so a
 * caller needing spellbuyProductId as a number, as GoodsDetails holds it, must parse it.
 */
package com.fenledex.shdb.bean;

/**
 * 分类商品 (product/list, product/productList)
 */
public class OneClasifyResult {
	private String productId;
	private String headImage;
	private String productName;
	private String productPrice;
	private String currentBuyCount;
	private String spellbuyProductId;

	public String getProductId() {
		return productId;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getCurrentBuyCount() {
		return currentBuyCount;
	}

	public String getSpellbuyProductId() {
		return spellbuyProductId;
	}
}
