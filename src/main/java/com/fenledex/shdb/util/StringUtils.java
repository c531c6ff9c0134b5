package com.fenledex.shdb.util;

/**
 * 功能描述：字符串工具
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
