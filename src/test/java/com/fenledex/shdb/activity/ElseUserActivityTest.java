/*
 * Tests another user's page, ElseUserActivity, opened either by tapping a buyer in a round's
 * detail or from an intent carrying the user id as a string. Its ViewPager holds one list per tab,
 * and tabs are found by their empty-text message, not by pager index. Each tab's rows are compared
 * with the server's data or with a direct request for a large page. The tests also cover paging on
 * pull-up, the cart change from follow buy, a sold-out row that must buy nothing, and the failure
 * dialogs once the network is off.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.StubServer;

/**
 * Another user's page (job 5): a participant tapped in a round's detail, their rounds with their
 * numbers and "follow buy", their wins. (The show-order tab belongs to the show-order issue.)
 */
@RunWith(RobolectricTestRunner.class)
public class ElseUserActivityTest extends ServerTestBase {

	@Test
	public void participantTappedShowsTheirRoundsNumbersAndWinsAndFollowBuyFillsTheCart() throws Exception {
		logIn("13900139001", "123456");
		StubServer.User other = server.user("13900139002");
		StubServer.Product pr = server.product(3);
		// The other user buys 3, so the newest buyer row is theirs and the numbers popup holds
		// three codes.
		StubServer.Purchase bought = server.buy(other, pr, 3);
		int before = server.cart("13900139001").getOrDefault(3, 0);
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", pr.roundId);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class,
				AwardDetailActivityTest.hosted(AwardDetailActivity.class, intent)).setup().get();
		ListView buyers = detail.findViewById(R.id.id_listrecord);
		waitFor(() -> buyers.getCount() > 0);
		buyers.performItemClick(null, 0, 0);

		ElseUserActivity page = Robolectric.buildActivity(ElseUserActivity.class, AwardDetailActivityTest.next()).setup().get();
		ViewPager pager = page.findViewById(R.id.vp_eu_content);
		// Continues only when the name is shown and the first two pager pages both hold rows.
		waitFor(() -> AwardDetailActivityTest.text(page, R.id.tv_userName).equals(other.userName) && pager.getChildCount() >= 2
				&& ((ListView) pager.getChildAt(0).findViewById(R.id.lv_fragment)).getCount() > 0
				&& ((ListView) pager.getChildAt(1).findViewById(R.id.lv_fragment)).getCount() > 0);
		assertEquals("ID：" + other.userId, AwardDetailActivityTest.text(page, R.id.tv_userId));

		// their rounds, the latest buy first; its numbers in the popup
		ListView rounds = pager.getChildAt(0).findViewById(R.id.lv_fragment);
		View row = rounds.getAdapter().getView(0, null, rounds);
		assertEquals("(第" + pr.period + "期)" + pr.name, AwardDetailActivityTest.text(row, R.id.tv_record_name));
		assertEquals("剩余：" + (pr.price - pr.sold) + "次", AwardDetailActivityTest.text(row, R.id.tv_record_participation_number));
		row.findViewById(R.id.tv_check_number).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView numbers = ((PullToRefreshGridView) popup.getContentView().findViewById(R.id.gridView_number)).getRefreshableView();
		assertEquals(3, numbers.getCount());
		// The codes run on from firstCode, so position 2 holds firstCode + 2.
		assertEquals(String.valueOf(bought.firstCode + 2), numbers.getItemAtPosition(2));

		// their wins, the latest first
		long now = System.currentTimeMillis();
		// Wins are the rounds this user won whose end time has passed; the list shows the last of
		// them first.
		List<StubServer.Round> won = server.rounds().stream().filter(r -> r.winnerUser == other && r.endTime <= now).collect(Collectors.toList());
		ListView wins = pager.getChildAt(1).findViewById(R.id.lv_fragment);
		assertEquals(won.size(), wins.getCount());
		assertEquals(won.get(won.size() - 1).lucky, AwardDetailActivityTest.text(wins.getAdapter().getView(0, null, wins), R.id.tv_luck_number));

		// follow buy: ten of the round's product into my cart, then the cart tab
		row.findViewById(R.id.tv_underway_zj).performClick();
		waitFor(() -> server.cart("13900139001").getOrDefault(3, 0) == before + 10);
		settle();
		// After follow buy, the page starts MainActivity and finishes itself.
		assertEquals(MainActivity.class.getName(), AwardDetailActivityTest.next().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void eachTabTakesTheNextPageOnceWhenPulledUpTwiceAndASoldOutRowOffersNoFollowBuy() throws Exception {
		String token = logIn("13900139001", "123456");
		StubServer.User u = server.user("13900139001");
		// One round sells out with a one-hour delay, so it stays undrawn. The eleven drawn at once
		// get status 4 and a shared post each, giving every tab more than one page of ten.
		sellOut(u, 8, 3600000);
		for (int i = 1; i <= 11; i++) {
			StubServer.Round r = sellOut(u, 8, 0);
			synchronized (server) {
				r.status = 4;
			}
			post("user/upShareInfo", "{\"token\":\"" + token + "\",\"spellbuyProductId\":" + r.id + ",\"shareTitle\":\"晒单\",\"shareContent\":\"不错\"}");
		}
		ViewPager pager = open(u).findViewById(R.id.vp_eu_content);
		// Each pair holds a tab's empty text and the endpoint that lists that tab's rows; pages
		// are visited from index 2 down to 0.
		String[][] tabs = { { "他还没有晒单呢~~~", "shareShow/userPostList" }, { "他还没有中奖呢~~~", "u/getBuyList" }, { "他还没有夺宝呢~~~", "u/userBuyList" } };
		for (int t = 0; t < 3; t++) {
			pager.setCurrentItem(2 - t);
			layOut();
			View tab = tab(pager, tabs[t][0]);
			ListView list = tab.findViewById(R.id.lv_fragment);
			PullToRefreshBase<?> pull = tab.findViewById(R.id.sc_fragment);
			waitFor(() -> list.getCount() == 10);
			layOut();
			// The inner list is scrolled to its bottom before the two pull-ups, which together
			// must fetch the next page once.
			pull.getRefreshableView().scrollTo(0, list.getHeight());
			layOut();
			pullUp(pull);
			pullUp(pull);
			waitFor(() -> list.getCount() > 10);
			idleAwhile();
			// The reference count comes from asking the endpoint for up to 100 rows, so a page
			// loaded twice would leave the list longer than this.
			String all = post(tabs[t][1], "{\"userId\":" + u.userId + ",\"pageSize\":100}");
			assertEquals(JsonParser.parseString(all).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("result").size(), list.getCount());
		}

		// the sold-out round drawn into the view of a round with seats left: tapping 待揭晓 buys nothing
		ListView rounds = tab(pager, tabs[2][0]).findViewById(R.id.lv_fragment);
		Map<Integer, Integer> cart = server.cart("13900139001");
		// Row 12 has seats left; its view is reused for row 11, the sold-out round, so both the
		// label and the click must follow the new row.
		View row = rounds.getAdapter().getView(12, null, rounds);
		assertEquals("跟买", text(row, R.id.tv_underway_zj));
		row = rounds.getAdapter().getView(11, row, rounds);
		assertEquals("待揭晓", text(row, R.id.tv_underway_zj));
		row.findViewById(R.id.tv_underway_zj).performClick();
		idleAwhile();
		assertEquals(cart, server.cart("13900139001"));
	}

	@Test
	public void winsAndNumbersSaySoWhenTheNetworkFails() {
		sellOut(server.user("13800138000"), 7, 0);
		ViewPager pager = open(server.user("13800138000")).findViewById(R.id.vp_eu_content);
		waitFor(() -> pager.getChildCount() == 2 && ((ListView) tab(pager, "他还没有夺宝呢~~~").findViewById(R.id.lv_fragment)).getCount() > 0);
		// Once offline, refreshing the wins tab and then asking for numbers each end in the
		// network-failure dialog, with the loading dialog shown first.
		goOffline();
		((PullToRefreshBase<?>) tab(pager, "他还没有中奖呢~~~").findViewById(R.id.sc_fragment)).setRefreshing(false);
		waitFor(() -> dialogShows("网络连接失败！"));

		// the numbers of the drawn round bought last
		ListView rounds = tab(pager, "他还没有夺宝呢~~~").findViewById(R.id.lv_fragment);
		row(rounds, 0).findViewById(R.id.tv_check_number).performClick();
		assertTrue(dialogShows("加载中..."));
		waitFor(() -> dialogShows("网络连接失败！"));
	}

	/** Another user's page, as a tap on them opens it. */
	private static ElseUserActivity open(StubServer.User u) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElseUserActivity.class);
		intent.putExtra("userId", String.valueOf(u.userId));
		return Robolectric.buildActivity(ElseUserActivity.class, intent).setup().get();
	}

	/** The page of pager whose list, while empty, says empty. */
	private static View tab(ViewPager pager, String empty) {
		// Throws an AssertionError naming the text when no page matches, for example when that
		// page has not been created yet.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.id_emptytext).equals(empty))
				return pager.getChildAt(i);
		throw new AssertionError(empty);
	}
}
