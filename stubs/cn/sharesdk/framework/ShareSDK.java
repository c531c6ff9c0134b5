// Stand-in for ShareSDK (cn.sharesdk.framework): sets up sharing.
package cn.sharesdk.framework;

import android.content.Context;

/** Sharing goes through the system's share sheet (see OnekeyShare), which needs no setup. */
public class ShareSDK {

	/**
	 * Empty here, while the real initSDK sets ShareSDK up for the app.
	 */
	public static void initSDK(Context context) {
	}
}
