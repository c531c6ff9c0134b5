/*
 * Fragment base for any FragmentActivity host. Its own mActivity hides the parent's field, and
 * onAttach casts the host without checking.
 */
package com.fenledex.shdb.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * 宿主不一定是BaseActivity的Fragment（ElseUserActivity、GroupHallActivity 的分页）
 */
public abstract class EUFragment extends BaseFragment {

	/** 宿主界面 */
	protected FragmentActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}
}
