/*
 * Read-only agency product row: name, image and price. Price is an int here, unlike the string
 * prices in most of these beans.
 */
package com.fenledex.shdb.bean;

/**
 * 代理商品 (product/groupProductList)
 */
public class GroupProductData {
	private String productName;
	private int productPrice;
	private String headImage;

	public String getProductName() {
		return productName;
	}

	public int getProductPrice() {
		return productPrice;
	}

	public String getHeadImage() {
		return headImage;
	}
}
