package com.fenledex.shdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat registration (job 9): the manifest's receiver registers the app with WeChat when WeChat's
 * refresh broadcast arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void weChatsBroadcastRegistersTheApp() {
		int before = WXAPIFactory.registrations().size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, WXAPIFactory.registrations().size());
		assertEquals("WECHAT_APP_ID", WXAPIFactory.registrations().get(before));
	}
}
