/*
 * Verifies how a fragment screen is opened. UIUtils.startActivity, given the fragment class
 * AgreementActivity, starts CommonActivity, which places the fragment in fl_common_container and
 * keeps the caller's extras. The page's view ends up nested in the static pull_refresh_scrollview,
 * and a title bar's back button finishes the host. The host is rebuilt from the intent recorded on
 * the application, because Robolectric does not launch recorded starts.
 */
package com.fenledex.shdb.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AgreementActivity;
import com.fenledex.shdb.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A BaseFragment screen opened through UIUtils lands inside CommonActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

	@Test
	public void fragmentScreenOpensInsideCommonActivityWithExtrasAndTitleBar() {
		Intent intent = new Intent();
		// The value 42 has no meaning of its own; it only proves that the extra travels into the
		// host's intent.
		intent.putExtra("productId", 42);
		UIUtils.startActivity(AgreementActivity.class, intent);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CommonActivity host = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

		Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.fl_common_container);
		assertTrue(page instanceof AgreementActivity);
		// The fragment's activity is the host, so its intent carrying the extra shows UIUtils
		// copied the extras into the start.
		assertEquals(42, page.getActivity().getIntent().getIntExtra("productId", 0));
		// The page's own view sits in the host's pull-to-refresh scroll view.
		View webView = host.findViewById(R.id.webView);
		assertTrue(isInside(webView, CommonActivity.pull_refresh_scrollview));

		assertEquals("用户协议", ((TextView) host.findViewById(R.id.title_middle)).getText().toString());
		View back = host.findViewById(R.id.back);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(host.isFinishing());
	}

	private static boolean isInside(View view, View ancestor) {
		// The loop climbs parents until it reaches one that is not a View, which is the top of the
		// hierarchy.
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor)
				return true;
		}
		return false;
	}
}
