/*
 * Posts a share for a won item. The user enters a title and text, and processClick checks both and
 * the login token. It then sends them with the intent's spellbuyProductId to UPSHAREINFO, and
 * issueCallBack shows the outcome. BaseActivity's onCreate calls initView before initData, so the
 * views exist by the time the listeners are wired.
 */
package com.fenledex.shdb.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.http.Url;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 晒单：为中奖商品（意图中的 spellbuyProductId）填写标题和感言后发布
 */
public class IssueSingleActivity extends BaseActivity {
	private View back;
	private TextView title_middle;
	private EditText et_issue_title;
	private EditText et_issue_content;
	private Button bt_issue_send;
	/**
	 * Reused for every send and cleared before being filled, so no field from an earlier try is
	 * left behind.
	 */
	private Map<Object, Object> issueMap = new HashMap<Object, Object>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_issue_single;
	}

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("晒单");
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		et_issue_title = (EditText) findViewById(R.id.et_issue_title);
		et_issue_content = (EditText) findViewById(R.id.et_issue_content);
		bt_issue_send = (Button) findViewById(R.id.bt_issue_send);
	}

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		bt_issue_send.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_issue_send:
			String title = et_issue_title.getText().toString().trim();
			String content = et_issue_content.getText().toString().trim();
			// Checks run title, then content, then token, so only the first failure is reported
			// and nothing is sent unless all three pass.
			String token = ConfigUtils.get("token");
			if (TextUtils.isEmpty(title)) {
				showCodeErr("晒单标题不能为空！");
			} else if (TextUtils.isEmpty(content)) {
				showCodeErr("晒单内容不能为空！");
			} else if (VerificationUtil.isToken(token)) {
				HideKeyboard(bt_issue_send);
				issueMap.clear();
				issueMap.put("token", token);
				// A missing extra is sent as 0.
				issueMap.put("spellbuyProductId", getIntent().getIntExtra("spellbuyProductId", 0));
				issueMap.put("shareTitle", title);
				issueMap.put("shareContent", content);
				// Read through CacheUtils, which reads the same store as ConfigUtils.
				issueMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString(Url.UPSHAREINFO, issueMap, issueCallBack);
			} else {
				showCodeErr("请登录后再试");
			}
			break;
		}
	}

	private RequestListener issueCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			// For any error_no other than the two handled codes, the server's error_info is shown
			// and the screen stays open so the user can send again.
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				SVProgressHUD.showSuccessWithStatus(IssueSingleActivity.this, "晒单成功！");
				finish();
			} else if ("10017".equals(error_no)) {
				VerificationUtil.isToken(IssueSingleActivity.this);
			} else {
				showCodeErr(JsonUtils.getFieldValue(response, "error_info"));
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};
}
