// Stand-in for the SVProgressHUD library (com.bigkoo.svprogresshud): a small status dialog per Activity.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a status text in a small dialog over the given context. A loading status stays until
 * dismiss; success, info and error statuses close by themselves after a moment.
 */
public class SVProgressHUD {

	/** What the area around the status does; the Cancel kinds close the status on a touch outside. */
	public enum SVProgressHUDMaskType {
		/**
		 * The library also has Clear, Black and Gradient masks and the ClearCancel and BlackCancel
		 * kinds; only these two exist here.
		 */
		None, GradientCancel
	}

	/** How long a success, info or error status stays, in milliseconds. */
	private static final long DISMISS_DELAY = 2000;
	private static final Map<Context, Dialog> huds = new HashMap<Context, Dialog>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Shows a loading status until dismiss; status may be null. */
	public static void showWithStatus(Context context, String status) {
		show(context, status, true, SVProgressHUDMaskType.None);
	}

	public static void showSuccessWithStatus(Context context, String status) {
		show(context, status, false, SVProgressHUDMaskType.None);
	}

	public static void showInfoWithStatus(Context context, String status) {
		show(context, status, false, SVProgressHUDMaskType.None);
	}

	public static void showErrorWithStatus(Context context, String status) {
		show(context, status, false, SVProgressHUDMaskType.None);
	}

	public static void showErrorWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
		show(context, status, false, maskType);
	}

	/** Closes the status shown over context, if any. */
	public static void dismiss(Context context) {
		Dialog hud = huds.remove(context);
		if (hud != null) {
			hud.dismiss();
		}
	}

	public static boolean isShowing(Context context) {
		Dialog hud = huds.get(context);
		return hud != null && hud.isShowing();
	}

	private static void show(final Context context, String status, boolean loading, SVProgressHUDMaskType maskType) {
		dismiss(context);
		final Dialog hud = new Dialog(context);
		hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(40, 30, 40, 30);
		box.setBackgroundColor(0xCC000000);
		// The library shows a success, info or error image for the other kinds; here they show
		// text alone.
		if (loading) {
			box.addView(new ProgressBar(context));
		}
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(status);
		box.addView(text);
		hud.setContentView(box);
		hud.setCanceledOnTouchOutside(maskType == SVProgressHUDMaskType.GradientCancel);
		hud.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (huds.get(context) == hud) {
					huds.remove(context);
				}
			}
		});
		huds.put(context, hud);
		hud.show();
		if (!loading) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hud.dismiss();
				}
			}, DISMISS_DELAY);
		}
	}
}
