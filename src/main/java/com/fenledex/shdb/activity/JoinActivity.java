package com.fenledex.shdb.activity;

import android.view.View;

import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.UIUtils;

/**
 * 网站同盟：普通用户的推广介绍，从这里申请成为推广员
 */
public class JoinActivity extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_join;
	}

	@Override
	protected void initView() {
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("网站同盟");
		titleBar.titleBack.setVisibility(View.VISIBLE);
		findViewById(R.id.bt_join_apply).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		new CustomRefreshStyle(CommonActivity.pull_refresh_scrollview);
		CustomRefreshStyle.refreshNullScrollView();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_join_apply: //申请成为推广员
			UIUtils.startActivity(ApplyAgencyActivity.class);
			break;
		}
	}
}
