/*
 * Read-only payment option for the pay list: icon, name, description, type and two addresses, all
 * kept as strings.
 */
package com.fenledex.shdb.bean;

/**
 * 支付方式 (payViewList of user/payView)
 */
public class PayViewList {
	private String payImageUrl;
	private String payName;
	private String payDescription;
	private String payType;
	private String payUrl;
	private String returnUrl;

	public String getPayImageUrl() {
		return payImageUrl;
	}

	public String getPayName() {
		return payName;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
}
