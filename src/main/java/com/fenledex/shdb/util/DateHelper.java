package com.fenledex.shdb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：刷新时间
 */
public class DateHelper {

	/** The current local time as yyyy-MM-dd HH:mm. */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}
}
