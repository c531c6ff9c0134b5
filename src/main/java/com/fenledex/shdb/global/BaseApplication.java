/*
 * Keeps the application context in a static field for code outside activities, and sets up the
 * image loader once per process before any screen can show an image.
 */
package com.fenledex.shdb.global;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局Application：保存上下文，初始化图片加载框架
 */
public class BaseApplication extends Application {

	/**
	 * 代理商id，本地配置文件名由它组成（ConfigUtils 在类加载时读取）
	 */
	public static String AgencID = "1";

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 获取全局上下文
	 */
	public static Context getContext() {
		// Null until onCreate has run.
		return context;
	}
}
