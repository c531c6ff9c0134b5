package com.fenledex.shdb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：请求签名用的时间戳
 */
public class TimeUtil {

	/** The current time in epoch milliseconds, as text. */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** The current local time as yyyyMMddHHmmssSSS. */
	public static String getTimeDetails() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
