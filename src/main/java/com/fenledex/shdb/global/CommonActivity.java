/*
 * Hosts one page chosen at run time: initData reads a class name from the intent, builds that
 * Fragment by reflection and adds it under the title bar inside a pull-to-refresh scroll view.
 * initView publishes the scroll view and the sticky and bottom bars through static fields, so the
 * page can reach them without a reference to the activity. Each new CommonActivity overwrites
 * those fields.
 */
package com.fenledex.shdb.global;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 通用界面：带标题栏，在下拉刷新的ScrollView中显示一个Fragment页面。
 * 页面的类名由 UIUtils.startActivity 放在意图中（FRAGMENT_NAME）。
 */
public class CommonActivity extends BaseActivity {

	/** 意图中携带页面类名的键 */
	public static final String FRAGMENT_NAME = "common_fragment_name";

	/** 以下控件由最近创建的CommonActivity设置，供所显示的页面使用 */
	public static PullToRefreshScrollView pull_refresh_scrollview;
	/** 悬停栏，含 tv_startcommon */
	public static View jingzhi;
	/** 底部购买栏，含 bt_buynow、bt_addshoping */
	public static RelativeLayout rt_linebuy;
	/** 底部前往新一期栏，含 bt_goshoping、lt_goshoping、tv_newsp */
	public static RelativeLayout rt_gonew;

	/**
	 * Filled by initView; getTitleBar returns null before that.
	 */
	private TitleBar titleBar;

	/**
	 * 标题栏：返回（默认隐藏，点击关闭界面）、标题、右侧文字和图标（默认隐藏）
	 */
	public static class TitleBar {
		public TextView titleMiddle;
		public View titleBack;
		public TextView titleRight;
		public ImageView id_imageshoping;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common;
	}

	@Override
	protected void initView() {
		titleBar = new TitleBar();
		titleBar.titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleBar.titleBack = findViewById(R.id.back);
		titleBar.titleRight = (TextView) findViewById(R.id.title_right);
		titleBar.id_imageshoping = (ImageView) findViewById(R.id.id_imageshoping);
		titleBar.titleBack.setOnClickListener(this);

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		jingzhi = findViewById(R.id.jingzhi);
		rt_linebuy = (RelativeLayout) findViewById(R.id.rt_linebuy);
		rt_gonew = (RelativeLayout) findViewById(R.id.rt_gonew);
	}

	@Override
	protected void initData() {
		// A recreated host already has its page back from the fragment manager.
		if (getSupportFragmentManager().findFragmentById(R.id.fl_common_container) != null)
			return;
		Fragment fragment;
		try {
			// The class needs a public no-argument constructor. A missing extra, an unknown class
			// or a class that is not a Fragment all end in the catch below.
			fragment = (Fragment) Class.forName(getIntent().getStringExtra(FRAGMENT_NAME)).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("No page to show: " + getIntent().getStringExtra(FRAGMENT_NAME), e);
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fl_common_container, fragment).commit();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		// Only the back view is handled here; it is the only view this class registers a click
		// listener on.
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public TitleBar getTitleBar() {
		return titleBar;
	}
}
