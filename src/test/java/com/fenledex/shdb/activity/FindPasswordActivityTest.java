/*
 * Drives the password-recovery screens end to end against the test server. A user registered
 * through the server's register endpoints opens recovery from the login screen and asks for a
 * reset code. A wrong code is refused first; then the real code and a new password are entered,
 * after which only the new password logs in. The second test checks that an unregistered phone
 * gets no code and keeps its send button usable. The helpers register and type are static and
 * package-visible.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.util.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Recover the password (job 1): login → find password → phone, code → new password; the old password
 * no longer logs in, the new one does. A wrong code and an unknown phone are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends ServerTestBase {

	@Test
	public void recoversThePasswordAfterAWrongCode() throws IOException {
		// Registering first gives the account the known password 123456, which the later refused
		// login relies on.
		String phone = register("13700137001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.tv_login_findpassword).performClick();
		// The recovery screen is built from the intent the login screen actually started, so the
		// test follows the real navigation rather than a hand-made intent.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

		type(find, R.id.tv_fp_phone, phone);
		find.findViewById(R.id.tv_fp_gain_code).performClick();
		waitFor(() -> dialogShows("获取验证码成功！"));
		// The code is read from the server's account record, so the test knows the value a user
		// would have received.
		String code = server.account.resetCode(phone);
		// Picks a wrong code that can never equal the real one: if the server's code is 000000 the
		// test types 111111, otherwise 000000.
		type(find, R.id.tv_fp_block_name, "000000".equals(code) ? "111111" : "000000");
		find.findViewById(R.id.bt_fp_next).performClick();
		waitFor(() -> dialogShows("验证码错误"));
		// A refused code must not move on, so no activity may have been started.
		assertNull(shadowOf(find).getNextStartedActivity());

		type(find, R.id.tv_fp_block_name, code);
		find.findViewById(R.id.bt_fp_next).performClick();
		waitFor(() -> dialogShows("验证码输入成功"));
		NextFindPasswordActivity next = Robolectric.buildActivity(NextFindPasswordActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		// The second screen reuses the first screen's field ids; the same value goes into both,
		// and it is the password the server is then expected to hold.
		type(next, R.id.tv_fp_phone, "654321");
		type(next, R.id.tv_fp_block_name, "654321");
		next.findViewById(R.id.bt_fp_next).performClick();
		waitFor(next::isFinishing);
		assertTrue(dialogShows("密码修改成功！"));
		assertEquals("654321", server.user(phone).password);
		// The test expects the server to drop the reset code once it has been used, so it cannot
		// be used twice.
		assertNull(server.account.resetCode(phone));

		// The login screen comes from the intent the recovery screen started on success.
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(next).getNextStartedActivity()).setup().get();
		type(login, R.id.et_login_phone, phone);
		// The old password must now be refused.
		type(login, R.id.et_login_password, "123456");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> dialogShows("用户名或密码错误"));
		type(login, R.id.et_login_password, "654321");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		// A successful login stores the server's token for this user in ConfigUtils under "token".
		assertEquals(server.user(phone).token, ConfigUtils.get("token"));
	}

	@Test
	public void codeIsSentOnlyToARegisteredPhone() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)).setup().get();
		type(find, R.id.tv_fp_phone, "13700137999");
		find.findViewById(R.id.tv_fp_gain_code).performClick();
		waitFor(() -> dialogShows("该手机号未注册"));
		assertNull(server.account.resetCode("13700137999"));
		assertTrue(find.findViewById(R.id.tv_fp_gain_code).isEnabled());
	}

	/** Registers phone with password 123456 at the stand-in, as the register screens do; returns phone. */
	static String register(String phone) throws IOException {
		// The register call must carry the SMS code as sn, read back through server.smsCode, so
		// the getSn post has to come first.
		post("register/getSn", "{\"phone\":\"" + phone + "\"}");
		post("register/register", "{\"phone\":\"" + phone + "\",\"password\":\"123456\",\"sn\":\"" + server.smsCode(phone) + "\"}");
		return phone;
	}

	/**
	 * The view is cast to EditText, so id must name an EditText on that activity or the cast
	 * throws.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
