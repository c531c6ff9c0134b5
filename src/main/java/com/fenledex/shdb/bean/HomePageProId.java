/*
 * Read-only banner item: an image address plus an int product id.
 */
package com.fenledex.shdb.bean;

/**
 * 首页轮播 (product/getAd)
 */
public class HomePageProId {
	private String proImg;
	private int productId;

	public String getProImg() {
		return proImg;
	}

	public int getProductId() {
		return productId;
	}
}
