/*
 * Covers daily sign-in, the points ledger, the treasure-chest draw and draw records, each from a
 * user newUser creates so tests never share points. Points are set directly on the StubServer's
 * User object and read back there, and ledger entries come from server.points.records by kind,
 * "points" or "draws". The chest screen, IndianaPopupWindow, moves a highlight over its cells on
 * the main looper. Tests that draw therefore advance Robolectric's clock with roll and test for
 * movement with rolling. The package-private helpers at the end serve PrizeTest too, and they rely
 * on draining and matching the application's queue of started intents.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.ui.view.IndianaPopupWindow;
import com.fenledex.shdb.ui.view.UserWinningPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import server.StubServer.User;

/**
 * Sign-in (job 1), points records (job 2), the treasure chest (job 3) and draw records (job 4), and the
 * chest's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends ServerTestBase {
	@Test
	public void mineEarnPointsSignsInOnceADay() throws Exception {
		User u = newUser("");
		// Mine's first grid cell opens the sign-in screen; a new user starts at zero signed-in
		// days.
		IntegralActivity integral = open(IntegralActivity.class, mineCell(u, 0));
		TextView day = (TextView) integral.findViewById(R.id.tv_intergral_day);
		waitFor(() -> "累积签到0天".equals(day.getText().toString()));
		integral.findViewById(R.id.integral_ir).performClick();
		// The rules popup is reached through the application's latest popup, and its text is
		// awaited because it fills in after showing.
		TextView rules = (TextView) popup().getContentView().findViewById(R.id.et_ir_number);
		waitFor(() -> "每消费1元获得1积分，100积分可抵扣1元。".equals(rules.getText().toString()));

		Button send = (Button) integral.findViewById(R.id.bt_intergral_send);
		// The first sign-in grants 5 points, seen both on the server's User and on the screen.
		send.performClick();
		waitFor(() -> dialogShows("连续签到第1天"));
		assertEquals(5, u.commissionPoints);
		assertEquals("5积分", text(integral, R.id.tv_intergral_number));
		assertEquals("累积签到1天", day.getText().toString());

		// A second tap the same day turns the button into the signed-in label and disables it;
		// points stay at 5 and the ledger keeps a single entry.
		send.performClick();
		waitFor(() -> "已签到".equals(send.getText().toString()));
		assertFalse(send.isEnabled());
		assertEquals(5, u.commissionPoints);
		assertEquals(1, server.points.records("points", u).size());
	}

	@Test
	public void pointsRecordsListTheLedger() throws Exception {
		User u = newUser("");
		// Signs in through the API directly, so the ledger already holds one entry when the screen
		// opens.
		post("user/signIn", "{\"token\":\"" + u.token + "\"}");
		IntegralActivity integral = open(IntegralActivity.class, new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class));
		integral.findViewById(R.id.integral_rc).performClick();
		// The ledger is a screen hosted by CommonActivity, so started matches it through the
		// fragment-name extra.
		CommonActivity roc = open(CommonActivity.class, started(ROCActivity.class));
		AdapterView<?> list = (AdapterView<?>) roc.findViewById(R.id.roc_listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("+5", text(row(list, 0), R.id.tv_roc));
		assertEquals("签到第1天", text(row(list, 0), R.id.tv_roc_title));
		// The row's time must equal the date the server stored with the entry.
		assertEquals(server.points.records("points", u).get(0).get("date").getAsString(), text(row(list, 0), R.id.tv_roc_time));
	}

	@Test
	public void chestDrawLandsOnThePickedPrizeAndTakesThePoints() throws Exception {
		User u = newUser("");
		// 60 points against a draw that costs 50, the ledger's -50 entry, leaving 10.
		u.commissionPoints = 60;
		IndianaPopupWindow chest = openChest(0, null);
		TextView first = (TextView) chest.findViewById(R.id.tv_content1);
		waitFor(() -> "5夺宝币".equals(first.getText().toString()));
		assertEquals("10夺宝币", text(chest, R.id.tv_content4));

		// Tapping the fifth cell shows a confirm dialog titled after the chest; its tv_exit button
		// starts the draw.
		chest.findViewById(R.id.ll_background5).performClick();
		assertTrue(dialogShows("青铜宝箱"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		// The win popup shows only once the highlight has stopped, so the test waits for a showing
		// UserWinningPopupWindow.
		waitFor(() -> popup() instanceof UserWinningPopupWindow && popup().isShowing());
		// The prize is whatever the server picked, read back from its draws record.
		String prize = server.points.records("draws", u).get(0).get("productName").getAsString();
		assertEquals("恭喜您获得：" + prize, ((TextView) popup().getContentView().findViewById(R.id.tv_winning)).getText().toString());
		assertEquals(10, u.commissionPoints);
		assertEquals("-50", server.points.records("points", u).get(0).get("pay").getAsString());
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		// Closing the win popup also finishes the chest screen.
		assertTrue(chest.isFinishing());
	}

	@Test
	public void drawRecordsListTheWins() throws Exception {
		User u = newUser("");
		// 250 points, and a lotteryLevel 2 draw posted straight to the server leaves 50, so that
		// draw costs 200.
		u.commissionPoints = 250;
		post("user/luckDraw", "{\"token\":\"" + u.token + "\",\"lotteryLevel\":2,\"type\":1}");
		IndianaRecordActivity record = Robolectric.buildActivity(IndianaRecordActivity.class).setup().get();
		record.findViewById(R.id.title_right).performClick();
		// The title's right button opens LotteryActivity hosted in CommonActivity.
		CommonActivity lottery = open(CommonActivity.class, started(LotteryActivity.class));
		AdapterView<?> list = (AdapterView<?>) lottery.findViewById(R.id.lv_sunform);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("商品名称：" + server.points.records("draws", u).get(0).get("productName").getAsString(),
				text(row(list, 0), R.id.iv_lottery_title));
		assertEquals(50, u.commissionPoints);
	}

	@Test
	public void chestRefusesTooFewPointsOnTheScreenAndAtTheServer() throws Exception {
		User u = newUser("");
		// 40 is below the 50 this chest's draw takes, so the screen refuses without asking the
		// server.
		u.commissionPoints = 40;
		IndianaPopupWindow chest = openChest(0, null);
		chest.findViewById(R.id.ll_background5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		assertTrue(dialogShows("赶快去攒点积分吧！"));

		// the points shown are stale: the stand-in refuses the draw and the chest closes
		IndianaPopupWindow stale = openChest(0, "80");
		stale.findViewById(R.id.ll_background5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		waitFor(stale::isFinishing);
		// rolling returning false shows the highlight was stopped when the refusal came back.
		assertFalse(rolling(stale));
		assertTrue(dialogShows("积分不足"));
		// Nothing moved at the server: points stay at 40 and no draw is recorded.
		assertEquals(40, u.commissionPoints);
		assertTrue(server.points.records("draws", u).isEmpty());

		// the login has expired meanwhile: the chest closes and asks for a login
		IndianaPopupWindow expired = openChest(0, "80");
		// A fresh login through the API makes the server no longer accept the token this screen
		// holds.
		post("login/login", "{\"userName\":\"" + u.phone + "\",\"password\":\"123456\"}");
		expired.findViewById(R.id.ll_background5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		waitFor(expired::isFinishing);
		assertFalse(rolling(expired));
		// started throws unless a LoginActivity intent was issued, so this call is itself the
		// assertion.
		started(LoginActivity.class);
	}

	@Test
	public void chestDrawAnsweredLateStillStopsOnThePrize() throws Exception {
		User u = newUser("");
		u.commissionPoints = 60;
		IndianaPopupWindow chest = openChest(0, null);
		waitFor(() -> "5夺宝币".equals(text(chest, R.id.tv_content1)));
		chest.findViewById(R.id.ll_background5).performClick();
		// the draw's answer comes only after the highlight has run its course
		synchronized (server) {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
			roll(2200);
		}
		// Reaching a showing win popup proves the screen still lands on a prize when the reply
		// trails the animation.
		waitFor(() -> popup() instanceof UserWinningPopupWindow && popup().isShowing());
	}

	@Test
	public void chestScreensSayWhyTheyCannotLoadAndTheDrawStopsWhenLeft() throws Exception {
		// With nobody logged in, the record screen refuses at once.
		Robolectric.buildActivity(IndianaRecordActivity.class).setup();
		assertTrue(dialogShows("请登录后再试"));

		newUser("").commissionPoints = 60;
		IndianaPopupWindow chest = openChest(0, null);
		// A second chest screen from the same intent, built so its controller can drive pause,
		// stop and destroy.
		ActivityController<IndianaPopupWindow> left = Robolectric.buildActivity(IndianaPopupWindow.class, chest.getIntent()).setup();
		left.get().findViewById(R.id.ll_background5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		// Leaving mid-draw must stop the highlight, checked by rolling on the destroyed screen.
		left.pause().stop().destroy();
		assertFalse(rolling(left.get()));

		goOffline();
		// After goOffline the chest cannot load, so it shows the connection-failure dialog and
		// finishes.
		IndianaPopupWindow offline = open(IndianaPopupWindow.class, chest.getIntent());
		waitFor(offline::isFinishing);
		assertTrue(dialogShows("网络连接失败！"));
	}

	/** Whether the draw's highlight still moves round the chest's cells. */
	private static boolean rolling(Activity chest) {
		// Samples cell 1's background, runs 600 ms, and compares by identity: any other drawable
		// means the highlight changed it in that time.
		Drawable cell = chest.findViewById(R.id.ll_background1).getBackground();
		roll(600);
		return cell != chest.findViewById(R.id.ll_background1).getBackground();
	}

	/** Runs the main looper for ms of its clock, 10 ms at a time, so that the highlight's steps run. */
	private static void roll(int ms) {
		// Steps in 10 ms slices so each scheduled highlight step runs in turn; 600 makes 60 steps,
		// and 605 would round up to 61.
		for (int t = 0; t < ms; t += 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Mine → 我的夺宝箱 → the chest at position; userPoints, when given, replaces the screen's figure. */
	private static IndianaPopupWindow openChest(int position, String userPoints) {
		IndianaRecordActivity record = Robolectric.buildActivity(IndianaRecordActivity.class).setup().get();
		GridView grid = (GridView) record.findViewById(R.id.gridView_ir);
		// The record screen lists two chests, and its grid fills only once its reply is handled.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// A null view still reaches the grid's item listener, which starts the chest screen.
		grid.performItemClick(null, position, position);
		Intent intent = started(IndianaPopupWindow.class);
		// Set after the intent is captured, the extra overrides the figure the record screen
		// passed, so a test can claim points the server does not hold.
		if (userPoints != null)
			intent.putExtra("userPoints", userPoints);
		return open(IndianaPopupWindow.class, intent);
	}

	// ---------------------------------------------------------------- helpers shared with PromotionTest

	private static final Random PHONES = new Random();

	/** Registers a new user (invited by inviteCode, if any) at the stand-in and logs it in. */
	static User newUser(String inviteCode) throws IOException {
		// A random zero-padded eight-digit tail after 137: 42 gives 13700000042; repeats are
		// possible but rare among 100,000,000 values.
		String phone = "137" + String.format("%08d", PHONES.nextInt(100000000));
		post("register/getSn", "{\"phone\":\"" + phone + "\"}");
		// server.smsCode gives the code the server issued for this phone, so registration passes
		// its check.
		post("register/register", "{\"phone\":\"" + phone + "\",\"password\":\"123456\",\"sn\":\"" + server.smsCode(phone)
				+ "\",\"invitationCode\":\"" + inviteCode + "\"}");
		logIn(phone, "123456");
		// Returns the server's own User, so tests can set points on it and see the server's view
		// change.
		return server.user(phone);
	}

	/** The intent that Mine's grid cell sends for the logged-in u. */
	static Intent mineCell(User u, int cell) {
		// The cell index chooses the screen: 0 opens sign-in here, and PrizeTest uses 3 for the
		// records screen.
		MainActivity main = mine(u);
		PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.gridView_mine);
		grid.getRefreshableView().performItemClick(null, cell, cell);
		// mine drained every earlier intent, so the next started intent is the one this click
		// sent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent;
	}

	/** MainActivity on the Mine tab once it shows u (and has cached u's figures). */
	static MainActivity mine(User u) {
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.rb_main_mine).performClick();
		// Waits until Mine shows u's name and ConfigUtils holds the commission balance the server
		// reports, so cached figures are current before any cell is tapped.
		waitFor(() -> u.userName.equals(text(main, R.id.mine_tv_login))
				&& String.valueOf(server.points.commissionBalance(u)).equals(ConfigUtils.get("commissionBalance")));
		// Empties the queue of started intents so later lookups see only what comes after this
		// point.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return main;
	}

	/** The next started intent that opens cls (an activity or a screen hosted by CommonActivity). */
	static Intent started(Class<?> cls) {
		Intent i;
		// Consumes intents in start order and discards those for other screens, matching either
		// the component class or, for CommonActivity hosts, the FRAGMENT_NAME extra.
		while ((i = started()) != null)
			if (i.getComponent() != null && (cls.getName().equals(i.getComponent().getClassName())
					|| cls.getName().equals(i.getStringExtra(CommonActivity.FRAGMENT_NAME))))
				return i;
		// The queue ran dry without a match, so the test fails.
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start and resume, so the returned activity is already showing.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}


	static PopupWindow popup() {
		// Whichever screen opened it, this is the latest popup the application recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
