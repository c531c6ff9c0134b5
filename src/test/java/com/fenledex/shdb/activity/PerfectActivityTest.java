/*
 * Drives the personal centre, reached from the Mine tab of MainActivity, against the StubServer
 * that ServerTestBase provides, and checks both what the screens show and what the server then
 * stores. Each test logs a user in and opens PerfectActivity through perfect(). It then taps into
 * either a sub-screen that hosted() rebuilds as a running CommonActivity, or the avatar popup
 * whose gallery intent pick() returns. Refusals come first and the server record is checked
 * unchanged, then the accepted change is made. So each test depends on server and screen state
 * carrying over from step to step, and each uses its own phone number so tests never edit one
 * record.
 */
package com.fenledex.shdb.activity;

import static com.fenledex.shdb.activity.FindPasswordActivityTest.register;
import static com.fenledex.shdb.activity.FindPasswordActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * The personal centre (job 6) and its changes: the nickname (job 7), the password (job 8) and the
 * avatar (job 9), each with the refusals on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectActivityTest extends ServerTestBase {

	@Test
	public void personalCentreShowsTheUser() throws IOException {
		// Uses an account the stub server already holds, so name, id, balance, points and
		// invitation code are compared with server.user's record rather than with literals.
		logIn("13900139001", "123456");
		PerfectActivity perfect = perfect(SettingActivityTest.main().get()).get();
		// The header fills only once the user reply is handled, so the test waits for the name
		// before reading the remaining fields.
		waitFor(() -> "青青".equals(text(perfect, R.id.tv_perfect_userName)));
		StubServer.User u = server.user("13900139001");
		assertEquals(String.valueOf(u.userId), text(perfect, R.id.tv_perfect_userId));
		// The screen appends a unit suffix to each figure, so a balance b is expected as b
		// followed by the coin suffix, and points likewise.
		assertEquals(u.balance + "夺宝币", text(perfect, R.id.tv_perfect_balance));
		assertEquals(u.commissionPoints + "积分", text(perfect, R.id.tv_perfect_commissionPoints));
		assertEquals(u.invitationCode, text(perfect, R.id.tv_perfect_promo_code));
	}

	@Test
	public void newNicknameShowsInTheCentreAndMineAfterRefusals() throws IOException {
		String phone = register("13700137003");
		logIn(phone, "123456");
		ActivityController<MainActivity> main = SettingActivityTest.main();
		ActivityController<PerfectActivity> perfect = perfect(main.get());
		perfect.get().findViewById(R.id.rl_perfect_modification_name).performClick();
		CommonActivity edit = hosted();
		// Saving before anything is typed must be refused; the test only idles rather than waiting
		// on a reply.
		edit.findViewById(R.id.title_right).performClick();
		idleAwhile();
		assertTrue(dialogShows("昵称未修改！"));
		// A name the seeded user already holds, so the server refuses it.
		type(edit, R.id.et_modification_name, "青青");
		edit.findViewById(R.id.title_right).performClick();
		waitFor(() -> dialogShows("该昵称已被使用"));
		// The refused name leaves the default, which is the phone with its middle four digits
		// masked: 13700137003 becomes 137****7003.
		assertEquals("137****7003", server.user(phone).userName);

		type(edit, R.id.et_modification_name, "小鱼儿");
		edit.findViewById(R.id.title_right).performClick();
		// Success closes the edit screen, so isFinishing marks the moment the reply has been
		// handled.
		waitFor(edit::isFinishing);
		assertTrue(dialogShows("保存成功！"));
		assertEquals("小鱼儿", server.user(phone).userName);
		// Cycling the centre through stop and resume makes it show the new name without being
		// rebuilt.
		perfect.pause().stop().start().resume();
		waitFor(() -> "小鱼儿".equals(text(perfect.get(), R.id.tv_perfect_userName)));
		perfect.pause().stop();
		// The Mine tab also shows the new name after a pause and resume.
		main.pause().resume();
		waitFor(() -> "小鱼儿".equals(text(main.get(), R.id.mine_tv_login)));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws IOException {
		String phone = register("13700137004");
		logIn(phone, "123456");
		perfect(SettingActivityTest.main().get()).get().findViewById(R.id.rl_perfect_modification_am).performClick();
		CommonActivity change = hosted();
		// A five-character old password fails the screen's format check before any request is
		// made.
		type(change, R.id.et_account_manage_old_pass, "12345");
		type(change, R.id.et_account_manage_new_pass, "abcdef");
		type(change, R.id.et_account_manage_repetition_pass, "abcdef");
		change.findViewById(R.id.btn_account_manage_modification).performClick();
		idleAwhile();
		assertTrue(dialogShows("密码输入格式有误！"));
		// Now well formed but wrong: the server refuses it and the stored password stays 123456.
		type(change, R.id.et_account_manage_old_pass, "654321");
		change.findViewById(R.id.btn_account_manage_modification).performClick();
		waitFor(() -> dialogShows("原密码错误"));
		assertEquals("123456", server.user(phone).password);

		type(change, R.id.et_account_manage_old_pass, "123456");
		change.findViewById(R.id.btn_account_manage_modification).performClick();
		// On success the screen closes and starts LoginActivity, so the user must log in again.
		waitFor(change::isFinishing);
		assertTrue(dialogShows("密码修改成功！"));
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abcdef", server.user(phone).password);
		// Checks at the server directly: logging in with the new password gives error_no 0, and
		// with the old one anything else.
		assertEquals("0", JsonUtils.getFieldValue(post("login/login", "{\"userName\":\"" + phone + "\",\"password\":\"abcdef\"}"), "error_no"));
		assertNotEquals("0", JsonUtils.getFieldValue(post("login/login", "{\"userName\":\"" + phone + "\",\"password\":\"123456\"}"), "error_no"));
	}

	@Test
	public void chosenPictureBecomesTheFaceAfterAnEmptyOneIsRefused() throws Exception {
		String phone = register("13700137005");
		String token = logIn(phone, "123456");
		PerfectActivity perfect = perfect(SettingActivityTest.main().get()).get();
		waitFor(() -> "137****7005".equals(text(perfect, R.id.tv_perfect_userName)));
		// Read once the screen has loaded; every later check compares faceImg against this value.
		String face = ConfigUtils.get("faceImg");

		Intent pick = pick(perfect);
		// RESULT_OK with nothing written to the output file must be refused and leave faceImg as
		// it was.
		shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, new Intent());
		waitFor(() -> dialogShows("图片格式不正确"));
		assertEquals(face, ConfigUtils.get("faceImg"));

		pick = pick(perfect);
		// A 200 by 200 picture, red on the left half and blue on the right, so the served copy can
		// be checked for size and for which side is which.
		BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				picture.setRGB(x, y, x < 100 ? 0xff0000 : 0x0000ff);
		// Written as JPEG to the file the gallery intent names in EXTRA_OUTPUT, where the screen
		// reads the cropped picture.
		ImageIO.write(picture, "jpeg", new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A cancelled result must be ignored even though the file now exists.
		shadowOf(perfect).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idleAwhile();
		assertEquals(face, ConfigUtils.get("faceImg"));
		shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// faceImg changes only after the upload's reply is stored, so its change is the sign to go
		// on.
		waitFor(() -> !face.equals(ConfigUtils.get("faceImg")));

		String newFace = ConfigUtils.get("faceImg");
		assertEquals(newFace, JsonUtils.getFieldValue(JsonUtils.getFieldValue(post("user/getUser", "{\"token\":\"" + token + "\"}"), "data"), "faceImg"));
		// The served image must keep its 200-pixel width.
		BufferedImage served = ImageIO.read(new URL(newFace));
		assertEquals(200, served.getWidth());
		// JPEG is lossy, so only the red channel (shift 16, mask 0xff) above 200 at (50,100) and
		// the blue channel above 200 at (150,100) are required.
		assertTrue((served.getRGB(50, 100) >> 16 & 0xff) > 200 && (served.getRGB(150, 100) & 0xff) > 200);
		// The avatar view must hold a bitmap 200 pixels wide as well, so the new picture shows on
		// screen too.
		assertEquals(200, ((BitmapDrawable) ((ImageView) perfect.findViewById(R.id.iv_perfect_hp)).getDrawable()).getBitmap().getWidth());
	}

	/** The personal centre, opened with the Mine tab's avatar once the tab shows the user. */
	private static ActivityController<PerfectActivity> perfect(MainActivity main) {
		main.findViewById(R.id.rb_main_mine).performClick();
		// Waits until the Mine tab has cached the experience figure, the sign used here that its
		// user data has arrived before the avatar is tapped.
		waitFor(() -> !ConfigUtils.get("experience").isEmpty());
		main.findViewById(R.id.mine_head_portrait).performClick();
		// The avatar click only records the intent; building an activity from that intent is what
		// opens the centre.
		return Robolectric.buildActivity(PerfectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Avatar → "from the album": the gallery's intent, which names the file the cropped picture goes to. */
	private static Intent pick(PerfectActivity perfect) {
		perfect.findViewById(R.id.rl_perfect_modification_hp).performClick();
		// The album choice lives in a popup window, so its button is found through the
		// application's latest popup rather than the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// Only the intent is returned; receiveResult later matches results to the original request
		// through this same intent.
		return shadowOf(perfect).getNextStartedActivityForResult().intent;
	}

	private static CommonActivity hosted() {
		// Sub-screens are started as CommonActivity hosts, so the application's next started
		// intent is built and set up as one.
		return Robolectric.buildActivity(CommonActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}
}
