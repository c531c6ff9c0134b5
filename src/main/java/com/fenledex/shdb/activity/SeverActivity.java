/*
 * Service-agreement screen shown as a fragment inside CommonActivity: it sets the host's title
 * bar, configures a WebView, asks the server for the page address once the host activity is
 * created, and loads the returned serverUrl into the WebView.
 */
package com.fenledex.shdb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 服务协议
 * 
 */
public class SeverActivity extends BaseFragment {

	private WebView webview;
	private String serverUrl;
	private CommonActivity.TitleBar titleBar;

	// 绑定布局
	@Override
	protected int getLayoutId() {
		return R.layout.webview_lottery;
	}

	// 寻找相应的控件
	@Override
	protected void initView() {
		titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("服务协议");
		titleBar.titleBack.setVisibility(View.VISIBLE);
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		// Scripts run in the loaded page, while local file access is off and zoom controls are on.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One request per activity creation; the reply loads into the webview set up in initView.
		getHttpData();
	}

	// 发起网络请求
	private void getHttpData() {
		Map<Object, Object> map = new HashMap<>();
		map.put("phoneType", ConfigUtils.get("phoneType"));
		HttpHelper.postStringResult(
				"http://api.lottery.example/snatch/v1/help/getNews", map, callBack);

	}

	// 网络请求回调
	private RequestListener callBack = new RequestListener() {

		@Override
		public void onError(Request request, Exception e) {

		}

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			// serverUrl sits at the top level of the reply and is loaded as is.
			serverUrl = JsonUtils.getFieldValue(response, "serverUrl");
			webview.loadUrl(serverUrl);
		}
	};

}
