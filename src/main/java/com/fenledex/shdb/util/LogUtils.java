package com.fenledex.shdb.util;

import android.util.Log;

/**
 * 功能描述：日志输出
 */
public class LogUtils {
	private static final String TAG = "shdb";

	/** Writes msg to the info log. */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
