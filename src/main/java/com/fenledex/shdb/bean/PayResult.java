/*
 * Read-only purchased item returned after paying: name, image, and buyCount as an int.
 */
package com.fenledex.shdb.bean;

/**
 * 支付结果 (data of user/myCartGoPay)
 */
public class PayResult {
	private String productName;
	private int buyCount;
	private String headImage;

	public String getProductName() {
		return productName;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public String getHeadImage() {
		return headImage;
	}
}
