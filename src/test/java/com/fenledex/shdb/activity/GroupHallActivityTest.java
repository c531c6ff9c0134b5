/*
 * Checks the group hall and group detail screens against the test server's Groups data. The first
 * test walks from the home tab to the hall, compares the first page of six rows with
 * server.groups.offers(), pulls for the rest, then opens an offer's detail and toggles its price
 * modes. Other tests cover a pull that fails offline, a pull-down after the last page, a banner
 * with no detail picture, and offers whose spStatus is not zero. Row and detail fields are
 * compared with the matching Offer fields rather than fixed values.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.Groups;

/**
 * The group hall (job 49): the home tab's group entry opens the hall, which pages the stand-in's offers;
 * an offer opens its detail with the free and low-price modes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHallActivityTest extends ServerTestBase {

	@Test
	public void hallPagesOffersAndAnOfferOpensItsDetail() {
		MainActivity main = MainActivityTest.start();
		MainActivityTest.shownTab(main).findViewById(R.id.lt_group).performClick();
		// started() gives the intent the home tab's click launched, so building the hall from it
		// checks that the click targets this activity.
		GroupHallActivity hall = Robolectric.buildActivity(GroupHallActivity.class, started()).setup().get();
		assertEquals("组团夺宝", text(hall, R.id.title_middle));
		// The list view appears only after the hall's content loads, hence the wait before the
		// cast.
		waitFor(() -> hall.findViewById(R.id.lv_fragment) != null);
		ListView list = (ListView) hall.findViewById(R.id.lv_fragment);
		// The first page holds six offers; the loop below indexes offers 0 to 5, so the server
		// must hold at least six.
		waitFor(() -> list.getAdapter().getCount() == 6);
		List<Groups.Offer> offers = server.groups.offers();
		Groups.Offer first = offers.get(0);
		View row = row(list, 0);
		assertEquals(first.name, text(row, R.id.tv_period));
		assertEquals("¥" + first.price, text(row, R.id.tv_price));
		// The progress text is shares sold times the single-share price over the full price; for
		// example 3 sold at 2 each on a price of 10 gives "6/10".
		assertEquals(first.sold() * first.singlePrice + "/" + first.price, text(row, R.id.tv_thispart));
		GridView heads = (GridView) row.findViewById(R.id.gv_image);
		assertEquals(first.members.size(), heads.getAdapter().getCount());
		// The heads grid labels its first two positions with fixed titles rather than member
		// names.
		assertEquals("团长", text(heads.getAdapter().getView(0, null, heads), R.id.tv_head));
		assertEquals("沙发", text(heads.getAdapter().getView(1, null, heads), R.id.tv_head));
		// The treasure icon is hidden exactly for offers whose spStatus is 0 and shown for every
		// other status.
		for (int i = 0; i < 6; i++)
			assertEquals(offers.get(i).spStatus() == 0 ? View.INVISIBLE : View.VISIBLE, row(list, i).findViewById(R.id.iv_treasure).getVisibility());

		((PullToRefreshScrollView) hall.findViewById(R.id.pullToRefreshScrollView)).setRefreshing(true);
		// The pull loads the remaining pages until every offer is listed, in the server's order.
		waitFor(() -> list.getAdapter().getCount() == offers.size());
		Groups.Offer last = offers.get(offers.size() - 1);
		assertEquals(last.name, text(row(list, offers.size() - 1), R.id.tv_period));

		// Clicking the first row must start the detail with that offer's productId as an int
		// extra.
		list.performItemClick(row, 0, 0);
		Intent detailIntent = started();
		assertEquals(first.productId, detailIntent.getIntExtra("productId", 0));
		// The detail is hosted by CommonActivity, so it is built from the started intent rather
		// than from its own class.
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, detailIntent).setup().get();
		waitFor(() -> first.name.equals(text(detail, R.id.tv_name)));
		assertEquals(first.title, text(detail, R.id.tv_jj));
		assertEquals("¥" + first.price, text(detail, R.id.tv_price));
		ViewPager banner = (ViewPager) detail.findViewById(R.id.vp_goods_header);
		// Banner pages are added once the detail's pictures arrive, hence the wait before clicking
		// page 0.
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		// Clicking a banner page starts a viewer whose imageurl extra ends with the picture path
		// built from the offer's productId.
		assertTrue(started().getStringExtra("imageurl").endsWith("/img/gd" + first.productId + ".png"));
		View lowPrice = detail.findViewById(R.id.et_lowprice);
		// The price mode enables the low-price field and the free mode disables it again.
		detail.findViewById(R.id.ll_pricemode).performClick();
		assertTrue(lowPrice.isEnabled());
		detail.findViewById(R.id.ll_freemode).performClick();
		assertFalse(lowPrice.isEnabled());
	}

	@Test
	public void aFailedPullUpIsAskedAgainAndPullDownStartsOverAfterTheLastPage() {
		// Opens the hall directly, without the main screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupHallActivity.class);
		GroupHallActivity hall = Robolectric.buildActivity(GroupHallActivity.class, intent).setup().get();
		waitFor(() -> hall.findViewById(R.id.lv_fragment) != null);
		ListView list = (ListView) hall.findViewById(R.id.lv_fragment);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) hall.findViewById(R.id.pullToRefreshScrollView);
		waitFor(() -> list.getAdapter().getCount() == 6);
		// While offline the pull fails; the test waits for the view's private mRefreshing flag,
		// read by reflection, to drop, so the failed request has ended before the network returns.
		goOffline();
		pull.setRefreshing(true);
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(pull, "mRefreshing"));
		goBackOnline();
		// The test expects this single pull to bring the list to every offer, so the page that
		// failed must not be skipped.
		pull.setRefreshing(true);
		waitFor(() -> list.getAdapter().getCount() == server.groups.offers().size());
		// A further pull after the last page must add nothing; idleAwhile gives any late request
		// time to land before the count is checked.
		pull.setRefreshing(true);
		idleAwhile();
		assertEquals(server.groups.offers().size(), list.getAdapter().getCount());
		// setRefreshing(false) is the pull-down, which starts over from the first page of six.
		pull.setRefreshing(false);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals(server.groups.offers().get(0).name, text(row(list, 0), R.id.tv_period));
	}

	@Test
	public void aBannerWithoutADetailPictureOpensNothing() {
		List<Groups.Offer> offers = server.groups.offers();
		Groups.Offer offer = offers.get(offers.size() - 1);
		// The write happens while holding the server's monitor, so it is ordered with any code
		// that reads the offer under the same lock.
		synchronized (server) {
			offer.noDetail = true;
		}
		// Starts the detail the way app code does, through UIUtils.startActivity, then picks the
		// intent up with started().
		UIUtils.startActivity(GroupDetailActivity.class, new Intent().putExtra("productId", offer.productId));
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, started()).setup().get();
		ViewPager banner = (ViewPager) detail.findViewById(R.id.vp_goods_header);
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		// With noDetail set, clicking the banner must start nothing.
		assertNull(started());
	}

	@Test
	public void fullAndDrawnOffersShowNoJoinControls() {
		for (Groups.Offer offer : server.groups.offers()) {
			// Offers with spStatus 0 are still open and are skipped; every other status counts as
			// full or drawn.
			if (offer.spStatus() == 0)
				continue;
			Intent intent = new Intent();
			intent.putExtra("productId", offer.productId);
			intent.putExtra("spStatus", offer.spStatus());
			UIUtils.startActivity(GroupDetailActivity.class, intent);
			CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, started()).setup().get();
			waitFor(() -> offer.name.equals(text(detail, R.id.tv_name)));
			// For such offers the join block include1 is hidden, include2 is shown instead and the
			// continue checkbox is disabled.
			assertEquals(View.GONE, detail.findViewById(R.id.include1).getVisibility());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.include2).getVisibility());
			assertFalse(detail.findViewById(R.id.cb_continue).isEnabled());
		}
	}
}
