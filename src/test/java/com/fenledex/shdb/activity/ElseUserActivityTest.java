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
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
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
		assertEquals(String.valueOf(bought.firstCode + 2), numbers.getItemAtPosition(2));

		// their wins, the latest first
		long now = System.currentTimeMillis();
		List<StubServer.Round> won = server.rounds().stream().filter(r -> r.winnerUser == other && r.endTime <= now).collect(Collectors.toList());
		ListView wins = pager.getChildAt(1).findViewById(R.id.lv_fragment);
		assertEquals(won.size(), wins.getCount());
		assertEquals(won.get(won.size() - 1).lucky, AwardDetailActivityTest.text(wins.getAdapter().getView(0, null, wins), R.id.tv_luck_number));

		// follow buy: ten of the round's product into my cart, then the cart tab
		row.findViewById(R.id.tv_underway_zj).performClick();
		waitFor(() -> server.cart("13900139001").getOrDefault(3, 0) == before + 10);
		assertEquals(MainActivity.class.getName(), AwardDetailActivityTest.next().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
