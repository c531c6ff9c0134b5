/*
 * Robolectric tests of MainActivity's goods and lucky tabs against a StubServer built from a seed
 * that holds more rows than one answer returns. The class hooks pass setup through system
 * properties: shdb.seed names the seed file only while StubServer.start runs, and shdb.server
 * holds this server's url while the tests run, then goes back to the inherited server's url. Each
 * test builds a fresh MainActivity, clicks a tab's radio button and waits on adapter counts. It
 * lays rows out before reading them with getChildAt, and drives paging by setSelection, scrolling
 * or synthetic touch gestures.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.bean.OneClasifyResult;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;

import cn.iwgang.countdownview.CountdownView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import server.StubServer;

/**
 * Jobs 7 and 8: the goods and lucky tabs, paging through a stand-in seeded with more than a page
 * (src/test/resources/server/paged-seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PagedTabsTest extends ServerTestBase {
	/**
	 * Built from paged-seed.json in startPagedServer and stopped in stopPagedServer; it is static
	 * so both class hooks share it.
	 */
	private static StubServer paged;

	/**
	 * shdb.seed is cleared as soon as start returns, so it cannot carry over into servers started
	 * later, such as the one luckyTabPullsAgainAfterAnEmptyAnswer builds with its own seed.
	 * shdb.server is set last, once url() can be read.
	 */
	@BeforeClass
	public static void startPagedServer() {
		System.setProperty("shdb.seed", "src/test/resources/server/paged-seed.json");
		paged = StubServer.start(0);
		System.clearProperty("shdb.seed");
		System.setProperty("shdb.server", paged.url());
	}

	/**
	 * shdb.server is pointed back at the inherited server's url before paged stops. Here server is
	 * the base class's field, not this class's paged.
	 */
	@AfterClass
	public static void stopPagedServer() {
		System.setProperty("shdb.server", server.url());
		paged.stop();
	}

	@Test
	public void goodsTabShowsTheChosenCategoryAndPagesAtTheEndOfTheGrid() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_goods).performClick();
		ListView categories = ((PullToRefreshListView) main.findViewById(R.id.id_listviewleft)).getRefreshableView();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gridView_right)).getRefreshableView();
		// Ten cells is the first answer. layOut follows because getChildAt only returns rows that
		// layout has created.
		waitFor(() -> grid.getCount() == 10);
		layOut();
		// row 0 of the list is the pull header
		assertEquals("手机数码", text(categories.getChildAt(1), R.id.tv_listview));
		assertEquals("电脑办公", text(categories.getChildAt(2), R.id.tv_listview));
		assertEquals("手机01", text(grid.getChildAt(0), R.id.id_productName));

		// scrolled to its end, the grid asks for the next page
		grid.setSelection(9);
		layOut();
		// Index 9 is the last of the first ten cells. The count going from 10 to 12, with 手机12 at
		// index 11, shows the next page was appended to the first rather than replacing it.
		waitFor(() -> grid.getCount() == 12);
		assertEquals("手机12", ((OneClasifyResult) grid.getItemAtPosition(11)).getProductName());
		// the chosen category drawn again (scrolled back into view) keeps the pages loaded
		row(categories, 1);
		idleAwhile();
		// Still 12, not back to the first 10 cells.
		assertEquals(12, grid.getCount());

		// Position 2 matches child 2 because the pull header takes position 0, so this clicks
		// 电脑办公.
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		// 电脑办公 holds one product, so a count of 1 shows the twelve cells of the earlier category
		// were replaced, not added to.
		waitFor(() -> grid.getCount() == 1);
		layOut();
		assertEquals("笔记本电脑", text(grid.getChildAt(0), R.id.id_productName));
		TextView chosen = categories.getChildAt(2).findViewById(R.id.tv_listview);
		// Child 2 is read after the click, so this checks that the highlight moved to the row just
		// chosen.
		assertEquals(main.getResources().getColor(R.color.bigred), chosen.getCurrentTextColor());
	}

	@Test
	public void goodsGridPulledDownOfflineBeforeAnyCategoryCameStaysOpen() {
		// goOffline comes before the activity is built, so the grid is pulled with no category
		// ever loaded.
		goOffline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_goods).performClick();
		idleAwhile();
		pullDown(main.findViewById(R.id.gridView_right));
		idleAwhile();
		// isFinishing staying false means the pull on the empty grid did not end the screen.
		assertFalse(main.isFinishing());
	}

	@Test
	public void luckyTabShowsRoundsWithCountdownsAndPagesWhenPulledUp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_lucky).performClick();
		CustomListviewInScrollView list = main.findViewById(R.id.customlistview);
		// Eight rows is the lucky list's first answer.
		waitFor(() -> list.getCount() == 8);
		layOut();
		// the round still counting down first, then the drawn ones
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cv_countdownViewTest2).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lt_openluck).getVisibility());
		// Row 1 is the first drawn round, so its winner and period fields are filled rather than a
		// countdown.
		assertEquals("中奖者:用户02", text(list.getChildAt(1), R.id.tv_username));
		assertEquals("(第2期)手机02", text(list.getChildAt(1), R.id.tv_period));
		// drawn again five seconds later, the row counts down from the time left then
		long left = left(row(list, 0));
		for (int i = 0; i < 50; i++)
			layOut();
		// The 50 layOut passes are expected to cover 5000 ms, 100 ms each. The delta of 100 lets
		// the reading differ by up to 100 ms either way.
		assertEquals(left - 5000, left(row(list, 0)), 100);

		PullToRefreshBase<?> pull = pullOf(list);
		// The list is scrolled down by its own height first, so its end is in view before the pull
		// up starts.
		pull.getRefreshableView().scrollTo(0, list.getHeight());
		layOut();
		pullUp(pull);
		// 10 is the 8 first rows plus the 2 of the next page.
		waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void luckyTabPullsAgainAfterAnEmptyAnswer() throws IOException {
		Path seed = Files.createTempFile("seed", ".json");
		// No categories, ads or announced rounds and a single product, so the lucky tab's first
		// answers come back empty.
		Files.writeString(seed, """
				{"categories": [], "ads": [], "announced": [], "buys": [], "users": [{"phone": "13700137000", "userName": "用户"}],
				"products": [{"id": 1, "name": "手机01", "price": 10, "singlePrice": 1, "period": 1}]}""");
		System.setProperty("shdb.seed", seed.toString());
		// The same property order as startPagedServer, with this test's own seed.
		StubServer none = StubServer.start(0);
		System.clearProperty("shdb.seed");
		System.setProperty("shdb.server", none.url());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.rb_main_lucky).performClick();
			CustomListviewInScrollView list = main.findViewById(R.id.customlistview);
			idleAwhile();
			// The first pull meets the empty answer. The test then checks that a later pull still
			// loads.
			pullDown(pullOf(list));
			idleAwhile();
			// a round sold out: the next pull shows it
			none.buy(none.user("13700137000"), none.product(1), 10);
			pullDown(pullOf(list));
			waitFor(() -> list.getCount() == 1);
		} finally {
			// The server stops even when an assertion or waitFor fails.
			none.stop();
		}
	}

	/** The lucky tab's own pull view (the hidden home tab has one of the same id). */
	private static PullToRefreshBase<?> pullOf(View list) {
		// Climbing from the list itself, rather than looking the id up, finds this list's ancestor
		// and not the hidden home tab's. With no such ancestor, the climb runs past the top of the
		// view tree and throws.
		View pull = list;
		while (!(pull instanceof PullToRefreshBase))
			pull = (View) pull.getParent();
		return (PullToRefreshBase<?>) pull;
	}

	/** A finger drawn 300 px down the view. */
	private static void pullDown(View view) {
		// All events share the down time t. A move comes every 30 ms and 30 px, so the finger goes
		// from y 20 to 320 in ten moves and lifts at t + 330, always at the view's middle x.
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int dy = 30; dy <= 300; dy += 30)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, 20 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, 320, 0));
	}

	/** The milliseconds left on the countdown of a lucky row. */
	private static long left(View row) {
		return ((CountdownView) row.findViewById(R.id.cv_countdownViewTest2)).getRemainTime();
	}
}
