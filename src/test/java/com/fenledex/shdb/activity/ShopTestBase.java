package com.fenledex.shdb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenledex.shdb.ServerTestBase;

import org.robolectric.RuntimeEnvironment;

/**
 * Base of the shop's tests (issue 8): the helpers they share.
 */
public abstract class ShopTestBase extends ServerTestBase {
	/** The intent the app started last from its own context or any activity. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Row i of a list as its adapter draws it. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i, null, list);
	}
}
