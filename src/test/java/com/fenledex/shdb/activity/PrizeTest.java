/*
 * Covers the records screen with its underway and published tabs, the wins list and claiming a
 * prize. Rounds are built on the StubServer directly with buy and sellOut before the user logs in.
 * win() makes a certain winner by having one user sell out a round and the winner then buy the
 * whole of the next. openWin() follows My wins to the prize screen hosted by CommonActivity.
 * Several tests hold the server's lock while a screen is built, so its request is still pending
 * while the test acts, and the late reply must land in the right tab or dialog.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * My rounds and numbers (job 5), my wins (job 6) and claiming a prize (job 7) against a stand-in of
 * their own.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest extends ServerTestBase {

	@Test
	public void recordsShowMyRoundsInProgressAndMyNumbers() throws Exception {
		logIn("13800138000", "123456");
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView underway = records.findViewById(R.id.lv_record_underway);
		// The seeded user has two rounds underway, and the first row's remaining count is 3999
		// minus what product 1 has sold.
		waitFor(() -> underway.getCount() == 2);
		View first = row(underway, 0), second = row(underway, 1);
		assertEquals("(第12期)智能手机 64G", text(first, R.id.tv_record_name));
		assertEquals("剩余：" + (3999 - server.product(1).sold) + "次", text(first, R.id.tv_record_participation_number));
		assertEquals("本期参与：15次", text(second, R.id.tv_record_rc));

		// The second row's button opens a popup listing the 15 numbers bought, the first of them
		// 10000001.
		second.findViewById(R.id.tv_check_number).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow numbers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("本期参与15人次", text(numbers.getContentView(), R.id.tv_check_number_name));
		GridView grid = ((PullToRefreshGridView) numbers.getContentView().findViewById(R.id.gridView_number)).getRefreshableView();
		assertEquals(15, grid.getCount());
		assertEquals("10000001", grid.getAdapter().getItem(0));
	}

	@Test
	public void announcedTabFromMineShowsMyDrawnRounds() throws Exception {
		StubServer.User me = server.user("13800138000");
		// me buys one share of product 6 and another user sells the round out, so the round is
		// drawn and me has a published round.
		server.buy(me, server.product(6), 1);
		StubServer.Round round = sellOut(server.user("13900139001"), 6, 0);
		logIn("13800138000", "123456");
		// Opened through Mine's fourth cell, index 3, to cover that way in.
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class, PointsTest.mineCell(me, 3)).setup().get();
		ListView underway = records.findViewById(R.id.lv_record_underway);
		waitFor(() -> underway.getCount() > 0);
		records.findViewById(R.id.tv_record_publish).performClick();
		ListView drawn = records.findViewById(R.id.lv_record_publish);
		waitFor(() -> drawn.getChildCount() > 0);
		// A positive height shows the published list was laid out, not merely filled.
		assertTrue(drawn.getHeight() > 0);
		assertEquals("中奖人：" + round.winner, text(drawn.getChildAt(0), R.id.tv_publish_name));

		goOffline();
		// Offline, checking numbers on a drawn round must show the connection-failure dialog.
		drawn.getChildAt(0).findViewById(R.id.tv_check_number).performClick();
		waitFor(() -> dialogShows("网络连接失败！"));
	}

	@Test
	public void recordsKeepEachTabsRepliesAndPageOnFromTheFirstPage() throws Exception {
		StubServer.User u = PointsTest.newUser("");
		// Eleven rounds of product 2 stay underway and eleven of product 3 are drawn, one more per
		// tab than the 10 a page shows.
		for (int i = 0; i < 11; i++) {
			sellOut(u, 2, 180000);
			sellOut(u, 3, 0);
		}
		// the published tab is chosen while the underway list is still on its way
		RecordActivity records;
		// Both the screen's first request and the tab switch are issued while the server is held,
		// so each reply must fill its own tab.
		synchronized (server) {
			records = Robolectric.buildActivity(RecordActivity.class).setup().get();
			records.findViewById(R.id.tv_record_publish).performClick();
		}
		ListView underway = records.findViewById(R.id.lv_record_underway), drawn = records.findViewById(R.id.lv_record_publish);
		waitFor(() -> underway.getCount() == 10 && drawn.getCount() == 10);
		// Pulling up the published tab loads page two, bringing it to 11.
		pullUpTab(records, R.id.sc_record_publish, drawn);
		waitFor(() -> drawn.getCount() == 11);

		// the underway tab tapped again shows its first page afresh, the newest round on top
		StubServer.Round newest = sellOut(u, 4, 180000);
		// Adds a twelfth underway round; retapping the tab reloads page one, which must lead with
		// it and still hold 10.
		records.findViewById(R.id.tv_record_underway).performClick();
		waitFor(() -> ("(第" + newest.period + "期)笔记本电脑").equals(text(row(underway, 0), R.id.tv_record_name)));
		assertEquals(10, underway.getCount());
		pullUpTab(records, R.id.sc_record_underway, underway);
		// Paging on gives 12, the first eleven plus the newest.
		waitFor(() -> underway.getCount() == 12);

		// left before its list comes
		synchronized (server) {
			// A screen destroyed while its request is held must take the late reply without
			// failing; idleAwhile lets that reply arrive.
			Robolectric.buildActivity(RecordActivity.class).setup().pause().stop().destroy();
		}
		idleAwhile();
	}

	@Test
	public void winsListTheRoundsIWonLatestFirst() throws Exception {
		StubServer.Round round = win("13900139002", "13900139001", 5);
		logIn("13900139002", "123456");
		SingleActivity wins = Robolectric.buildActivity(SingleActivity.class).setup().get();
		ListView list = wins.findViewById(R.id.lv_single);
		waitFor(() -> list.getCount() >= 2);
		// The round just won comes first, above the user's older win already in the server's data.
		assertEquals("(第" + round.period + "期)平板电脑", text(row(list, 0), R.id.tv_single_name));
		assertEquals(round.lucky, text(row(list, 0), R.id.tv_luck_number));
		assertEquals("2599", text(row(list, 0), R.id.tv_participation_number));
		assertEquals("(第20期)电饭煲", text(row(list, 1), R.id.tv_single_name));
	}

	@Test
	public void claimedPrizeIsShippedToTheChosenAddressAndReceived() throws Exception {
		StubServer.Round round = win("13900139003", "13900139002", 7);
		String token = logIn("13900139003", "123456");
		// Saves an address through the API so the chooser lists three; the test takes the row at
		// position 1, whose address the prize screen then shows.
		post("user/saveAddress", "{\"token\":\"" + token + "\",\"consignee\":\"王五\",\"phone\":\"13900139003\",\"province\":\"浙江省\","
				+ "\"city\":\"杭州市\",\"district\":\"西湖区\",\"address\":\"文三路1号\",\"zipCode\":\"\",\"status\":0}");
		ActivityController<CommonActivity> host = openWin();
		host.get().findViewById(R.id.rl_state_address).performClick();

		// The no-argument started gives the chooser's intent, sent by tapping the address row.
		MyAddressActivity choose = Robolectric.buildActivity(MyAddressActivity.class, started()).setup().get();
		ListView addresses = ((PullToRefreshListView) choose.findViewById(R.id.lv_my_address)).getRefreshableView();
		waitFor(() -> addresses.getCount() == 3);
		// Choosing a row finishes the chooser at once.
		addresses.performItemClick(row(addresses, 1), 1, 1);
		assertTrue(choose.isFinishing());
		// Restarting the host brings it back so the chosen address shows.
		host.pause().stop().restart().resume();
		assertEquals("收货地址：浙江省杭州市西湖区文三路1号", text(host.get().findViewById(R.id.rl_state_address), R.id.tv_address_receiving));

		// Confirming the address moves the round to status 3 and fills the courier line with the
		// server's tracking number, enabling the received button only then.
		host.get().findViewById(R.id.tv_send_address).performClick();
		waitFor(() -> dialogShows("确认收货地址成功！"));
		TextView received = host.get().findViewById(R.id.tv_ok_goods);
		waitFor(received::isEnabled);
		assertEquals(3, round.status);
		assertEquals("顺丰速运:" + server.shop.expressNo(round.id), text(host.get().getWindow().getDecorView(), R.id.tv_content));

		// Confirming receipt takes the round to status 4 and relabels the button.
		received.performClick();
		waitFor(() -> dialogShows("已确认收货！"));
		assertEquals(4, round.status);
		assertEquals("已确认收货", received.getText().toString());
	}

	@Test
	public void confirmingAWinWithoutAnAddressIsRefused() throws Exception {
		StubServer.Round round = win("13900139001", "13900139003", 8);
		logIn("13900139001", "123456");
		ActivityController<CommonActivity> host = openWin();
		// Without an address the confirm is refused, the round stays at status 1 and receipt stays
		// disabled.
		host.get().findViewById(R.id.tv_send_address).performClick();
		waitFor(() -> dialogShows("请选择收货地址"));
		assertEquals(1, round.status);
		assertFalse(host.get().findViewById(R.id.tv_ok_goods).isEnabled());

		// tapped again on a screen whose state has not come yet
		Dialog refused = ShadowDialog.getLatestDialog();
		// A fresh host from the same intent is tapped before its state arrives; the refusal must
		// still appear as a new dialog, told apart from the earlier one by identity.
		synchronized (server) {
			CommonActivity again = Robolectric.buildActivity(CommonActivity.class, host.get().getIntent()).setup().get();
			again.findViewById(R.id.tv_send_address).performClick();
		}
		waitFor(() -> ShadowDialog.getLatestDialog() != refused && dialogShows("请选择收货地址"));
		assertEquals(1, round.status);
	}

	/** Scrolls a tab's pull view to the foot of its list and pulls up, as a user asks for the next page. */
	private static void pullUpTab(RecordActivity records, int pullId, View list) {
		PullToRefreshScrollView pull = records.findViewById(pullId);
		// Layout runs before and after the scroll so the list height is real and the foot position
		// holds when the pull starts.
		layOut();
		pull.getRefreshableView().scrollTo(0, list.getHeight());
		layOut();
		pullUp(pull);
	}

	/**
	 * A certain win: closer sells the product's round out, then winner buys the whole next round, which
	 * is drawn at once.
	 */
	private static StubServer.Round win(String winner, String closer, int productId) {
		// The closer's sale ends the current round, so the winner's sale fills a fresh round alone
		// and must win it.
		sellOut(server.user(closer), productId, 180000);
		return sellOut(server.user(winner), productId, 0);
	}

	/** Opens the latest win from My wins, as a click on its row does. */
	private static ActivityController<CommonActivity> openWin() {
		SingleActivity wins = Robolectric.buildActivity(SingleActivity.class).setup().get();
		ListView list = wins.findViewById(R.id.lv_single);
		waitFor(() -> list.getCount() >= 1);
		list.performItemClick(row(list, 0), 0, 0);
		// The row click sends the prize screen's intent, from which the host is built.
		Intent intent = started();
		ActivityController<CommonActivity> host = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		TextView express = host.get().findViewById(R.id.tv_content);
		// A non-empty courier line is the sign that the prize state has loaded.
		waitFor(() -> express.getText().length() > 0);
		return host;
	}
}
