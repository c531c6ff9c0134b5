// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Registers the app with WeChat and hands requests to it. */
public interface IWXAPI {

	/** Registers appId with WeChat; false when WeChat did not take it. */
	boolean registerApp(String appId);

	/** Hands req to WeChat; false when it was not sent. */
	boolean sendReq(BaseReq req);
}
