/*
 * Shows the help centre in a WebView under the shared title bar. Once the activity exists, it
 * posts phoneType to the help endpoint, reads the helpUrl field from the reply and loads it with
 * JavaScript enabled and file access turned off.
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
 * 我的页面 --- 设置 ---- 帮助中心
 */
public class HelperCenterActivity extends BaseFragment {

    private CommonActivity.TitleBar titleBar;
    private WebView  webview;
    private String serverUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.webview_lottery;
    }

    @Override
    protected void initView() {
        titleBar = mActivity.getTitleBar();
        titleBar.titleMiddle.setText("帮助中心");
        titleBar.titleBack.setVisibility(View.VISIBLE);
        webview = (WebView) findViewById(R.id.webView);

        // JavaScript is turned on for the remote help page, local file access is turned off, and
        // pinch zoom is enabled.
        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private RequestListener callBack = new RequestListener() {
        private String helpUrl;

        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            helpUrl = JsonUtils.getFieldValue(response, "helpUrl");
            // The URL from the reply is loaded as it comes. If the request fails, onError does
            // nothing and the WebView stays empty.
            webview.loadUrl(helpUrl);
        }

        @Override
        public void onError(Request request, Exception e) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request waits until the activity is created, after initView has set up the WebView
        // that the callback loads into.
        getHttpData();
    }

    private void getHttpData() {

        Map<Object, Object> map = new HashMap<Object, Object>();
        // phoneType is read from ConfigUtils here and sent as the only parameter.
        map.put("phoneType", ConfigUtils.get("phoneType"));
        HttpHelper.postStringResult("http://api.example/fenledex_snatch/v1/help/getNews", map, callBack);
    }

}
