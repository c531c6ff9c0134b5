package com.fenledex.shdb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenledex.shdb.cache.CacheUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：本机与应用信息
 */
public class TelManagerUtils {

	/** The app's versionName, or "" when it has none. */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The device facts posted to help/getTest: device_token, phoneType, model, osVersion, version. */
	public static Map<Object, Object> getTel(Context context) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("device_token", ConfigUtils.get("device_token"));
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("model", Build.MODEL);
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("version", getVersion(context));
		return map;
	}
}
