// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes the IWXAPI link.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes links to WeChat. No WeChat app is on this device, so nothing is taken, sent or paid; the app
 * ids the app asks to register are kept for {@link #registrations()}.
 */
public class WXAPIFactory {
	private static final List<String> registrations = new ArrayList<String>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		// Both context and the appId given here are dropped, where WeChat's factory ties the link
		// to them.
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				synchronized (registrations) {
					registrations.add(appId);
				}
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}

	/** The app ids registerApp was called with, oldest first. */
	public static List<String> registrations() {
		synchronized (registrations) {
			return new ArrayList<String>(registrations);
		}
	}
}
