/*
 * Checks three refusals on the product screens, each driven through real activities against the
 * stub server. An unknown user id and a search keyword that matches nothing must each show their
 * refusal rather than data. A token made stale by a second login must change nothing on the
 * server, whether the user deletes a cart line or adds a product from its detail page. The cart
 * map is captured before the token goes stale, and the later checks compare against it.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Refusals the product jobs rest on: an unknown user, a keyword that finds nothing, a login that has
 * expired meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest extends ServerTestBase {

	@Test
	public void unknownUserAndKeywordFindingNothingShowTheirRefusal() {
		Intent user = new Intent(RuntimeEnvironment.getApplication(), ElseUserActivity.class);
		user.putExtra("userId", "999");
		Robolectric.buildActivity(ElseUserActivity.class, user).setup();
		// User id 999 is not among the users the stub server holds, so the screen can only show
		// the refusal dialog.
		waitFor(() -> dialogShows("用户不存在"));

		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		search.putExtra("keyword", "不存在的商品");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		// The HUD is still up while the search request runs, so reading the list before it closes
		// could see 0 rows only because the answer has not arrived yet.
		waitFor(() -> !com.bigkoo.svprogresshud.SVProgressHUD.isShowing(result));
		assertEquals(0, ((ListView) result.findViewById(R.id.customlistview)).getCount());
		assertEquals(View.VISIBLE, result.findViewById(R.id.emptyView).getVisibility());
		assertEquals("什么也没搜到哦,出去逛逛吧...", AwardDetailActivityTest.text(result, R.id.id_emptytext));
	}

	@Test
	public void expiredLoginNeitherAddsNorDeletesCartLines() throws Exception {
		String token = logIn("13900139003", "123456");
		// Puts 10 of product 8 into the cart up front, so the cart tab has at least one line whose
		// delete button can be tried.
		post("user/updateProduct", "{\"token\":\"" + token + "\",\"type\":\"1\",\"products\":{\"8\":10}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_wallet).performClick();
		ViewGroup container = main.findViewById(R.id.fl_main_container);
		ListView lines = container.getChildAt(container.getChildCount() - 1).findViewById(R.id.listView);
		// Waits for rows to appear and for the cart fragment's reloadCart to reach 0, so no reload
		// is still pending when the snapshot is taken.
		waitFor(() -> lines.getCount() > 0 && com.fenledex.shdb.ui.fragment.fragment.ListFragment.reloadCart == 0);
		idleAwhile();
		// Snapshot of the server cart while the token is still valid; both later assertions
		// compare against it.
		Map<Integer, Integer> cart = server.cart("13900139003");

		// logged in elsewhere meanwhile: the stored token is no longer valid
		post("login/login", "{\"userName\":\"13900139003\",\"password\":\"123456\"}");
		lines.getChildAt(0).findViewById(R.id.devicelist_del).performClick();
		idleAwhile();
		// The row count must still equal the number of products in the snapshot, so the delete did
		// not remove the line locally either.
		assertEquals(cart.size(), lines.getCount());

		Intent intent = new Intent();
		intent.putExtra("spellbuyProductId", server.product(8).roundId);
		CommonActivity detail = Robolectric.buildActivity(CommonActivity.class,
				AwardDetailActivityTest.hosted(AwardDetailActivity.class, intent)).setup().get();
		waitFor(() -> AwardDetailActivityTest.text(detail, R.id.tv_name).length() > 0);
		// The add-to-cart button lives on CommonActivity's static rt_linebuy view, not inside the
		// detail activity's own view tree.
		CommonActivity.rt_linebuy.findViewById(R.id.bt_addshoping).performClick();
		// The refusal shows up as LoginActivity being queued on the application, which is why the
		// application's next started activity is peeked rather than the detail screen's.
		waitFor(() -> {
			Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
		assertEquals(cart, server.cart("13900139003"));
	}
}
