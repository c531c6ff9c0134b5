/*
 * Exercises the round-detail screen, which runs inside CommonActivity, against data each test sets
 * up on the server; the server's products, rounds and carts are both the input and the expected
 * result. Screens are chained by taking the intent the last click started (next) and building the
 * activity it names, so each step relies on the previous click having started an activity. The buy
 * bar, the go-to-newest bar and the pull-to-refresh scroll view are reached through
 * CommonActivity's static fields once a hosted screen is set up. Timing is driven by waitFor and
 * by advancing the main looper.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.bean.OneClasifyResult;
import com.fenledex.shdb.global.CommonActivity;

import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.StubServer;

/**
 * A round's detail (job 1), its past rounds (job 2), how its lucky number was found (job 3) and the
 * detail opened from a notification (job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class AwardDetailActivityTest extends ServerTestBase {

	@Test
	public void roundFromHomeGridShowsProgressAndBuyersAndGoesIntoTheCart() throws Exception {
		logIn("13900139001", "123456");
		StubServer.Product pr = server.product(7);
		// Another user buys 2 of product 7 first, so the newest row in the buyer list shows a
		// count of 2.
		server.buy(server.user("13900139003"), pr, 2);
		// The cart may already hold product 7, so later changes are measured against this value
		// rather than zero.
		int before = server.cart("13900139001").getOrDefault(7, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_HomePage).performClick();
		GridView grid = main.findViewById(R.id.gridView_below);
		// Layout is forced after the eight products arrive so that getChildAt returns real row
		// views to click.
		waitFor(() -> grid.getCount() == 8);
		layOut();
		int at = 0;
		// Product 7 is found by id, not by a fixed position, because the grid's order comes from
		// the server; if it were absent, the loop would run past the last row.
		while (!"7".equals(((OneClasifyResult) grid.getItemAtPosition(at)).getProductId()))
			at++;
		grid.performItemClick(grid.getChildAt(at), at, at);

		CommonActivity host = host();
		ListView buyers = host.findViewById(R.id.id_listrecord);
		waitFor(() -> buyers.getCount() >= 2);
		assertEquals("(第" + pr.period + "期)" + pr.name + pr.title, text(host, R.id.tv_name));
		assertEquals("已参与:" + pr.sold, text(host, R.id.tv_has));
		// newest buy first, every row shown in the scroll view
		assertEquals("幸运星", text(buyers.getAdapter().getView(0, null, buyers), R.id.username));
		assertEquals("2", text(buyers.getAdapter().getView(0, null, buyers), R.id.tv_buycount));
		assertEquals(View.VISIBLE, CommonActivity.rt_linebuy.getVisibility());

		// the picture opens its detail image
		layOut();
		ViewPager pager = host.findViewById(R.id.vp_goods_header);
		pager.getChildAt(0).performClick();
		Intent image = next();
		assertEquals(server.url() + "/img/p7detail.png", image.getStringExtra("imageurl"));

		CommonActivity.rt_linebuy.findViewById(R.id.bt_addshoping).performClick();
		// Adding to the cart adds ten, the same default count the buy-now popup shows below.
		waitFor(() -> server.cart("13900139001").getOrDefault(7, 0) == before + 10);

		// buy now: the popup's count, one more, then the cart list
		CommonActivity.rt_linebuy.findViewById(R.id.bt_buynow).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText count = popup.getContentView().findViewById(R.id.tv_pnum);
		assertEquals("10", count.getText().toString());
		// The plus button raises 10 to 11, so the cart ends 10 + 11 = 21 above before.
		popup.getContentView().findViewById(R.id.ib_add).performClick();
		popup.getContentView().findViewById(R.id.bt_ok).performClick();
		assertEquals(ListFragmentDetails.class.getName(), next().getComponent().getClassName());
		waitFor(() -> server.cart("13900139001").getOrDefault(7, 0) == before + 21);
	}

	@Test
	public void announcedRoundFromLuckyTabShowsTheWinnerAndGoesToTheNewestRound() {
		// Round 20 of product 6 is one the server has already announced, so the lucky tab lists
		// it.
		StubServer.Round round = server.rounds().stream().filter(r -> r.productId == 6 && r.period == 20).findFirst().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_lucky).performClick();
		ListView lucky = MainActivityTest.shownTab(main).findViewById(R.id.customlistview);
		waitFor(() -> position(lucky, round.id) >= 0);
		// No row view is passed; the click is resolved from the position found by round id.
		lucky.performItemClick(null, position(lucky, round.id), 0);

		CommonActivity host = host();
		TextView luckyNumber = host.findViewById(R.id.tv_luckynum);
		waitFor(() -> luckyNumber.getText().length() > 0);
		assertEquals(round.lucky, luckyNumber.getText().toString());
		assertEquals("小米粥", text(host, R.id.tv_people));
		assertEquals(String.valueOf(round.buyCount), text(host, R.id.tv_partno));
		assertEquals(View.VISIBLE, CommonActivity.rt_gonew.getVisibility());
		// the winner's face opens the winner's page
		host.findViewById(R.id.iv_userface).performClick();
		Intent user = next();
		assertEquals(ElseUserActivity.class.getName(), user.getComponent().getClassName());
		// The winner's user id travels as a string extra.
		assertEquals(String.valueOf(server.user("13900139002").userId), user.getStringExtra("userId"));

		CommonActivity.rt_gonew.findViewById(R.id.bt_goshoping).performClick();
		CommonActivity newest = host();
		StubServer.Product pr = server.product(6);
		// The newest round of product 6 is the current period, so the buy bar shows instead of the
		// winner.
		waitFor(() -> text(newest, R.id.tv_name).equals("(第" + pr.period + "期)" + pr.name + pr.title));
		assertEquals(View.VISIBLE, CommonActivity.rt_linebuy.getVisibility());
	}

	@Test
	public void buyNowOffersAndClampsToTheSeatsLeft() throws Exception {
		logIn("13900139001", "123456");
		StubServer.Product pr = server.product(3);
		// With price P and S already sold, buying P − S − 5 leaves exactly 5 seats, and the screen
		// then shows P − 5 bought.
		server.buy(server.user("13900139002"), pr, pr.price - pr.sold - 5);
		int before = server.cart("13900139001").getOrDefault(3, 0);
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", pr.roundId);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, hosted(AwardDetailActivity.class, intent)).setup().get();
		waitFor(() -> text(detail, R.id.tv_has).equals("已参与:" + (pr.price - 5)));
		CommonActivity.rt_linebuy.findViewById(R.id.bt_buynow).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText count = popup.findViewById(R.id.tv_pnum);
		// The popup offers the 5 seats left instead of 10, and typing 50 or pressing plus both
		// stay at 5.
		assertEquals("5", count.getText().toString());
		count.setText("50");
		assertEquals("5", count.getText().toString());
		popup.findViewById(R.id.ib_add).performClick();
		assertEquals("5", count.getText().toString());
		popup.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> server.cart("13900139001").getOrDefault(3, 0) == before + 5);
	}

	@Test
	public void soldOutRoundCountsDownThenShowsItsWinner() {
		StubServer.Round round = sellOut(server.user("13900139003"), 2, 1500);
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", round.id);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, hosted(AwardDetailActivity.class, intent)).setup().get();
		View countdown = detail.findViewById(R.id.include_count);
		waitFor(() -> countdown.getVisibility() == View.VISIBLE);
		CountdownView time = detail.findViewById(R.id.cv_countdownViewTest2);
		waitFor(() -> time.getRemainTime() > 0);
		// Dividing by 1000 must give 1, so between 1000 and 1999 ms remain on the countdown.
		assertEquals(1, time.getRemainTime() / 1000);
		assertEquals(View.GONE, detail.findViewById(R.id.rt_lucky).getVisibility());
		// the countdown ends; five seconds on, the detail is fetched again and shows the draw
		waitFor(() -> detail.findViewById(R.id.tv_zzkj).getVisibility() == View.VISIBLE);
		waitFor(() -> text(detail, R.id.tv_luckynum).equals(round.lucky));
		assertEquals(round.winner, text(detail, R.id.tv_people));
	}

	@Test
	public void pullDownAfterTheSellOutHidesTheBuyBarAndLeavingDropsTheRefetch() {
		StubServer.Product pr = server.product(2);
		String sold = "已参与:" + pr.sold;
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", pr.roundId);
		ActivityController<CommonActivity> detail = Robolectric.buildActivity(CommonActivity.class, hosted(AwardDetailActivity.class, intent)).setup();
		waitFor(() -> text(detail.get(), R.id.tv_has).equals(sold));
		// The round sells out after the detail has shown it; starting a refresh of the scroll view
		// makes the detail fetch again and switch to the countdown.
		sellOut(server.user("13900139003"), 2, 1500);
		CommonActivity.pull_refresh_scrollview.setRefreshing(false);
		waitFor(() -> detail.get().findViewById(R.id.include_count).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, CommonActivity.rt_linebuy.getVisibility());
		// the countdown ends, and the screen is left before the detail is fetched again
		waitFor(() -> detail.get().findViewById(R.id.tv_zzkj).getVisibility() == View.VISIBLE);
		// The screen is destroyed before the refetch that follows the countdown, then six seconds
		// are idled; the test passes only if that pending work throws nothing on the destroyed
		// screen.
		detail.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void pastRoundsListTheProductsAnnouncedRounds() {
		// This intent names a product rather than a round, so the detail shows product 1's current
		// period.
		Intent banner = new Intent();
		banner.putExtra("ProductId", 1);
		banner.putExtra("boolean", true);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, hosted(AwardDetailActivity.class, banner)).setup().get();
		waitFor(() -> text(detail, R.id.tv_name).startsWith("(第" + server.product(1).period + "期)"));
		detail.findViewById(R.id.id_lastpublic).performClick();

		CommonActivity past = host();
		ListView list = past.findViewById(R.id.id_listview);
		long now = System.currentTimeMillis();
		// Expected rows are product 1's rounds that have already ended, with the newest period
		// first, as the list orders them.
		StubServer.Round[] rounds = server.rounds().stream().filter(r -> r.productId == 1 && r.endTime <= now)
				.sorted((a, b) -> b.period - a.period).toArray(StubServer.Round[]::new);
		waitFor(() -> list.getCount() == rounds.length);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第" + rounds[0].period + "期", text(row, R.id.tv_period));
		assertEquals(rounds[0].winner, text(row, R.id.tv_name));
		assertEquals(rounds[0].lucky, text(row, R.id.tv_number));
		list.performItemClick(null, 0, 0);
		// Tapping a past round starts its detail with that round's id.
		assertEquals(rounds[0].id, next().getIntExtra("spellbuyProductId", 0));
	}

	@Test
	public void pullUpPastTheLastPageOfPastRoundsAddsNoRows() {
		// announced a day ago, so the lucky tab still lists the other tests' rounds first
		for (int i = 0; i < 10; i++)
			sellOut(server.user("13900139003"), 6, 0).endTime -= 86400000;
		// Counts every announced round of product 6, including any set up before this test; the
		// list must reach this count after paging.
		long all = server.rounds().stream().filter(r -> r.productId == 6 && r.endTime <= System.currentTimeMillis()).count();
		Intent intent = new Intent();
		intent.putExtra("productId", 6);
		CommonActivity past = Robolectric.buildActivity(CommonActivity.class, hosted(LastPublicActivity.class, intent)).setup().get();
		ListView list = past.findViewById(R.id.id_listview);
		// The first page holds 10 rows and one pull loads the rest; a second pull, with nothing
		// left to load, must add no rows.
		waitFor(() -> list.getCount() == 10);
		CommonActivity.pull_refresh_scrollview.setRefreshing(true);
		waitFor(() -> list.getCount() == all);
		CommonActivity.pull_refresh_scrollview.setRefreshing(true);
		idleAwhile();
		assertEquals(all, list.getCount());
	}

	@Test
	public void calculationShowsTheBuyTimesSummedIntoTheLuckyNumber() {
		StubServer.Round round = sellOut(server.user("13900139003"), 6, 0);
		// the next round's first buy falls in the millisecond that sold this round out
		server.buy(server.user("13900139002"), server.product(6), 1).time = round.soldOut;
		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", round.id);
		intent.putExtra("boolean", false);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, hosted(AwardDetailActivity.class, intent)).setup().get();
		waitFor(() -> text(detail, R.id.tv_luckynum).equals(round.lucky));
		detail.findViewById(R.id.calculation_details).performClick();

		CalculationDetailsActivity calc = Robolectric.buildActivity(CalculationDetailsActivity.class, next()).setup().get();
		ListView list = calc.findViewById(R.id.id_listview);
		waitFor(() -> list.getCount() > 0);
		long sum = 0;
		for (int i = 0; i < list.getCount(); i++)
			sum += Long.parseLong(text(list.getAdapter().getView(i, null, list), R.id.id_number));
		assertEquals(round.dateSum, sum);
		assertEquals(String.valueOf(round.dateSum), text(calc, R.id.tv_sum));
		assertEquals(round.sscNumber + "(第" + round.sscPeriod + "期)", text(calc, R.id.tv_resullt));
		assertEquals(round.lucky, text(calc, R.id.jsjg));
		// Rule for the lucky number: (sum of buy times + lottery number) mod price + 10000001. For
		// example, a sum of 150, a lottery number of 7 and a price of 100 give 157 mod 100 = 57,
		// so the lucky number is 10000058.
		assertEquals(Long.parseLong(round.lucky), (sum + Long.parseLong(round.sscNumber)) % round.price + 10000001);

		calc.findViewById(R.id.id_inquire).performClick();
		CommonActivity lottery = host();
		// The lottery link opens a hosted screen whose container fragment is
		// WebViewLotteryActivity.
		assertTrue(lottery.getSupportFragmentManager().findFragmentById(R.id.fl_common_container) instanceof WebViewLotteryActivity);
	}

	@Test
	public void notificationOpensTheNewestRoundDirectlyOrThroughItsDialog() {
		StubServer.Product pr = server.product(4);
		String round = "(第" + pr.period + "期)" + pr.name + pr.title;
		// jumpMode 1 makes MainActivity start the newest round's detail at once.
		CommonActivity direct = Robolectric.buildActivity(CommonActivity.class, notified("1").getNextStartedActivity()).setup().get();
		waitFor(() -> text(direct, R.id.tv_name).equals(round));

		org.robolectric.shadows.ShadowActivity main = notified("2");
		// With jumpMode 2, a dialog shows the product name and description and nothing starts
		// until its tv_exit view is clicked.
		assertTrue(dialogShows(pr.name) && dialogShows("新一期开始了"));
		assertEquals(null, main.getNextStartedActivity());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		CommonActivity detail = host();
		waitFor(() -> text(detail, R.id.tv_name).equals(round));
	}

	/** MainActivity started by a push of product 4 with jumpMode. */
	private static org.robolectric.shadows.ShadowActivity notified(String jumpMode) {
		// The push carries product 4's id inside the productInformation JSON; only jumpMode
		// differs between the two calls.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		push.putExtra("noticeType", "1");
		push.putExtra("jumpMode", jumpMode);
		push.putExtra("productInformation", "{\"productId\":\"4\",\"productName\":\"笔记本电脑\",\"description\":\"新一期开始了\"}");
		return shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get());
	}

	/** The intent UIUtils.startActivity sends for a hosted screen. */
	static Intent hosted(Class<?> screen, Intent extras) {
		// Lets the app's own UIUtils.startActivity build the intent, so tests host a screen
		// exactly as the app would send it.
		com.fenledex.shdb.util.UIUtils.startActivity(screen, extras);
		return next();
	}

	private static int position(ListView list, int roundId) {
		// Linear search by round id that returns -1 when the round is not listed, which the
		// waitFor above treats as not loaded yet.
		for (int i = 0; i < list.getCount(); i++)
			if (((com.fenledex.shdb.bean.LuckyPageListData) list.getItemAtPosition(i)).getSpellbuyProductId() == roundId)
				return i;
		return -1;
	}

	/** The hosted screen that was started last. */
	static CommonActivity host() {
		return Robolectric.buildActivity(CommonActivity.class, next()).setup().get();
	}

	static Intent next() {
		Intent intent = started();
		// Fails at once with an assertion when the last action started nothing, instead of a
		// NullPointerException later.
		assertTrue(intent != null);
		return intent;
	}
}
