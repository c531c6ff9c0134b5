/*
 * Logs a seeded user in, opens the group hall and its title icon, and compares the My groups list
 * row by row with the groups server.groups.joinedBy returns for that phone, in the same order.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Groups;

/**
 * My groups (job 50): the hall's title icon opens the groups in which the logged-in user holds shares.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest extends ServerTestBase {

	@Test
	public void hallTitleIconListsMyGroups() throws Exception {
		logIn("13800138000", "123456");
		// The expected rows and their order come from the server, not from fixed values.
		List<Groups.Offer> mine = server.groups.joinedBy("13800138000");
		ListView list = open();
		waitFor(() -> list.getAdapter().getCount() == mine.size());
		for (int i = 0; i < mine.size(); i++) {
			View row = row(list, i);
			assertEquals(mine.get(i).name, text(row, R.id.tv_period));
			assertEquals("¥" + mine.get(i).price, text(row, R.id.tv_price));
			// The count column shows how many shares the logged-in user holds in that offer,
			// counted on the server by the user's display name.
			assertEquals(String.valueOf(mine.get(i).countOf("阿飞")), text(row, R.id.tv_thispart));
		}
	}

	/** Opens the hall as GroupHallActivity's callers do, clicks its title icon and returns My groups' list. */
	private static ListView open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupHallActivity.class);
		GroupHallActivity hall = Robolectric.buildActivity(GroupHallActivity.class, intent).setup().get();
		// The title icon starts CommonActivity with My groups' class name in FRAGMENT_NAME, so the
		// host is built from that intent.
		hall.findViewById(R.id.id_imageshoping).performClick();
		Intent started = started();
		assertEquals(MyGroupActivity.class.getName(), started.getStringExtra(CommonActivity.FRAGMENT_NAME));
		CommonActivity host = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
		assertEquals("我的组团", text(host, R.id.title_middle));
		// The list is returned before it has loaded; the caller waits for its count.
		return (ListView) host.findViewById(R.id.lv_mygroup);
	}
}
