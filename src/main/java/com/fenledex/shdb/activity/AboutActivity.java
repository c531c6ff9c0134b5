/*
 * Shows an "about us" page in a web view whose address comes from the server. initView sets the
 * title bar and the web settings. onActivityCreated then posts the phone type to the help/getNews
 * endpoint, and the callback loads the URL found in the response's aboutUrl field.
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
 * 关于我们界面
 * */
public class AboutActivity extends BaseFragment{

	private CommonActivity.TitleBar titleBar;
	private WebView webview;

	@Override
	protected int getLayoutId() {
		return R.layout.webview_lottery;
	}

	@Override
	protected void initView() {

		titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("关于我们");
		titleBar.titleBack.setVisibility(View.VISIBLE);

		webview = (WebView) findViewById(R.id.webView);
		//WebSetting
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript runs in the loaded page, but access to local files is turned off.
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
		// The callback writes into webview, so webview must already be assigned when the response
		// arrives.
		getHttpData();
	}

	private RequestListener callBack = new RequestListener() {
		private String aboutUrl;

		@Override
		public void onResponse(String response){
			LogUtils.i(response);
			// This is the same endpoint the agreement screen uses; this screen reads only the
			// aboutUrl field.
			aboutUrl = JsonUtils.getFieldValue(response, "aboutUrl");
			webview.loadUrl(aboutUrl);
		}

		// Failures do nothing, so the web view stays blank.
		@Override
		public void onError(Request request, Exception e) {

		}
	};

	private void getHttpData() {

		Map<Object,Object> map = new HashMap<Object, Object>();
		map.put("phoneType",ConfigUtils.get("phoneType"));
		String url = "http://api.app.example/fenledex_snatch/v1/help/getNews";
		HttpHelper.postStringResult(url,map,callBack);
	}
}
