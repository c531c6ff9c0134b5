package com.fenledex.shdb.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.global.BaseApplication;
import com.fenledex.shdb.global.CommonActivity;

/**
 * 界面相关的工具类
 */
public class UIUtils {

	/**
	 * 获取全局上下文
	 */
	public static Context getContext() {
		return BaseApplication.getContext();
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static int getColor(int colorId) {
		return getResources().getColor(colorId);
	}

	/**
	 * dip转换为px
	 */
	public static int dip2px(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在主线程执行
	 */
	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * 从全局上下文启动界面
	 */
	public static void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * 打开界面；BaseFragment页面在CommonActivity中显示
	 */
	public static void startActivity(Class<?> cls) {
		startActivity(cls, new Intent());
	}

	/**
	 * 打开界面并带上intent中的参数；BaseFragment页面在CommonActivity中显示
	 */
	public static void startActivity(Class<?> cls, Intent intent) {
		if (BaseFragment.class.isAssignableFrom(cls)) {
			intent.setClass(getContext(), CommonActivity.class);
			intent.putExtra(CommonActivity.FRAGMENT_NAME, cls.getName());
		} else {
			intent.setClass(getContext(), cls);
		}
		startActivity(intent);
	}
}
