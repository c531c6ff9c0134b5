/*
 * Thin cache facade that forwards every call to ConfigUtils, so a key written here is visible
 * there and the reverse.
 */
package com.fenledex.shdb.cache;

import com.fenledex.shdb.util.ConfigUtils;

/**
 * 功能描述：数据缓存，与ConfigUtils共用同一个存储
 */
public class CacheUtils {

	/** The stored value, or "" when missing. */
	public static String get(String key) {
		return ConfigUtils.get(key);
	}

	/** The stored value, or null when missing. */
	public static String getNull(String key) {
		// Checking contains first lets callers tell a missing key from any stored value, which get
		// alone cannot do.
		return ConfigUtils.contains(key) ? ConfigUtils.get(key) : null;
	}

	public static void put(String key, String value) {
		ConfigUtils.put(key, value);
	}

	public static void remove(String key) {
		ConfigUtils.remove(key);
	}
}
