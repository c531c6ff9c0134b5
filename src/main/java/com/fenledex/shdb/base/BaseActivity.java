/*
 * Template for the app's activities. onCreate registers the activity, sets the layout from
 * getLayoutId, then runs initView and initData in that order. Clicks on views that use this
 * activity as listener go to processClick. A static list tracks live activities so exitApp can
 * finish them all, and onDestroy removes each one. Shared helpers show error popups and show or
 * hide the soft keyboard.
 */
package com.fenledex.shdb.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.global.CommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：setContentView(getLayoutId()) 后依次调用 initView、initData，点击交给 processClick
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 存活的界面，退出程序时全部关闭 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		// initView runs after setContentView so findViewById can reach the layout's views, and
		// before initData, which wires listeners onto them.
		setContentView(getLayoutId());
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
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
	protected abstract void initData();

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
	 * 标题栏，只有CommonActivity有
	 */
	public CommonActivity.TitleBar getTitleBar() {
		return null;
	}

	/**
	 * 显示错误提示
	 */
	protected void showCodeErr(String str) {
		SVProgressHUD.showErrorWithStatus(this, str, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}

	/**
	 * 验证码格式错误
	 */
	protected void showCodeErr() {
		showCodeErr("请输入正确的验证码");
	}

	/**
	 * 手机号格式错误
	 */
	protected void showPhoneErr() {
		showCodeErr("请输入正确的手机号码");
	}

	/**
	 * 密码格式错误
	 */
	protected void showPasswordErr() {
		showCodeErr("密码长度为6-20位");
	}

	/**
	 * 隐藏软键盘
	 */
	protected void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 弹出软键盘
	 */
	protected void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	protected void exitApp() {
		// Iterates over a copy, since a finished activity's onDestroy removes it from activities
		// and may do so while the loop is running.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
