/*
 * Row cache for list adapters. A new holder inflates the row and stores itself as the view's tag,
 * and later calls with that recycled view read it back from the tag. Child lookups therefore stay
 * cached across reuse.
 */
package com.fenledex.shdb.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：缓存条目布局中的控件
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得条目的ViewHolder，convertView不为空时复用它的
	 *
	 * @param parent 可为null
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// convertView must be a row this class inflated, since its tag is cast back to ViewHolder;
		// layoutId is ignored on reuse.
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 通过id取得条目中的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// findViewById runs once per id per row. An id that isn't found caches null and is
		// searched again on the next call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
