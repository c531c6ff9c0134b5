/*
 * Shows the intent's full-size share images one per page on a black full-screen ViewPager, and
 * tapping any image closes the screen. A missing list becomes an empty one, so the pager just has
 * no pages.
 */
package com.fenledex.shdb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.base.BasePagerAdapter;
import com.fenledex.shdb.global.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒单大图浏览：意图中的 shareImagesBig 逐页显示，点击图片关闭
 */
public class ViewPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> images = getIntent().getStringArrayListExtra("shareImagesBig");
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new BasePagerAdapter<String>(images != null ? images : new ArrayList<String>()) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ViewPagerActivity.this);
				// Each page is a new ImageView that ImageLoader fills asynchronously. The view
				// itself is returned, so BasePagerAdapter.isViewFromObject matches it and
				// destroyItem removes it when the pager drops the page.
				ImageLoader.getInstance().displayImage(mList.get(position), imageView, ImageLoaderOptions.options);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}
		});
		setContentView(viewPager);
	}
}
