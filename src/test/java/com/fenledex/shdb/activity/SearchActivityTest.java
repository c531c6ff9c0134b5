/*
 * Drives search from the hot-keyword screen to the results list and into the cart, for a user
 * logged in with the stub server. The hot keywords must be six distinct product names. The clear
 * icon shows only while the field holds text. A typed keyword and a tapped hot keyword each open
 * SearchResultActivity with the keyword as an extra.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Search (job 4): hot keywords, a typed or tapped keyword, the results and their cart icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTestBase {

	@Test
	public void hotKeywordsAndTypedKeywordFindProductsThatGoIntoTheCart() throws Exception {
		logIn("13900139001", "123456");
		// Cart quantity of product 4 before the test, 0 if it is absent, so the later check is +10
		// relative to it and does not depend on earlier runs.
		int before = server.cart("13900139001").getOrDefault(4, 0);
		SearchActivity search = start();
		GridView hot = search.findViewById(R.id.lt_addtext);
		waitFor(() -> hot.getCount() == 6);
		Set<String> names = new HashSet<String>();
		for (int id = 1; id <= 8; id++)
			names.add(server.product(id).name);
		// Each hot keyword must be one of the names of products 1 to 8. Removing it from the set
		// also makes a repeated keyword fail on its second occurrence.
		for (int i = 0; i < hot.getCount(); i++)
			assertTrue(names.remove((String) hot.getItemAtPosition(i)));

		// the clear icon shows only while there is text
		EditText keyword = search.findViewById(R.id.et_search);
		View clear = search.findViewById(R.id.iv_delete);
		assertEquals(View.GONE, clear.getVisibility());
		keyword.setText("电脑");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", keyword.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		keyword.setText("电脑");
		search.findViewById(R.id.tv_search).performClick();
		// Searching closes SearchActivity and hands the keyword on to the results screen.
		assertTrue(search.isFinishing());
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				AwardDetailActivityTest.next()).setup().get();
		ListView list = result.findViewById(R.id.customlistview);
		waitFor(() -> list.getCount() == 2);
		// Two products match, product 5 listed before product 4.
		assertEquals(server.product(5).name, AwardDetailActivityTest.text(list.getAdapter().getView(0, null, list), R.id.tv_name));
		assertEquals(server.product(4).name, AwardDetailActivityTest.text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_add).performClick();
		// The add icon on product 4's row adds 10 to the cart, so the wait is for before + 10.
		waitFor(() -> server.cart("13900139001").getOrDefault(4, 0) == before + 10);

		// a tapped hot keyword
		SearchActivity again = start();
		GridView hot2 = again.findViewById(R.id.lt_addtext);
		waitFor(() -> hot2.getCount() == 6);
		// Clicks the first hot keyword. The started intent must carry that same text as its
		// "keyword" extra, and searching for it gives one result.
		hot2.performItemClick(null, 0, 0);
		Intent tapped = AwardDetailActivityTest.next();
		assertEquals(hot2.getItemAtPosition(0), tapped.getStringExtra("keyword"));
		ListView list2 = Robolectric.buildActivity(SearchResultActivity.class, tapped).setup().get().findViewById(R.id.customlistview);
		waitFor(() -> list2.getCount() == 1);
	}

	/** SearchActivity as the home tab's search bar opens it. */
	private static SearchActivity start() {
		return Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
	}
}
