/*
 * Template for the app's fragments. onCreateView builds the root through loadView, then runs
 * initView and initData before returning it, and clicks go to processClick. findViewById searches
 * that root, so it only works after onCreateView has set it. onAttach keeps the host in mActivity
 * only when it is a BaseActivity.
 */
package com.fenledex.shdb.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bigkoo.svprogresshud.SVProgressHUD;

/**
 * Fragment基类：loadView 得到根布局后依次调用 initView、initData，点击交给 processClick
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/** 宿主界面（MainActivity、CommonActivity），不是BaseActivity时为null */
	protected BaseActivity mActivity;
	private View root;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host leaves mActivity null, so subclasses must check it before use.
		if (activity instanceof BaseActivity)
			mActivity = (BaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = loadView();
		initView();
		initData();
		return root;
	}

	/**
	 * 加载根布局
	 */
	public View loadView() {
		// Inflated with no parent, so the layout params set on the root element are dropped and
		// the container's defaults apply.
		return View.inflate(getActivity(), getLayoutId(), null);
	}

	/**
	 * 获取布局id
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}

	/**
	 * 处理点击事件
	 */
	protected void processClick(View v) {
	}

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	/**
	 * 在根布局中查找控件
	 */
	protected View findViewById(int id) {
		return root.findViewById(id);
	}

	/**
	 * 显示错误提示
	 */
	protected void showCodeErr(String str) {
		SVProgressHUD.showErrorWithStatus(getActivity(), str, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}

	/**
	 * 隐藏软键盘
	 */
	protected void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 弹出软键盘
	 */
	protected void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
}
