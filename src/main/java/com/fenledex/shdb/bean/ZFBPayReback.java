/*
 * Read-only Alipay parameters: an info string and a submitReturn string.
 */
package com.fenledex.shdb.bean;

/**
 * 支付宝支付参数 (payInfoJSON, payType 12)
 */
public class ZFBPayReback {
	private String info;
	private String submitReturn;

	public String getInfo() {
		return info;
	}

	public String getSubmitReturn() {
		return submitReturn;
	}
}
