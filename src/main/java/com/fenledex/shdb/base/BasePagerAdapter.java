/*
 * Base ViewPager adapter over mList whose pages are their own keys. A subclass's instantiateItem
 * must add a View and return that same View, since isViewFromObject compares by identity and
 * destroyItem removes the object as a view.
 */
package com.fenledex.shdb.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器基类：子类在instantiateItem中把页面加入容器
 */
public class BasePagerAdapter<T> extends PagerAdapter {

	protected List<T> mList;

	public BasePagerAdapter(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
