/*
 * Fragment, hosted by CommonActivity, that edits the user's nickname. initView borrows the host's
 * static scroll view and title bar and turns the right title button into a save button. onStart
 * shows the stored name as a hint. Saving compares the text with the snapshot taken in initData.
 * On a change it posts the new name with token and phoneType. A success reply clears the field and
 * finishes the host.
 */
package com.fenledex.shdb.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ModificationNameActivity extends BaseFragment {

	private TextView rightSave;
	private EditText et_modification_name;

	private String modificationName;

	private PullToRefreshScrollView pull_refresh_scrollview;
	private Map<Object, Object> userMap = new HashMap<Object, Object>();

	@Override
	protected int getLayoutId() {
		return R.layout.modification_name_activity;
	}

	@Override
	protected void initView() {
		pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
		new CustomRefreshStyle(pull_refresh_scrollview);
		// Applies the shared refresh styling to the borrowed scroll view.
		CustomRefreshStyle.refreshNullScrollView();
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("修改昵称");
		rightSave = titleBar.titleRight;
		rightSave.setVisibility(View.VISIBLE);
		rightSave.setText("保存");
		et_modification_name = (EditText) findViewById(R.id.et_modification_name);
		et_modification_name.setSelection(et_modification_name.length());
		rightSave.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshed on every start, so a name saved elsewhere shows up. The concatenation turns
		// the value into a String for setHint.
		et_modification_name.setHint(ConfigUtils.get("userName") + "");
	}

	@Override
	protected void initData() {
		super.initData();
		// Baseline for the unchanged-name check in processClick. If the field is empty here and
		// still empty on save, "" equals "" and the unchanged message is shown.
		modificationName = et_modification_name.getText().toString().trim();
		if (!TextUtils.isEmpty(modificationName)) {
			et_modification_name.setSelection(modificationName.length());
		}
		ShowKeyboard(et_modification_name);

	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.title_right:
			String modificationName = et_modification_name.getText().toString().trim();
			if (this.modificationName.equals(modificationName)) {
				showCodeErr("昵称未修改！");
			} else {
				updataUserName(modificationName);
				HideKeyboard(rightSave);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * error_no "0" clears the field and finishes the host activity. "10017" hands the activity to
	 * VerificationUtil.isToken. Any other code shows the server's error_info.
	 */
	private RequestListener perfectCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {

			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(mActivity,"保存成功！");
				et_modification_name.setText("");
				mActivity.finish();
			} else if (error_no.equals("10017")) {

				VerificationUtil.isToken(mActivity);

			} else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			
			}

		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};
	/**
	 * Does nothing, not even a message, when the stored token fails VerificationUtil.isToken.
	 */
	private void updataUserName(String modificationName) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			userMap.clear();
			userMap.put("token", token);
			userMap.put("userName", modificationName);
			userMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://a.shop.example/fenledex_snatch/v1/user/updateUser", userMap, perfectCallBack);
		}

	}

}
