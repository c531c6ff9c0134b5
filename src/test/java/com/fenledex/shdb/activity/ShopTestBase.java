package com.fenledex.shdb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.ServerTestBase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


/**
 * Base of the shop's tests (issue 8): the helpers they share.
 */
public abstract class ShopTestBase extends ServerTestBase {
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
