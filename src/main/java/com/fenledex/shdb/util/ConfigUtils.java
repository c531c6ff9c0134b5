/*
 * Stores app settings as strings in one private SharedPreferences file whose name includes
 * BaseApplication.AgencID. Each accessor opens that file through UIUtils.getContext() into the
 * shared static sp on first use, so any method may be called first. Writes go through
 * SharedPreferencesCompat, which applies asynchronously when Editor.apply is found and otherwise
 * commits synchronously. Times are kept as millisecond strings written by putTime and read back by
 * getTime and getTimeDiffDay.
 */
package com.fenledex.shdb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenledex.shdb.global.BaseApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * <pre>
 *	功能描述：本项目的各种配置的文件的基类
 * <pre>
 */
public class ConfigUtils {
	/**
	 * Opened once and reused, so configFileName is read only at that first open. Changing the name
	 * later does not switch files.
	 */
	private static SharedPreferences sp;
	/**
	 * Fixed when ConfigUtils is first initialized, using AgencID as it is at that moment.
	 */
	public static String configFileName = "tourism_config_"+ BaseApplication.AgencID;// 默认配置文件名称

	/**
	 * 存储（String类型)
	 *
	 * @param key
	 * @param value
	 */
	public static void put(String key, String value) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		SharedPreferences.Editor editor = sp.edit().putString(key, value);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 取出（String类型)
	 *
	 * @param key
	 * @return
	 */
	public static String get(String key) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		return sp.getString(key, "");
	}

	/**
	 * 取出（Time类型)
	 *
	 * @param key
	 * @return
	 */
	public static long getTime(String key) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		String time = sp.getString(key, "").trim();
		long time_long = 0;
		if (!TextUtils.isEmpty(time))
			time_long = Long.parseLong(time);
		return time_long;
	}

	/**
	 * 取出距存储时间已过去的天数
	 *
	 * @param key
	 * @return
	 */
	public static float getTimeDiffDay(String key) {
		// If the key is missing, getTime returns 0 and this counts from the epoch. A gap of
		// 129,600,000 ms (36 hours) gives 1.5 days.
		float milliSeconds = System.currentTimeMillis() - getTime(key);
		// The divisor 86,400,000 fits in an int, and the float division keeps fractional days.
		return milliSeconds / (1000 * 60 * 60 * 24);
	}

	/**
	 * 存储当前时间（String类型)
	 *
	 * @param key
	 */
	public static void putTime(String key) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		SharedPreferences.Editor editor = sp.edit().putString(key, Long.toString(System.currentTimeMillis()));
		SharedPreferencesCompat.apply(editor);
	}


	/**
	 * 移除指定的键值对
	 *
	 * @param key
	 */
	public static void remove(String key) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 清空全部的键值对
	 *
	 */
	public static void clear() {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		SharedPreferences.Editor editor = sp.edit();
		// Only this one preferences file is emptied.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 是否有重名key
	 * @param key
	 * @return
	 */
	public static boolean contains(String key) {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		return sp.contains(key);
	}

	/**
	 * 返回所有的键值对
	 *
	 * @return
	 */
	public static Map<String, ?> getAll() {
		if (sp == null)
			sp = UIUtils.getContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		// lazy var
		return sp.getAll();
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 *
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up once, when the nested class is first used. A null value means the runtime's
		 * Editor has no apply method.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		/**
		 * 反射查找apply的方法
		 *
		 * @return
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}

			return null;
		}

		/**
		 * 如果找到则使用apply执行，否则使用commit
		 *
		 * @param editor
		 */
		public static void apply(SharedPreferences.Editor editor) {
			try {
				// If apply is missing or invoking it throws, control falls through to commit,
				// which writes on the calling thread.
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}

}
