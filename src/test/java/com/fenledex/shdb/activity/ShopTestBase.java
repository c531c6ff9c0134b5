package com.fenledex.shdb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.ServerTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StubServer;

/**
 * Base of the shop's tests (issue 8): each class gets a freshly seeded stand-in of its own in place of
 * the shared one, since paying, drawing and claiming change the seed's products and rounds.
 */
public abstract class ShopTestBase extends ServerTestBase {
	private static StubServer shared;

	@BeforeClass
	public static void startOwnServer() {
		shared = server;
		server = StubServer.start(0);
		System.setProperty("shdb.server", server.url());
	}

	@AfterClass
	public static void restoreSharedServer() {
		server.stop();
		server = shared;
		System.setProperty("shdb.server", server.url());
	}

	/** Runs the main looper's queued work (layout, posted clicks) without waiting for answers. */
	static void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The intent the app started last from its own context or any activity. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Row i of a list as its adapter draws it. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
