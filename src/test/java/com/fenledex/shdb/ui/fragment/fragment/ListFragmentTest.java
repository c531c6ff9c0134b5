/*
 * Exercises MainActivity's cart tab and the ListFragmentDetails screen against the test server.
 * fillCart resets PHONE's cart through the API, and cartTab opens the tab and waits for the first
 * fetch and poll to finish, with reloadCart back at 0. The tests then edit counts, delete lines
 * and settle, checking the static views ListFragment.tv_sum, ListFragment.tv_all and
 * MainActivity.tv_addcar together with the counts stored on the server. The last test reads the
 * main looper's private message queue through reflection to count the queued poll messages.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.activity.ListFragmentDetails;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import server.StubServer;

/**
 * The cart (job 6): every line on screen with its count and the sum; counts saved, a line deleted,
 * the badge following; the same list after "buy now".
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest extends ServerTestBase {

	private static final String PHONE = "13900139002";

	@Test
	public void cartTabShowsEveryLineAndSavesCountsAndDeletes() throws Exception {
		fillCart("\"1\":5,\"2\":3,\"4\":2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = cartTab(main);
		ListView list = tab.findViewById(R.id.listView);
		assertEquals(3, list.getChildCount());
		assertEquals(server.product(4).name, text(list.getChildAt(2), R.id.tv_name));
		assertEquals("2", ((TextView) list.getChildAt(2).findViewById(R.id.tv_pnum)).getText().toString());
		// tv_sum counts cart lines, while tv_all is the total of the line counts.
		assertEquals("3", ListFragment.tv_sum.getText().toString());
		assertEquals("28", ListFragment.tv_all.getText().toString());
		// The badge also shows the number of lines.
		assertEquals("3", MainActivity.tv_addcar.getText().toString());

		// one more of the first line; the rest of the second
		list.getChildAt(0).findViewById(R.id.ib_add).performClick();
		// One more of the first line raises the total by exactly one, from 28 to 29.
		assertEquals("29", ListFragment.tv_all.getText().toString());
		layOut();
		// tv_bw fills the line with every share left, which is price minus sold.
		list.getChildAt(1).findViewById(R.id.tv_bw).performClick();
		layOut();
		StubServer.Product p2 = server.product(2);
		assertEquals(String.valueOf(p2.price - p2.sold), ((TextView) list.getChildAt(1).findViewById(R.id.tv_pnum)).getText().toString());

		list.getChildAt(2).findViewById(R.id.devicelist_del).performClick();
		// A delete completes only once the server, the list and the badge all show two lines.
		waitFor(() -> server.cart(PHONE).size() == 2 && list.getCount() == 2 && "2".equals(MainActivity.tv_addcar.getText().toString()));
		assertEquals("2", ListFragment.tv_sum.getText().toString());

		// settling saves the counts
		tab.findViewById(R.id.bt_settle).performClick();
		// Settling saves product 1 as 6, its original 5 plus the click, and product 2 as its
		// remaining shares.
		waitFor(() -> server.cart(PHONE).get(1) == 6 && server.cart(PHONE).get(2) == p2.price - p2.sold);

		// after "buy now": the same lines; a count saved when the screen pauses
		Intent buyNow = new Intent(RuntimeEnvironment.getApplication(), ListFragmentDetails.class);
		buyNow.putExtra("HH", 1);
		ActivityController<ListFragmentDetails> details = Robolectric.buildActivity(ListFragmentDetails.class, buyNow).setup();
		ListView lines = details.get().findViewById(R.id.listView);
		// ListFragmentDetails follows the same fetch-then-poll pattern and also signals completion
		// with reloadCart 0.
		waitFor(() -> lines.getCount() == 2 && ListFragmentDetails.reloadCart == 0);
		idleAwhile();
		assertEquals(2, lines.getChildCount());
		// Removing one lowers the first line from 6 to 5, and the count reaches the server only
		// when the screen pauses.
		lines.getChildAt(0).findViewById(R.id.ib_remove).performClick();
		details.pause();
		waitFor(() -> server.cart(PHONE).get(1) == 5);
	}

	@Test
	public void plusThenPullDownKeepsTheNewCount() throws Exception {
		fillCart("\"1\":5");
		View tab = cartTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		ListView list = tab.findViewById(R.id.listView);
		PullToRefreshScrollView pull = tab.findViewById(R.id.pull_refresh_scrollview);
		// the counts are saved before the cart is fetched again, every time
		for (int n = 6; n <= 14; n++) {
			// Each of the nine passes adds one, from 6 to 14, and then pulls to refresh; the new
			// count must survive the fetch that follows, which requires it to be saved first.
			list.getChildAt(0).findViewById(R.id.ib_add).performClick();
			Object line = list.getAdapter().getItem(0);
			pull.setRefreshing(true);
			// The refetch is complete once the adapter's item 0 is a different object.
			waitFor(() -> list.getAdapter().getItem(0) != line);
			layOut();
			assertEquals(String.valueOf(n), text(list.getChildAt(0), R.id.tv_pnum));
			assertEquals(n, (int) server.cart(PHONE).get(1));
		}
	}

	@Test
	public void typedCountAboveTheSharesLeftBecomesTheSharesLeft() throws Exception {
		StubServer.Product p = server.product(3);
		// Another user buys all but 8 of product 3's shares, leaving exactly 8.
		server.buy(server.user("13900139001"), p, p.price - p.sold - 8);
		// the capped line comes before a line with more shares left
		fillCart("\"3\":2,\"2\":21");
		View tab = cartTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		ListView list = tab.findViewById(R.id.listView);
		((EditText) list.getChildAt(0).findViewById(R.id.tv_pnum)).setText("50");
		layOut();
		// The typed 50 is capped at the 8 shares left, so the total becomes 8 + 21 = 29.
		assertEquals("8", text(list.getChildAt(0), R.id.tv_pnum));
		assertEquals("29", ListFragment.tv_all.getText().toString());
		tab.findViewById(R.id.bt_settle).performClick();
		// Settling starts payment with that total as the money extra, and then the capped counts
		// are saved.
		assertEquals("29", started().getStringExtra("money"));
		waitFor(() -> server.cart(PHONE).get(3) == 8 && server.cart(PHONE).get(2) == 21);
	}

	@Test
	public void eachReturnToTheCartKeepsOnePoll() throws Exception {
		fillCart("\"1\":5");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		cartTab(main.get());
		// Each resume of the cart could queue another poll, and three cycles would pile them up if
		// earlier polls were not removed.
		for (int i = 0; i < 3; i++)
			main.pause().stop().restart().start().resume();
		// the polls queued on the main looper
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int polls = 0;
		// The loop walks MessageQueue's private linked list from mMessages through each Message's
		// next, counting messages with what 8 whose handler is an inner class of ListFragment.
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
			if (m.what == 8 && m.getTarget().getClass().getName().startsWith(ListFragment.class.getName() + "$"))
				polls++;
		assertEquals(1, polls);
	}

	/** Logs PHONE in with exactly these cart lines (JSON members productId: count). */
	private static void fillCart(String lines) throws Exception {
		// The first post sets every product already in the cart to 0, and the second adds exactly
		// the requested lines.
		String token = logIn(PHONE, "123456");
		StringBuilder empty = new StringBuilder();
		// The loop puts a comma before every id except the first; a cart holding 1 and 4 gives
		// "1":0,"4":0, and an empty cart gives an empty products object.
		server.cart(PHONE).keySet().forEach(id -> empty.append(empty.length() == 0 ? "" : ",").append('"').append(id).append("\":0"));
		post("user/updateProduct", "{\"token\":\"" + token + "\",\"type\":\"2\",\"products\":{" + empty + "}}");
		post("user/updateProduct", "{\"token\":\"" + token + "\",\"type\":\"1\",\"products\":{" + lines + "}}");
	}

	/** Opens the cart tab and waits until its lines and its first poll are in. */
	private static View cartTab(MainActivity main) {
		main.findViewById(R.id.rb_main_wallet).performClick();
		View tab = shownTab(main);
		ListView list = tab.findViewById(R.id.listView);
		// the tab fetches the cart when attached and once more on its first poll
		waitFor(() -> list.getCount() > 0 && ListFragment.reloadCart == 0);
		// idleAwhile lets any work still queued after that reply run before the test touches the
		// rows.
		idleAwhile();
		return tab;
	}

	private static View shownTab(MainActivity main) {
		ViewGroup container = main.findViewById(R.id.fl_main_container);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i).getVisibility() == View.VISIBLE)
				return container.getChildAt(i);
		return null;
	}
}
