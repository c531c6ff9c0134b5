/*
 * Opens the payment content handed over in submitReturn. A value starting with http is loaded as
 * an address, anything else is rendered as HTML text, and an empty extra closes the screen at
 * once.
 */
package com.fenledex.shdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenledex.shdb.R;

/**
 * 网页支付：加载支付接口返回的submitReturn（网关地址或HTML表单），返回键关闭
 */
public class WebViewPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_lottery);
		WebView webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		// 不设置WebViewClient，请求会跳转系统浏览器
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps every redirect of the payment
				// flow inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		String submitReturn = getIntent().getStringExtra("submitReturn");
		if (TextUtils.isEmpty(submitReturn)) {
			finish();
		} else if (submitReturn.trim().startsWith("http")) {
			webview.loadUrl(submitReturn.trim());
		} else {
			webview.loadDataWithBaseURL(null, submitReturn, "text/html", "utf-8", null);
		}
	}
}
