// Stand-in for the Heepay plugin (com.heepay.plugin.api): pays an order through Heepay.
package com.heepay.plugin.api;

import android.app.Activity;
import android.widget.Toast;

/** No Heepay app is on this device, so nothing is paid; the user is told so. */
public class HeepayPlugin {

	/** paramStr is "tokenId,agentId,agentBillId,payType". */
	public static void pay(Activity activity, String paramStr) {
		// paramStr is ignored, where Heepay's plugin would open its payment screen.
		Toast.makeText(activity, "汇付宝不可用，未支付", Toast.LENGTH_SHORT).show();
	}
}
