/*
 * Runs the promotion features against the stub server: commission balance and details, reviewing
 * promoter applications, invited friends two levels deep, withdrawing to a bank or moving
 * commission to the balance, the invite QR code, sharing, and applying to be a promoter. Most
 * tests first build users on the server (userType 2 for agents, 3 for promoters), log one in and
 * only then open the screen. The assertions show that a friend's purchase earns the inviter one
 * tenth in commission. Lists page by 10 rows. The last test covers the server's refusals and a
 * screen showing a commission value that is out of date.
 */
package com.fenledex.shdb.activity;

import static com.fenledex.shdb.activity.PointsTest.mine;
import static com.fenledex.shdb.activity.PointsTest.mineCell;
import static com.fenledex.shdb.activity.PointsTest.newUser;
import static com.fenledex.shdb.activity.PointsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.StubServer.User;

/**
 * The promotion centre (job 5), commission (6), reviews (7), invited friends (8), withdrawal (9, 10),
 * the invite QR code (11), sharing (12), applying to be a promoter (13), and their refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends ServerTestBase {
	@Test
	public void promotionCentreShowsCommissionAndDialsTheHotline() throws Exception {
		// A friend buys 30, so the agent earns 3, which both the balance and the total lines show.
		User agent = agentWithCommission(30);
		GeneralizeActivity centre = open(GeneralizeActivity.class, mineCell(agent, 7));
		assertEquals("佣金余额: 3", text(centre, R.id.tv_commission_money));
		assertEquals("累计佣金:3", text(centre, R.id.tv_generalize_code));
		TextView phone = (TextView) centre.findViewById(R.id.generalize_exclusive_phone);
		// The hotline and the service name arrive asynchronously, so the test waits for the number
		// before reading either.
		waitFor(() -> "4008001234".equals(phone.getText().toString()));
		assertEquals("客服小夏", text(centre, R.id.generalize_exclusive_name));
		phone.performClick();
		assertTrue(dialogShows("确定拨打：4008001234"));
		// Confirming the call dialog must start an ACTION_DIAL intent with a tel: URI for the same
		// number. Dialing needs no permission, which is why the test expects DIAL and not CALL.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void commissionDetailsListTheFriendsPurchases() throws Exception {
		User agent = agentWithCommission(20);
		GeneralizeActivity centre = open(GeneralizeActivity.class, mineCell(agent, 7));
		centre.findViewById(R.id.rl_generalize_lm).performClick();
		LMActivity lm = open(LMActivity.class, shadowOf(centre).getNextStartedActivity());
		AdapterView<?> list = (AdapterView<?>) lm.findViewById(R.id.lv_single);
		// One friend made one purchase, so exactly one commission row. The row shows the purchase
		// (20.0) and the commission on it (2.0).
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(server.points.records("commission", agent).get(0).get("userName").getAsString(), text(row(list, 0), R.id.tv_lic_name));
		assertEquals("20.0", text(row(list, 0), R.id.tv_lic_usermeny));
		assertEquals("2.0", text(row(list, 0), R.id.tv_lic_money));
		assertEquals(2, server.points.commissionBalance(agent));
	}

	@Test
	public void agentApprovesAnApplication() throws Exception {
		User agent = newUser("");
		agent.userType = 2;
		User applicant = newUser(agent.invitationCode);
		// The applicant was invited by the agent and applies with an empty code, so the agent's
		// review list holds this one application.
		apply(applicant, "");
		logIn(agent.phone, "123456");
		LICActivity lic = open(LICActivity.class, new Intent(RuntimeEnvironment.getApplication(), LICActivity.class));
		AdapterView<?> list = (AdapterView<?>) lic.findViewById(R.id.lv_single);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(String.valueOf(applicant.userId), text(row(list, 0), R.id.tv_lic_user_id));
		// Gets a fresh row view from the adapter to click its approve button. row() reads the
		// displayed row again afterwards, so the test sees the text the list shows once it has
		// refreshed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_yes).performClick();
		waitFor(() -> "申请成功".equals(text(row(list, 0), R.id.tv_lic_show)));
		// After approval the applicant becomes userType 3, a promoter. The stored application's
		// status becomes 2.
		assertEquals(3, applicant.userType);
		assertEquals(2, server.points.applications().stream().filter(a -> a.userId == applicant.userId).findFirst().get().status);
	}

	@Test
	public void promoterListPagesOnAfterAFailureAndAReviewReloadsItsFirstPage() throws Exception {
		User agent = newUser("");
		agent.userType = 2;
		// 11 applications fill one page of 10 and leave 1 for the second page.
		for (int i = 0; i < 11; i++)
			apply(newUser(agent.invitationCode), "");
		logIn(agent.phone, "123456");
		LICActivity lic = open(LICActivity.class, new Intent(RuntimeEnvironment.getApplication(), LICActivity.class));
		AdapterView<?> list = (AdapterView<?>) lic.findViewById(R.id.lv_single);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) lic.findViewById(R.id.sc_single);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// The first pull-to-refresh fails offline. The one after going back online must still
		// fetch the second page (10 + 1 = 11), so a failed request must not move the page counter.
		goOffline();
		pull.setRefreshing(true);
		waitFor(() -> dialogShows("网络连接失败！"));
		goBackOnline();
		pull.setRefreshing(true);
		waitFor(() -> list.getAdapter().getCount() == 11);
		row(list, 0).findViewById(R.id.tv_yes).performClick();
		waitFor(() -> "申请成功".equals(text(row(list, 0), R.id.tv_lic_show)));
		// Approving one of the 11 leaves 10 pending, and the list reloads from its first page, so
		// it holds 10 rows rather than 11 less one row left on screen.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void invitedFriendsAndTheirFriends() throws Exception {
		User agent = newUser("");
		agent.userType = 2;
		User promoter = newUser(agent.invitationCode);
		promoter.userType = 3;
		User below = newUser(promoter.invitationCode);
		// The promoter spends 100 + 30 = 130 and the promoter's own invitee spends 7. The agent's
		// list shows only direct friends, so the invitee appears only on the next level down.
		server.buy(promoter, server.product(2), 100);
		server.buy(promoter, server.product(2), 30);
		server.buy(below, server.product(3), 7);
		logIn(agent.phone, "123456");
		ConsumptionActivity friends = open(ConsumptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsumptionActivity.class));
		AdapterView<?> list = (AdapterView<?>) friends.findViewById(R.id.lv_single);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(promoter.userName, text(row(list, 0), R.id.tv_consumption_user_id));
		assertEquals("消费总额：130元", text(row(list, 0), R.id.tv_consumption_time_content));
		// The examine button opens ConsumptionNextActivity for that friend, which lists the
		// friend's own invitees.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_consumption_examine).performClick();
		ConsumptionNextActivity next = open(ConsumptionNextActivity.class, shadowOf(friends).getNextStartedActivity());
		AdapterView<?> belowList = (AdapterView<?>) next.findViewById(R.id.lv_single);
		waitFor(() -> belowList.getAdapter().getCount() == 1);
		assertEquals(below.userName, text(row(belowList, 0), R.id.tv_consumption_user_id));
		assertEquals("消费总额：7元", text(row(belowList, 0), R.id.tv_consumption_time_content));
	}

	@Test
	public void friendsListsStartOverWhenTheScreenComesBack() throws Exception {
		User agent = newUser("");
		agent.userType = 2;
		User promoter = newUser(agent.invitationCode);
		promoter.userType = 3;
		// Gives both the agent and the promoter 11 direct invitees each (the promoter plus 10 for
		// the agent, 10 plus 1 for the promoter), so each list has a full first page of 10 and a
		// second page waiting.
		for (int i = 0; i < 10; i++) {
			newUser(agent.invitationCode);
			newUser(promoter.invitationCode);
		}
		newUser(promoter.invitationCode);
		logIn(agent.phone, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumptionActivity.class);
		comesBackTwice(Robolectric.buildActivity(ConsumptionActivity.class, intent).setup());
		intent = new Intent(RuntimeEnvironment.getApplication(), ConsumptionNextActivity.class).putExtra("userId", promoter.userId);
		comesBackTwice(Robolectric.buildActivity(ConsumptionNextActivity.class, intent).setup());
	}

	@Test
	public void withdrawsToABankAndMovesCommissionToTheBalance() throws Exception {
		// Buying 200 earns 20 in commission, which BI shows along with the minimum of 10.
		User agent = agentWithCommission(200);
		// Opening Mine loads the user's data before BIActivity opens, because BI shows the
		// commission from that earlier load.
		mine(agent);
		BIActivity bi = open(BIActivity.class, new Intent(RuntimeEnvironment.getApplication(), BIActivity.class));
		assertEquals("佣金：20元，提现最低10元起", text(bi, R.id.tv_bia_withdraw_money));
		fill(bi, R.id.et_withdraw_money, "25", R.id.et_withdraw_bank_name, "工商银行", R.id.et_withdraw_name, "城东支行",
				R.id.et_withdraw_block_name, "张三", R.id.et_withdraw_block_number, "6222000011112222", R.id.et_withdraw_phone, agent.phone);
		bi.findViewById(R.id.bt_send_withdraw).performClick();
		// 25 is more than the 20 in commission, so the request is refused before anything is sent.
		// The retry with 10 is accepted and leaves 20 − 10 = 10.
		assertTrue(dialogShows("提现金额不能大于佣金！"));
		fill(bi, R.id.et_withdraw_money, "10");
		bi.findViewById(R.id.bt_send_withdraw).performClick();
		waitFor(() -> dialogShows("申请成功!"));
		assertEquals("6222000011112222", server.points.records("withdrawals", agent).get(0).get("bankNo").getAsString());
		assertEquals(10, server.points.commissionBalance(agent));

		mine(agent);
		BIActivity pay = open(BIActivity.class, new Intent(RuntimeEnvironment.getApplication(), BIActivity.class));
		// The pay tab moves commission into the account balance: 4 of the remaining 10 leaves 6 in
		// commission and raises the balance to 4.
		pay.findViewById(R.id.tv_pay).performClick();
		fill(pay, R.id.et_pay_money, "4");
		pay.findViewById(R.id.bt_send_pay).performClick();
		waitFor(() -> agent.balance == 4);
		assertTrue(dialogShows("申请成功!"));
		assertEquals(6, server.points.commissionBalance(agent));
	}

	@Test
	public void withdrawalHistoryListsTheWithdrawals() throws Exception {
		User agent = agentWithCommission(150);
		// The withdrawal is filed straight through the API: 12 out of 15 in commission (from 150)
		// leaves 3, and the history shows it as still under review.
		post("user/applyMentionAdd", "{\"token\":\"" + agent.token + "\",\"money\":12,\"bankName\":\"建设银行\",\"bankNo\":\"6217\","
				+ "\"bankSubbranch\":\"西城支行\",\"bankUser\":\"李四\",\"phone\":\"" + agent.phone + "\"}");
		DatailActivity history = open(DatailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DatailActivity.class));
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.lv_single);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("银行：建设银行", text(row(list, 0), R.id.tv_detail_bank));
		assertEquals("12.0", text(row(list, 0), R.id.tv_detail_meny));
		assertEquals("(审核中)", text(row(list, 0), R.id.tv_detail_type));
		assertEquals(3, server.points.commissionBalance(agent));
	}

	@Test
	public void inviteQrCodeDecodesToTheInviteLink() throws Exception {
		User u = newUser("");
		mine(u).findViewById(R.id.mine_qrcode).performClick();
		CommonActivity host = open(CommonActivity.class, PointsTest.started(HeadGeneralizeActivity.class));
		ImageView code = (ImageView) host.findViewById(R.id.iv_head_code);
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row, with a stride of the width, into the array
		// the ZXing luminance source reads.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		assertEquals(server.url() + "/static/invite.html?invitationCode=" + u.invitationCode, link);
	}

	@Test
	public void shareShowsTheInvitePageAndHandsTheLinkToTheShareSheet() throws Exception {
		User u = newUser("");
		CommonActivity host = open(CommonActivity.class, mineCell(u, 6));
		WebView web = (WebView) host.findViewById(R.id.wv_share);
		String link = server.url() + "/static/invite.html?invitationCode=" + u.invitationCode;
		waitFor(() -> link.equals(shadowOf(web).getLastLoadedUrl()));
		// The share screen starts a chooser. The real ACTION_SEND intent sits inside it under
		// EXTRA_INTENT, and its text ends with a newline followed by the invite link.
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
	}

	@Test
	public void appliesToBeAPromoterFromSettingsAndMine() throws Exception {
		User agent = newUser("");
		agent.userType = 2;
		User u = newUser("");
		// For a plain user, Mine's cell 7 opens the apply screen. For an agent, the same cell
		// opens the promotion centre, as the first tests show.
		assertEquals(ApplyAgencyActivity.class.getName(), mineCell(u, 7).getStringExtra(CommonActivity.FRAGMENT_NAME));
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra(CommonActivity.FRAGMENT_NAME, SettingActivity.class.getName());
		open(CommonActivity.class, settings).findViewById(R.id.setting_rl_join).performClick();
		CommonActivity host = open(CommonActivity.class, PointsTest.started(ApplyAgencyActivity.class));
		fill(host, R.id.et_aa_postbox, "a@b.cn", R.id.et_aa_phone, "1380013800", R.id.et_aa_code, agent.invitationCode);
		host.findViewById(R.id.bt_send_apply).performClick();
		// "1380013800" has only 10 digits, so the phone check refuses it. Once the phone is fixed,
		// the missing name is refused next, and the server still holds no application.
		assertTrue(dialogShows("请输入正确的手机号！"));
		fill(host, R.id.et_aa_phone, "13800138000");
		host.findViewById(R.id.bt_send_apply).performClick();
		assertTrue(dialogShows("请输入正确的姓名"));
		idleAwhile();
		assertTrue(server.points.applications().stream().noneMatch(a -> a.userId == u.userId));

		fill(host, R.id.et_aa_name, "王五");
		host.findViewById(R.id.bt_send_apply).performClick();
		waitFor(() -> dialogShows("申请成功!"));
		// A successful application closes the screen. It is stored with the agent whose code was
		// typed and with status 1, which the approval test later moves to 2.
		assertTrue(host.isFinishing());
		assertTrue(server.points.applications().stream().anyMatch(a -> a.userId == u.userId && a.agentId == agent.userId && a.status == 1));
	}

	@Test
	public void refusalsOfTheStandIn() throws Exception {
		// an application needs an agent's code, and only one waits at a time
		User plain = newUser("");
		// The inviter is not an agent yet, so an application carrying that code is refused.
		User u = newUser(plain.invitationCode);
		Intent apply = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra(CommonActivity.FRAGMENT_NAME, ApplyAgencyActivity.class.getName());
		CommonActivity host = open(CommonActivity.class, apply);
		fill(host, R.id.et_aa_postbox, "a@b.cn", R.id.et_aa_phone, "13800138000", R.id.et_aa_name, "王五");
		host.findViewById(R.id.bt_send_apply).performClick();
		waitFor(() -> dialogShows("邀请码不是代理的邀请码"));
		// Once the inviter is an agent, an application with an empty code is accepted. A second
		// one from the same user is refused while the first one waits.
		plain.userType = 2;
		apply(u, "");
		assertTrue(post("user/applyGeneralize", "{\"token\":\"" + u.token + "\",\"realName\":\"王五\",\"phone\":\"13800138000\"}")
				.contains("您已提交过申请"));

		// a rejection leaves the applicant as he was and cannot be reviewed again
		logIn(plain.phone, "123456");
		LICActivity lic = open(LICActivity.class, new Intent(RuntimeEnvironment.getApplication(), LICActivity.class));
		AdapterView<?> list = (AdapterView<?>) lic.findViewById(R.id.lv_single);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_no).performClick();
		waitFor(() -> "申请失败".equals(text(row(list, 0), R.id.tv_lic_show)));
		// Rejecting keeps userType 0. Reviewing the same application again through the API is
		// refused as already handled.
		assertEquals(0, u.userType);
		int id = server.points.applications().stream().filter(a -> a.userId == u.userId).findFirst().get().id;
		assertTrue(post("user/auditOperation", "{\"token\":\"" + plain.token + "\",\"auditId\":" + id + ",\"auditType\":2}").contains("该申请已处理"));

		// the cached commission is stale: the stand-in refuses more than is left
		User agent = agentWithCommission(200);
		// Mine loads a commission of 20 here, and then 15 is withdrawn behind the screen's back,
		// leaving 5. The screen still shows 20, so only the server can refuse the move of 10, and
		// neither the balance nor the 5 may change.
		mine(agent);
		post("user/applyMentionAdd", "{\"token\":\"" + agent.token + "\",\"money\":15,\"bankName\":\"建设银行\",\"bankNo\":\"6217\","
				+ "\"bankSubbranch\":\"西城支行\",\"bankUser\":\"李四\",\"phone\":\"" + agent.phone + "\"}");
		BIActivity bi = open(BIActivity.class, new Intent(RuntimeEnvironment.getApplication(), BIActivity.class));
		bi.findViewById(R.id.tv_pay).performClick();
		fill(bi, R.id.et_pay_money, "10");
		bi.findViewById(R.id.bt_send_pay).performClick();
		waitFor(() -> dialogShows("提现金额不能大于佣金"));
		assertEquals(0, agent.balance);
		assertEquals(5, server.points.commissionBalance(agent));
	}

	/** A new agent (logged in) whose invited friend has bought shares worth money of product 1. */
	private static User agentWithCommission(int money) throws Exception {
		// The friend buys money worth of product 1, giving the agent money / 10 in commission, for
		// example 200 → 20.
		User agent = newUser("");
		agent.userType = 2;
		User friend = newUser(agent.invitationCode);
		server.buy(friend, server.product(1), money);
		logIn(agent.phone, "123456");
		return agent;
	}

	private static void apply(User u, String code) throws Exception {
		// Files an application through the API with fixed name, phone and mail. An empty code is
		// passed through unchanged.
		post("user/applyGeneralize", "{\"token\":\"" + u.token + "\",\"realName\":\"王五\",\"phone\":\"13800138000\",\"mail\":\"a@b.cn\",\"inviteCode\":\""
				+ code + "\"}");
	}

	/** Waits for the screen's first page, leaves the screen and comes back twice: the list holds that page still. */
	private static void comesBackTwice(ActivityController<?> screen) {
		// Each lifecycle round goes pause → stop → restart → resume, and settle() lets any reload
		// finish. A list that appended a page on every return, instead of starting over, would end
		// with more than 10 rows.
		AdapterView<?> list = (AdapterView<?>) screen.get().findViewById(R.id.lv_single);
		waitFor(() -> list.getAdapter().getCount() == 10);
		for (int i = 0; i < 2; i++) {
			screen.pause().stop().restart().resume();
			settle();
		}
		assertEquals(10, list.getAdapter().getCount());
	}


	/** Types text into the fields: id, text, id, text, ... */
	private static void fill(android.app.Activity a, Object... idText) {
		// Arguments go in pairs, a view id and then its text. An odd count throws on idText[i +
		// 1], and a pair with the wrong types throws ClassCastException.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}
}
