/*
 * Base list adapter that binds each row through a subclass's convert. getView asks ViewHolder.get
 * for a recycled or newly inflated row, calls convert with the item, and returns that row's view.
 * mDatas is the list the ListView reads, and reloadListView changes it in place.
 */
package com.fenledex.shdb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类在convert中绑定一个条目
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	protected OnAddClickListener addCarListener;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		// A null list becomes an empty one, so getCount never runs on null.
		mDatas = datas != null ? datas : new ArrayList<T>();
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 绑定一个条目的数据
	 */
	public abstract void convert(ViewHolder helper, T item, int position);

	/**
	 * 刷新列表：isClear为true时替换当前数据，false时追加
	 */
	public void reloadListView(List<T> datas, boolean isClear) {
		// Passing the adapter's own list only redraws. Clearing first would empty the source
		// before addAll copied it, losing every row.
		if (datas == mDatas) {
			notifyDataSetChanged();
			return;
		}
		if (isClear)
			mDatas.clear();
		if (datas != null)
			mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<T> getDataList() {
		return mDatas;
	}

	public void setAddCarListener(OnAddClickListener listener) {
		addCarListener = listener;
	}

	/**
	 * 加入购物车的点击回调
	 */
	public interface OnAddClickListener {
		void onClick(int position);
	}
}
