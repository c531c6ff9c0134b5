package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.bean.OneClasifyResult;
import com.fenledex.shdb.global.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StubServer;

/**
 * A round's detail (job 1), its past rounds (job 2), how its lucky number was found (job 3) and the
 * detail opened from a notification (job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class AwardDetailActivityTest extends ServerTestBase {

	@Test
	public void roundFromHomeGridShowsProgressAndBuyersAndGoesIntoTheCart() throws Exception {
		logIn("13900139001", "123456");
		StubServer.Product pr = server.product(7);
		server.buy(server.user("13900139003"), pr, 2);
		int before = server.cart("13900139001").getOrDefault(7, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_HomePage).performClick();
		GridView grid = main.findViewById(R.id.gridView_below);
		waitFor(() -> grid.getCount() == 8);
		layOut();
		int at = 0;
		while (!"7".equals(((OneClasifyResult) grid.getItemAtPosition(at)).getProductId()))
			at++;
		grid.performItemClick(grid.getChildAt(at), at, at);

		CommonActivity host = host();
		ListView buyers = host.findViewById(R.id.id_listrecord);
		waitFor(() -> buyers.getCount() >= 2);
		assertEquals("(第" + pr.period + "期)" + pr.name + pr.title, text(host, R.id.tv_name));
		assertEquals("已参与:" + pr.sold, text(host, R.id.tv_has));
		// newest buy first, every row shown in the scroll view
		assertEquals("幸运星", text(buyers.getAdapter().getView(0, null, buyers), R.id.username));
		assertEquals("2", text(buyers.getAdapter().getView(0, null, buyers), R.id.tv_buycount));
		assertEquals(View.VISIBLE, CommonActivity.rt_linebuy.getVisibility());

		// the picture opens its detail image
		layOut();
		ViewPager pager = host.findViewById(R.id.vp_goods_header);
		pager.getChildAt(0).performClick();
		Intent image = next();
		assertEquals(server.url() + "/img/p7detail.png", image.getStringExtra("imageurl"));

		CommonActivity.rt_linebuy.findViewById(R.id.bt_addshoping).performClick();
		waitFor(() -> server.cart("13900139001").getOrDefault(7, 0) == before + 10);

		// buy now: the popup's count, one more, then the cart list
		CommonActivity.rt_linebuy.findViewById(R.id.bt_buynow).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText count = popup.getContentView().findViewById(R.id.tv_pnum);
		assertEquals("10", count.getText().toString());
		popup.getContentView().findViewById(R.id.ib_add).performClick();
		popup.getContentView().findViewById(R.id.bt_ok).performClick();
		assertEquals(ListFragmentDetails.class.getName(), next().getComponent().getClassName());
		waitFor(() -> server.cart("13900139001").getOrDefault(7, 0) == before + 21);
	}

	/** The hosted screen that was started last. */
	static CommonActivity host() {
		return Robolectric.buildActivity(CommonActivity.class, next()).setup().get();
	}

	static Intent next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(intent != null);
		return intent;
	}

	static void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(Object in, int id) {
		View view = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
