/*
 * Read-only purchase entry for the calculation detail: buyer name, with date and time kept as
 * separate strings.
 */
package com.fenledex.shdb.bean;

/**
 * 计算详情 (page.result of product/productDetailsList)
 */
public class JSDetails {
	private String buyDate;
	private String buyTime;
	private String userName;

	public String getBuyDate() {
		return buyDate;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public String getUserName() {
		return userName;
	}
}
