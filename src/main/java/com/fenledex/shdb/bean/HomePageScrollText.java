/*
 * Read-only entry of the home scroll: who bought which product and when, all as strings.
 */
package com.fenledex.shdb.bean;

/**
 * 首页滚动购买记录 (product/getNowBuyProduct)
 */
public class HomePageScrollText {
	private String buyDate;
	private String productName;
	private String buyer;

	public String getBuyDate() {
		return buyDate;
	}

	public String getProductName() {
		return productName;
	}

	public String getBuyer() {
		return buyer;
	}
}
