/*
 * Base list adapter over mList that supplies count, item lookup and position as id, leaving
 * getView to subclasses; a null list fails on the first getCount.
 */
package com.fenledex.shdb.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView适配器基类：子类实现getView
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	public BasicAdapter(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
