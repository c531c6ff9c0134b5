/*
 * Drives the login screen against the test server. An empty form, a wrong password and an offline
 * attempt are each refused with a dialog and store no token. The right password then finishes the
 * screen with RESULT_OK and saves the user's token and name in ConfigUtils, and the main screen's
 * Mine tab shows that name and balance. A second test follows the agreement link into a WebView
 * hosted by CommonActivity.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.util.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Log in (job 5): refusals, the stored login, the Mine tab showing the user, the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	@Test
	public void logsInAfterRefusalsAndMineShowsTheUser() {
		LoginActivity login = start();
		// With both fields empty the phone check fails first, before the password is looked at.
		login.findViewById(R.id.bt_login).performClick();
		idleAwhile();
		assertTrue(dialogShows("请输入正确的手机号码"));

		((EditText) login.findViewById(R.id.et_login_phone)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_login_password)).setText("654321");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> dialogShows("用户名或密码错误"));
		// After a refused login the stored token is still the empty string.
		assertEquals("", ConfigUtils.get("token"));
		goOffline();
		// The same credentials while offline give the network-failure dialog, so that path is told
		// apart from the server's refusal.
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> dialogShows("网络连接失败！"));
		goBackOnline();

		((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// Success is detected by the screen finishing; its result code must then be RESULT_OK.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(server.user("13800138000").token, ConfigUtils.get("token"));
		// The user's display name from the server is saved under "userName" as well.
		assertEquals("阿飞", ConfigUtils.get("userName"));

		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.rb_main_mine).performClick();
		TextView name = (TextView) main.findViewById(R.id.mine_tv_login);
		// The Mine tab fills in the name after its own load, so the test waits on the TextView
		// text.
		waitFor(() -> "阿飞".equals(name.getText().toString()));
		// The balance line is the server's balance followed by the currency suffix.
		assertEquals(server.user("13800138000").balance + "夺宝币",
				((TextView) main.findViewById(R.id.mine_price)).getText().toString());
	}

	@Test
	public void agreementLinkOpensTheServersPage() {
		LoginActivity login = start();
		login.findViewById(R.id.tv_agreement).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		WebView web = (WebView) host.findViewById(R.id.webView);
		// The URL is loaded after setup, so the test waits until the WebView shadow records a
		// load.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page must come from the test server's base URL, and the WebView must keep file
		// access off.
		assertEquals(server.url() + "/static/agreement.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getAllowFileAccess());
	}

	/** LoginActivity as MainActivity and MineFragment open it. */
	private static LoginActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}
}
