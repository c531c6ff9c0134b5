/*
 * Read-only ordered item in a pay result: product name, image, and productNum as an int.
 */
package com.fenledex.shdb.bean;

/**
 * 支付结果订单 (orderInfoList of the pay result)
 */
public class OrderInfoList {
	private String productName;
	private int productNum;
	private String headImage;

	public String getProductName() {
		return productName;
	}

	public int getProductNum() {
		return productNum;
	}

	public String getHeadImage() {
		return headImage;
	}
}
