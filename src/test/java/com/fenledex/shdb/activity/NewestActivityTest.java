/*
 * From the home tab's newest entry, checks that the hub opens in CommonActivity with three cards
 * in a fixed order. Each card must start its own screen, which is then built to confirm the intent
 * can create it. Only the sign-in card finishes the hub.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The newest hub (job 52): the home tab's newest entry lists three cards that open the group hall, the
 * sign-in page (closing the hub) and the treasure chests.
 */
@RunWith(RobolectricTestRunner.class)
public class NewestActivityTest extends ServerTestBase {

	@Test
	public void cardsOpenGroupHallSignInAndChests() {
		MainActivity main = MainActivityTest.start();
		MainActivityTest.shownTab(main).findViewById(R.id.lt_newest).performClick();
		Intent started = started();
		// The hub is a screen hosted by CommonActivity, chosen by the class name in FRAGMENT_NAME.
		assertEquals(NewestActivity.class.getName(), started.getStringExtra(CommonActivity.FRAGMENT_NAME));
		CommonActivity hub = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
		assertEquals("最新", text(hub, R.id.title_middle));
		ListView cards = (ListView) hub.findViewById(R.id.roc_listView);
		String[] titles = { "一起拼团", "每日签到", "夺宝箱" };
		// screens[i] is the activity card i must start, in the same order as titles.
		Class<?>[] screens = { GroupHallActivity.class, IntegralActivity.class, IndianaRecordActivity.class };
		assertEquals(titles.length, cards.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], text(row(cards, i), R.id.tv_title_newest));
		// the sign-in card closes the hub, so it is clicked last
		for (int i : new int[] { 0, 2, 1 }) {
			// Position and id are both passed as i.
			cards.performItemClick(row(cards, i), i, i);
			Intent card = shadowOf(hub).getNextStartedActivity();
			assertEquals(screens[i].getName(), card.getComponent().getClassName());
			// asSubclass narrows the Class so buildActivity accepts it; building the screen shows
			// the card's intent is enough to start it.
			assertTrue(screens[i].isInstance(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), card).setup().get()));
			// isFinishing must stay false after cards 0 and 2 and turn true after card 1.
			assertEquals(i == 1, hub.isFinishing());
		}
	}
}
