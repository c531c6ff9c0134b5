/*
 * Builds the shared Universal Image Loader display settings once, at class load. All of them
 * except pager_Home start from builder, which sets one placeholder for loading, empty and failed
 * images and caches in memory and on disk. pager_Home sets no placeholder at all.
 */
package com.fenledex.shdb.global;

import android.graphics.Bitmap;

import com.fenledex.shdb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的显示配置
 */
public class ImageLoaderOptions {

	/** 普通列表图片 */
	public static DisplayImageOptions options = builder(R.drawable.ic_def).build();

	/** 轮播图、商品大图 */
	public static DisplayImageOptions pager_options = builder(R.drawable.ic_def)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/** 用户头像 */
	public static DisplayImageOptions headicon_options = builder(R.drawable.head).build();

	/** 圆角商品图片 */
	public static DisplayImageOptions headicon_corneroptions = builder(R.drawable.ic_def)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	/** 圆形头像 */
	public static DisplayImageOptions headicon_corneroptionshead = builder(R.drawable.head)
			.displayer(new CircleBitmapDisplayer()).build();

	/** 欢迎页图片，离线时从磁盘缓存读取 */
	public static DisplayImageOptions pager_Home = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * 带占位图和缓存的通用配置
	 */
	private static DisplayImageOptions.Builder builder(int placeholder) {
		// RGB_565 uses 2 bytes a pixel instead of 4 and drops alpha, so a 1000×1000 image takes
		// about 2 MB rather than 4 MB.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
