package com.fenledex.shdb.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * 功能描述：登录状态与输入格式校验
 */
public class VerificationUtil {
	/** Keys of the login that LoginActivity stores in ConfigUtils. */
	private static final String[] LOGIN_KEYS = { "token", "phone", "userName", "faceImg", "balance",
			"commissionPoints", "experience", "userType" };

	/** A usable login token: non-empty and longer than 20 characters. */
	public static boolean isToken(String token) {
		return token != null && token.length() > 20;
	}

	/** The login has expired: clears the stored login, tells the user and opens LoginActivity. */
	public static void isToken(Activity activity) {
		for (String key : LOGIN_KEYS)
			ConfigUtils.remove(key);
		Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent().setClassName(activity, "com.fenledex.shdb.activity.LoginActivity"));
	}

	/** A mainland mobile number: 11 digits starting with 1, surrounding blanks ignored. */
	public static boolean isPhone(String phone) {
		return phone != null && phone.trim().matches("1\\d{10}");
	}

	/** The login account is the mobile number. */
	public static boolean isAccountNumber(String account) {
		return isPhone(account);
	}

	/** 6 to 20 characters. */
	public static boolean isPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	/** The SMS code: 4 to 6 digits. */
	public static boolean isGainCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}
}
