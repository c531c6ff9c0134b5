/*
 * Robolectric test that shows a MainBaseDialog over a bare Activity and checks both buttons:
 * tv_exit only dismisses the dialog, while tv_cancel dismisses it and finishes the activity.
 */
package com.fenledex.shdb.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenledex.shdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The exit question shown on Back: "继续逛逛" stays, "去意已决" closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBaseDialogTest {

	@Test
	public void stayKeepsScreenLeaveFinishesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainBaseDialog dialog = new MainBaseDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.tv_exit).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// The same dialog shows again after dismissal. The leave button goes last because the
		// activity stays finishing once it ends.
		dialog.show();
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}
