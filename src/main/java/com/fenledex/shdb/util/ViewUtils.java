package com.fenledex.shdb.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 功能描述：控件工具
 */
public class ViewUtils {

	/** Gives every non-null view the same click listener. */
	public static void setOnClickListeners(View.OnClickListener l, View... views) {
		for (View v : views) {
			if (v != null)
				v.setOnClickListener(l);
		}
	}

	/** Detaches v from its parent, if it has one. */
	public static void removeSelfFromParent(View v) {
		if (v == null)
			return;
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(v);
	}
}
