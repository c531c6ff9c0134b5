package com.fenledex.shdb.util;

import android.view.View;

/**
 * 功能描述：在布局中查找控件
 */
public class ViewFindUtils {

	/** The view with the given id inside parent, or null. */
	public static View find(View parent, int id) {
		return parent.findViewById(id);
	}
}
