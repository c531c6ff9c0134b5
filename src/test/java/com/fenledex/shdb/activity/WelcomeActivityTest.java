/*
 * Checks the launch screen against the test server. Once the welcome image and version arrive,
 * they are cached in CacheUtils and ConfigUtils, nothing starts until three seconds of main-looper
 * time pass, and then MainActivity opens. The first test raises the server's version so that
 * MainActivity shows an update dialog, whose button opens androidUrl in a VIEW intent. The second
 * points the app at an unreachable server and still expects the cached image and the hand-off,
 * with no version stored. Both restore the changed setting in finally because later tests share
 * it.
 */
package com.fenledex.shdb.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.util.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Launch (job 1) and the update prompt (job 2): the welcome screen caches the stand-in's image and
 * version and opens MainActivity after 3 s, which offers the new version's androidUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ServerTestBase {

	@Test
	public void cachesImageAndVersionThenMainOffersTheUpdate() {
		server.setVersion("2.0");
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			ImageView image = (ImageView) welcome.findViewById(R.id.iv_welcome);
			waitFor(() -> image.getDrawable() != null && "2.0".equals(ConfigUtils.get("androidVersion")));
			assertEquals(server.url() + "/img/welcome.png", CacheUtils.get("indexImageUrl"));
			// Before the three-second delay has passed, the welcome screen has started nothing.
			assertNull(shadowOf(welcome).getNextStartedActivity());

			MainActivity main = Robolectric.buildActivity(MainActivity.class, openedAfterThreeSeconds(welcome)).setup().get();
			assertTrue(dialogShows("发现新版本2.0"));
			String androidUrl = ConfigUtils.get("androidUrl");
			assertTrue(androidUrl.startsWith(server.url()));
			// The dialog's tv_exit button is the one that launches the download intent.
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(androidUrl, download.getDataString());
		} finally {
			server.setVersion("1.0");
		}
	}

	@Test
	public void unreachableServerShowsCachedImageAndStillOpensMain() {
		// The image URL is cached beforehand and points at the running server, so the image can
		// still load while the API is unreachable.
		CacheUtils.put("indexImageUrl", server.url() + "/img/welcome.png");
		// The shdb.server property chooses the backend address, and its previous value is put back
		// in finally.
		String stand_in = System.getProperty("shdb.server");
		System.setProperty("shdb.server", "http://127.0.0.1:1");
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			ImageView image = (ImageView) welcome.findViewById(R.id.iv_welcome);
			waitFor(() -> image.getDrawable() != null);
			assertEquals(MainActivity.class.getName(), openedAfterThreeSeconds(welcome).getComponent().getClassName());
			// Nothing was fetched, so no version was stored.
			assertEquals("", ConfigUtils.get("androidVersion"));
		} finally {
			System.setProperty("shdb.server", stand_in);
		}
	}

	private static Intent openedAfterThreeSeconds(WelcomeActivity welcome) {
		// idleFor moves the main looper's clock forward three seconds, which runs the delayed
		// start and finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
