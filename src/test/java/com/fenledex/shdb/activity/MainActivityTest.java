/*
 * Checks MainActivity's bottom radio buttons against the views each tab shows, using shownTab to
 * find the single visible child of fl_main_container. Without a login the cart button starts
 * LoginActivity and leaves the home tab checked. With a cart saved on the server, the badge
 * tv_addcar shows its line count and the cart tab opens. Back first shows an exit dialog and only
 * a second press finishes the activity. start and shownTab are package-visible and used by the
 * other screen tests here.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tabs and exit (job 3): the radio buttons show one tab at a time, the cart tab needs a login, the
 * badge counts the stand-in's cart, and Back asks before a second Back leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	@Test
	public void radioButtonsSwitchTabsAndCartAsksToLogIn() {
		MainActivity main = start();
		// The home tab is shown at start, recognised by its banner pager.
		assertNotNull(shownTab(main).findViewById(R.id.vp_goods_header));
		// Each pair is a radio button id and a view id found only in the tab that button shows;
		// the last pair returns to home, so the loop ends where it began.
		int[][] tabs = { { R.id.rb_main_goods, R.id.id_listviewleft }, { R.id.rb_main_lucky, R.id.customlistview },
				{ R.id.rb_main_mine, R.id.gridView_mine }, { R.id.rb_main_HomePage, R.id.vp_goods_header } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			assertNotNull(shownTab(main).findViewById(tab[1]));
		}

		// The wallet button is the cart; with no stored token it opens login instead of switching
		// tabs.
		main.findViewById(R.id.rb_main_wallet).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// rb_main_HomePage is a static field on MainActivity, so this reads the button of the
		// activity most recently set up.
		assertTrue(MainActivity.rb_main_HomePage.isChecked());
		assertNotNull(shownTab(main).findViewById(R.id.vp_goods_header));
	}

	@Test
	public void badgeCountsTheCartAndSecondBackLeaves() throws Exception {
		// Logging in first stores a token, so MainActivity starts with a user and loads the cart
		// count.
		String token = logIn("13800138000", "123456");
		post("user/updateProduct", "{\"token\":\"" + token + "\",\"type\":\"1\",\"products\":{\"3\":10}}");
		MainActivity main = start();
		// tv_addcar is also static; it turns visible once the cart count has loaded.
		waitFor(() -> MainActivity.tv_addcar.getVisibility() == View.VISIBLE);
		// The badge counts cart lines, not shares: the one line here holds 10 shares.
		assertEquals(String.valueOf(server.cart("13800138000").size()), MainActivity.tv_addcar.getText().toString());
		main.findViewById(R.id.rb_main_wallet).performClick();
		assertNotNull(shownTab(main).findViewById(R.id.listView));

		// The first Back shows the dialog and leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialogShows("继续逛逛说不定有新发现！"));
		assertFalse(main.isFinishing());
		// A second Back while the dialog is up finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** MainActivity as WelcomeActivity opens it. */
	static MainActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The one tab shown in fl_main_container. */
	static View shownTab(MainActivity main) {
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fl_main_container);
		View shown = null;
		// Walks every child; the assert inside fails if more than one child is VISIBLE, and null
		// is returned when none is.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(null, shown);
				shown = container.getChildAt(i);
			}
		}
		return shown;
	}
}
