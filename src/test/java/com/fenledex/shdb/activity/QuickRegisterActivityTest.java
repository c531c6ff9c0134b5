/*
 * Walks registration from the login screen through the quick-register screen (phone and SMS code)
 * to NextQRActivity (password, hosted in CommonActivity), and checks that the stub server then
 * holds the new user. Every refusal is tried along the way: a short phone number, network
 * failures, passwords that differ and a wrong SMS code. The same quick-register activity is used
 * twice, first with a wrong code and then with the right one.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Register (job 4): login → quick register (phone, SMS code) → NextQR (password) → the stand-in
 * holds the new user; bad input is refused on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickRegisterActivityTest extends ServerTestBase {

	@Test
	public void registersAfterBadPhoneNetworkFailuresMismatchedPasswordsAndWrongCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.tv_login_quick_register).performClick();
		QuickRegisterActivity quick = Robolectric.buildActivity(QuickRegisterActivity.class, next(login)).setup().get();

		// Only 10 digits, so the phone check refuses it before any request is made.
		type(quick, R.id.tv_qr_phone, "1391234567");
		quick.findViewById(R.id.tv_qr_gain_code).performClick();
		idleAwhile();
		assertTrue(dialogShows("请输入正确的手机号码"));

		String phone = "13912345678";
		type(quick, R.id.tv_qr_phone, phone);
		goOffline();
		quick.findViewById(R.id.tv_qr_gain_code).performClick();
		waitFor(() -> dialogShows("网络连接失败！"));
		// After the offline failure the test advances the main looper by three seconds, then
		// checks that the get-code button can be pressed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(quick.findViewById(R.id.tv_qr_gain_code).isEnabled());
		goBackOnline();
		quick.findViewById(R.id.tv_qr_gain_code).performClick();
		waitFor(() -> dialogShows("获取验证码成功！"));
		// The stub server keeps the code it sent, so the test can type the right one later.
		String code = server.smsCode(phone);

		// Picks a code certain to differ from the one sent: "111111" if the real code is "000000",
		// otherwise "000000".
		CommonActivity nextQR = nextScreen(quick, "000000".equals(code) ? "111111" : "000000");
		type(nextQR, R.id.et_qr_password, "abc123");
		type(nextQR, R.id.et_qr_ag_password, "abc124");
		nextQR.findViewById(R.id.bt_qr_accomplish).performClick();
		idleAwhile();
		// Passwords that differ are refused first. The offline attempt and the wrong-code attempt
		// are separate steps after that, so each refusal is seen on its own.
		assertTrue(dialogShows("两次密码输入不一致！"));
		type(nextQR, R.id.et_qr_ag_password, "abc123");
		goOffline();
		nextQR.findViewById(R.id.bt_qr_accomplish).performClick();
		waitFor(() -> dialogShows("网络连接失败！"));
		goBackOnline();
		nextQR.findViewById(R.id.bt_qr_accomplish).performClick();
		waitFor(() -> dialogShows("验证码错误"));
		assertNull(next(nextQR));
		assertFalse(nextQR.isFinishing());
		// A wrong code must open nothing, close nothing and create no user.
		assertNull(server.user(phone));

		nextQR = nextScreen(quick, code);
		type(nextQR, R.id.et_qr_password, "abc123");
		type(nextQR, R.id.et_qr_ag_password, "abc123");
		nextQR.findViewById(R.id.bt_qr_accomplish).performClick();
		waitFor(() -> dialogShows("恭喜，注册成功！"));
		assertEquals("abc123", server.user(phone).password);
		// Success stores the password as typed and sends the user back to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(nextQR).getComponent().getClassName());
	}

	/** Types the SMS code and goes on to NextQRActivity (in CommonActivity). */
	private static CommonActivity nextScreen(QuickRegisterActivity quick, String code) {
		// The SMS code field on this screen has the id tv_bia_block_name. Clicking the button
		// starts NextQRActivity inside CommonActivity, which is then built from the started
		// intent.
		type(quick, R.id.tv_bia_block_name, code);
		quick.findViewById(R.id.bt_qr_accomplish).performClick();
		return Robolectric.buildActivity(CommonActivity.class, next(quick)).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
