// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): pays an order through Alipay.
package com.alipay.sdk.app;

import android.app.Activity;

/** No Alipay app is on this device, so every payment ends unpaid, as cancelled. */
public class PayTask {
	/** Alipay's result for a payment the user left unpaid. */
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/** Returns Alipay's result string for payInfo; here it is always the cancelled one. */
	public String pay(String payInfo, boolean isShowPayLoading) {
		// payInfo is ignored, where Alipay's PayTask would run the payment.
		return CANCELLED;
	}
}
