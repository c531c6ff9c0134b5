/*
 * Checks the Settings screen reached from Mine's gear, and the announcements from the home tab's
 * bell, against the stub server. The tests cover the version check and its update dialog, logging
 * out, the info pages and feedback. Each test builds MainActivity and opens the next screen from
 * the intent the application was last asked to start. The server state that one test changes, the
 * version, is put back in a finally block.
 */
package com.fenledex.shdb.activity;

import static com.fenledex.shdb.activity.FindPasswordActivityTest.register;
import static com.fenledex.shdb.activity.FindPasswordActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.ui.view.UpdataApkBaseDialog;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

/**
 * Settings (job 2), log out (job 3), the info pages (job 4) and feedback (job 5), each reached from the
 * Mine tab's gear, the announcements from the home tab's bell.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTestBase {

	@Test
	public void versionLineOffersTheUpdateOnlyWhenTheVersionsDiffer() {
		CommonActivity settings = settings(main().get());
		// The app reports version 1.0 and the server also says 1.0, so checking shows no update
		// dialog.
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_vercode_number)).getText().toString());
		settings.findViewById(R.id.setting_rl_versions).performClick();
		idleAwhile();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdataApkBaseDialog);
		server.setVersion("1.1");
		try {
			settings.findViewById(R.id.setting_rl_versions).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataApkBaseDialog);
			assertTrue(dialogShows("立即更新"));
		} finally {
			// Puts 1.0 back even when an assertion fails, so later tests against the same server
			// do not get the update dialog.
			server.setVersion("1.0");
		}
	}

	@Test
	public void logOutEndsTheTokenAndMineShowsTheLoggedOutView() throws IOException {
		String token = logIn("13900139002", "123456");
		ActivityController<MainActivity> main = main();
		main.get().findViewById(R.id.rb_main_mine).performClick();
		TextView name = (TextView) main.get().findViewById(R.id.mine_tv_login);
		waitFor(() -> "小米粥".equals(name.getText().toString()));

		CommonActivity settings = settings(main.get());
		settings.findViewById(R.id.bt_setting_exit_login).performClick();
		assertTrue(dialogShows("确定退出吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		// Confirming the dialog finishes Settings. The token is then empty both in the app's
		// config and on the server, and the old token is answered with TOKEN_ERROR.
		waitFor(settings::isFinishing);
		assertTrue(dialogShows("退出成功！"));
		assertEquals("", ConfigUtils.get("token"));
		assertEquals("", server.user("13900139002").token);
		assertEquals(StubServer.TOKEN_ERROR, JsonUtils.getFieldValue(post("user/getUser", "{\"token\":\"" + token + "\"}"), "error_no"));

		// Pause and resume make Mine refresh its header, which now shows the login/register prompt
		// instead of the nickname.
		main.pause().resume();
		assertEquals("登录/注册", name.getText().toString());
	}

	@Test
	public void infoPagesLoadTheUrlsOfGetNews() {
		MainActivity main = main().get();
		main.findViewById(R.id.timealert).performClick();
		assertEquals(server.url() + "/static/news.html", loadedUrl(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		CommonActivity settings = settings(main);
		// rows and pages are parallel arrays: the i-th settings row must load the i-th page under
		// /static/.
		int[] rows = { R.id.setting_rl_serve, R.id.setting_rl_help, R.id.setting_rl_as_regards };
		String[] pages = { "agreement.html", "help.html", "about.html" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(server.url() + "/static/" + pages[i], loadedUrl(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		}
	}

	@Test
	public void feedbackIsKeptAndEmptyFeedbackIsRefusedBeforeSending() throws IOException {
		String phone = register("13700137002");
		logIn(phone, "123456");
		CommonActivity settings = settings(main().get());
		settings.findViewById(R.id.setting_rl_suggest).performClick();
		MySuggestActivity suggest = Robolectric.buildActivity(MySuggestActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		suggest.findViewById(R.id.bt_sugest_submit).performClick();
		idleAwhile();
		// Submitting with both fields empty is refused before sending, so the server holds no
		// suggestion.
		assertTrue(dialogShows("请选填其中一项！"));
		assertEquals(Collections.emptyList(), server.account.suggestions(phone));

		type(suggest, R.id.et_suggest, "QQ 10001 ");
		type(suggest, R.id.et_suggest_content, "希望多上新品");
		suggest.findViewById(R.id.bt_sugest_submit).performClick();
		waitFor(() -> dialogShows("建议提交成功"));
		// The server stores the two fields joined with nothing in between. The trailing space
		// typed in the first field is what separates them.
		assertEquals(Arrays.asList("QQ 10001 希望多上新品"), server.account.suggestions(phone));
	}

	/** MainActivity as WelcomeActivity opens it. */
	static ActivityController<MainActivity> main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
	}

	/** Settings, opened with the Mine tab's gear. */
	private static CommonActivity settings(MainActivity main) {
		// The gear belongs to the Mine tab's view, so that tab has to be selected before
		// mine_setting can be clicked.
		main.findViewById(R.id.rb_main_mine).performClick();
		main.findViewById(R.id.mine_setting).performClick();
		return Robolectric.buildActivity(CommonActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** The URL the web page of the screen of intent loads. */
	private static String loadedUrl(Intent intent) {
		WebView web = (WebView) Robolectric.buildActivity(CommonActivity.class, intent).setup().get().findViewById(R.id.webView);
		// The page loads after the activity is set up, so the test waits until some URL has been
		// loaded before reading it.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}
}
