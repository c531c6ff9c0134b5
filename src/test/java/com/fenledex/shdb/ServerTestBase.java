package com.fenledex.shdb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the tests that talk to the backend stand-in: a freshly seeded StubServer (port 0) for each test class,
 * shdb.server pointing at it, and the app's stored settings emptied before each test. Frames are
 * paused (15 ms apart) and the waits move the clock on only as far as the real time they wait, so that
 * the countdowns keep time.
 */
public abstract class ServerTestBase {

	protected static StubServer server;

	private String online;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(0);
		System.setProperty("shdb.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearSettings() {
		online = System.getProperty("shdb.server");
		ConfigUtils.clear();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
	}

	@After
	public void goBackOnline() {
		System.setProperty("shdb.server", online);
	}

	/** Points the app at a closed port of this machine: its requests then fail as with no network. */
	protected static void goOffline() {
		System.setProperty("shdb.server", "http://127.0.0.1:1");
	}

	/**
	 * Runs the main looper until cond holds (answers arrive from OkHttp's threads); fails after 10 s.
	 */
	protected static void waitFor(BooleanSupplier cond) {
		long last = System.currentTimeMillis(), end = last + 10000;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Gives a request that should not have been sent time to be answered, then idles the main looper. */
	protected static void idleAwhile() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Sells out the product's current round to u, with the given draw delay (0: announced at once), and
	 * returns that round. Buying a fresh round whole makes u its certain winner.
	 */
	protected static StubServer.Round sellOut(StubServer.User u, int productId, long drawDelay) {
		StubServer.Product p = server.product(productId);
		server.setDrawDelay(drawDelay);
		server.buy(u, p, p.price - p.sold);
		server.setDrawDelay(180000);
		List<StubServer.Round> rounds = server.rounds();
		return rounds.get(rounds.size() - 1);
	}

	/** Waits until the app's requests made so far are answered (HttpHelper answers them in order). */
	protected static void settle() {
		boolean[] done = new boolean[1];
		HttpHelper.postString(server.url() + "/v1/none", new HashMap<Object, Object>(), new RequestListener() {
			@Override
			public void onResponse(String response) {
				done[0] = true;
			}

			@Override
			public void onError(Request request, Exception e) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** Runs the main looper's queued work (layout, posted clicks) and moves the clock on by 100 ms. */
	protected static void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger drawn 300 px up the view. */
	protected static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() - 20;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 30; dy <= 300; dy += 30)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	/** The intent the app started last, from its own context or any activity. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Row i of a list as its adapter draws it. */
	protected static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of the TextView id in view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id in activity. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether the dialog shown last (a status, a question) holds text. */
	protected static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && shows(dialog.getWindow().getDecorView(), text);
	}

	/** Posts a JSON object to the stand-in's v1/path, as a client would, and returns the answer. */
	protected static String post(String path, String json) throws IOException {
		Request request = new Request.Builder().url(server.url() + "/v1/" + path)
				.post(RequestBody.create(MediaType.parse("application/json"), json)).build();
		return new OkHttpClient().newCall(request).execute().body().string();
	}

	/** Logs in at the stand-in and stores the token where the app keeps it; returns the token. */
	protected static String logIn(String phone, String password) throws IOException {
		String answer = post("login/login", "{\"userName\":\"" + phone + "\",\"password\":\"" + password + "\"}");
		String token = JsonUtils.getFieldValue(JsonUtils.getFieldValue(answer, "data"), "token");
		ConfigUtils.put("token", token);
		return token;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
