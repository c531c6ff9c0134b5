/*
 * Opens MainActivity's home tab against the test server and waits until each separately loaded
 * part is filled: the banner dots, three announced rounds, the eight-item product grid and the
 * latest-buy marquee. It checks each round's countdown-or-winner switch, the default sort and a
 * second sort tab. It then clicks a grid item's cart icon and confirms both the server's cart and
 * the static badge MainActivity.tv_addcar.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.bean.LuckyPageListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the home tab filled from the stand-in, its sort tabs, and its cart icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest extends ServerTestBase {

	@Test
	public void homeTabShowsBannerBuysRoundsAndSortedGridAndItsCartIconAddsToTheCart() throws Exception {
		logIn("13800138000", "123456");
		// If the cart has no line for product 1, the count starts from 0.
		int before = server.cart("13800138000").getOrDefault(1, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_HomePage).performClick();
		GridView online = main.findViewById(R.id.gridView_online);
		GridView grid = main.findViewById(R.id.gridView_below);
		TextView marque = main.findViewById(R.id.tv_marque);
		LinearLayout dots = main.findViewById(R.id.ll_dots);
		// These parts come from separate requests, so the wait covers all of them and not just the
		// first to arrive.
		waitFor(() -> dots.getChildCount() == 3 && online.getCount() == 3 && grid.getCount() == 8
				&& marque.getText().length() > 0);
		layOut();

		// banner: one page and one dot per ad
		assertTrue(((ViewPager) main.findViewById(R.id.vp_goods_header)).getAdapter() != null);
		// the latest buy first: "buyer 今天 HH:mm:ss参与product"
		assertTrue(marque.getText().toString().matches("阿飞 今天 \\d\\d:\\d\\d:\\d\\d参与智能手机 64G"));
		// latest announced: a countdown while the round counts down, else its winner
		assertEquals("获奖者:小米粥", text(online.getChildAt(1), R.id.tv_red));
		for (int i = 0; i < 3; i++) {
			LuckyPageListData round = (LuckyPageListData) online.getItemAtPosition(i);
			View row = online.getChildAt(i);
			// Each round shows exactly one of the two views: the countdown when spStatus is 2, and
			// otherwise the winner text.
			boolean counting = round.getSpStatus() == 2;
			assertEquals(counting ? View.VISIBLE : View.GONE, row.findViewById(R.id.cv_countdownViewTest2).getVisibility());
			assertEquals(counting ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_red).getVisibility());
		}
		// default tab: most sold first
		assertEquals("平板电脑", text(grid.getChildAt(0), R.id.tv_namehome));
		assertEquals("剩余:598", text(grid.getChildAt(0), R.id.tv_leave));

		// Clicking rb_tj reloads the grid, whose three items replace the eight, and checks the
		// separate tj radio button.
		main.findViewById(R.id.rb_tj).performClick();
		waitFor(() -> grid.getCount() == 3);
		layOut();
		assertTrue(((RadioButton) main.findViewById(R.id.tj)).isChecked());
		assertEquals("智能手机 64G", text(grid.getChildAt(0), R.id.tv_namehome));

		// the cart icon adds 10 of the product and the badge shows the cart's lines
		grid.getChildAt(0).findViewById(R.id.iv_goodcar).performClick();
		TextView badge = MainActivity.tv_addcar;
		// The first item in this tab is product 1, and its icon adds 10 to that line; the badge
		// shows the number of cart lines, not the quantities.
		waitFor(() -> server.cart("13800138000").getOrDefault(1, 0) == before + 10 && badge.getVisibility() == View.VISIBLE
				&& badge.getText().toString().equals(String.valueOf(server.cart("13800138000").size())));
	}
}
