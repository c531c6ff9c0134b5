/*
 * Checks the chirp screen and its repeating sound using Robolectric's SoundPool shadow and manual
 * looper time. After login, a button on the home tab leads to ChirpsActivity, whose list must
 * match the groups the server says the user leads, row by row. The same check is reused for
 * MyChirpsActivity. Plays are counted by reading the activity's private SoundPool field sp and
 * asking its shadow how often the chirp resource was played. The looper is advanced in fixed steps
 * to see whether the repeat fired.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.ui.view.WhewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import server.Groups;

/**
 * Chirps (job 51): the home tab's chirp entry lists the groups the user leads; the chirp button starts
 * and stops the ripple and the sound that repeats every 5 s; the title icon opens My chirps.
 */
@RunWith(RobolectricTestRunner.class)
public class ChirpsActivityTest extends ServerTestBase {

	@Test
	public void chirpButtonTogglesRippleAndSoundAndListsLedGroups() throws Exception {
		logIn("13800138000", "123456");
		List<Groups.Offer> led = server.groups.ledBy("13800138000");
		MainActivity main = MainActivityTest.start();
		MainActivityTest.shownTab(main).findViewById(R.id.lt_button).performClick();
		ChirpsActivity chirps = Robolectric.buildActivity(ChirpsActivity.class, GroupHallActivityTest.started()).setup().get();
		assertEquals("啾啾", text(chirps, R.id.title_middle));
		checkList(chirps, led);

		chirps.findViewById(R.id.rb_chirps_seek).performClick();
		assertEquals(View.VISIBLE, chirps.findViewById(R.id.rl_chirps).getVisibility());
		WhewView ripple = (WhewView) chirps.findViewById(R.id.wv);
		chirps.findViewById(R.id.iv_chirps).performClick();
		assertTrue(ripple.isStarting());
		assertEquals("正在寻找附近的人…", text(chirps, R.id.tv_chirps));
		// 100 ms lets the first play run; 5000 ms more reaches the first repeat, for 2 plays.
		// After stopping, 5100 ms (more than one period) must pass with no further play.
		idle(100);
		assertEquals(1, plays(chirps));
		idle(5000);
		assertEquals(2, plays(chirps));
		chirps.findViewById(R.id.iv_chirps).performClick();
		assertFalse(ripple.isStarting());
		idle(5100);
		assertEquals(2, plays(chirps));

		chirps.findViewById(R.id.id_imageshoping).performClick();
		Intent started = shadowOf(chirps).getNextStartedActivity();
		assertEquals(MyChirpsActivity.class.getName(), started.getComponent().getClassName());
		MyChirpsActivity my = Robolectric.buildActivity(MyChirpsActivity.class, started).setup().get();
		assertEquals("我的啾啾", text(my, R.id.title_middle));
		checkList(my, led);
	}

	@Test
	public void leavingTheScreenStopsTheChirp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChirpsActivity.class);
		// Opened from a plain intent without logging in, since only the button and the sound are
		// checked here.
		ActivityController<ChirpsActivity> controller = Robolectric.buildActivity(ChirpsActivity.class, intent).setup();
		ChirpsActivity chirps = controller.get();
		chirps.findViewById(R.id.rb_chirps_seek).performClick();
		chirps.findViewById(R.id.iv_chirps).performClick();
		idle(100);
		assertEquals(1, plays(chirps));
		// Pause and stop alone, without destroy, must end both the ripple and the repeating sound.
		controller.pause().stop();
		assertFalse(((WhewView) chirps.findViewById(R.id.wv)).isStarting());
		idle(5100);
		assertEquals(1, plays(chirps));
	}

	private static void checkList(android.app.Activity screen, List<Groups.Offer> led) {
		ListView list = (ListView) screen.findViewById(R.id.lv_chirps);
		// Waits on the adapter's count; each row is then compared with the offer at the same
		// index.
		waitFor(() -> list.getAdapter().getCount() == led.size());
		for (int i = 0; i < led.size(); i++) {
			assertEquals(led.get(i).name, text(row(list, i), R.id.tv_period));
			assertEquals(String.valueOf(led.get(i).price), text(row(list, i), R.id.tv_price));
		}
	}

	/** How often the chirp sound has been played. */
	private static int plays(ChirpsActivity chirps) {
		// getField reads the private field by name, so a rename of sp in ChirpsActivity breaks
		// this helper.
		ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(chirps, "sp"));
		return sound.getResourcePlaybacks(R.raw.jiujiu).size();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
