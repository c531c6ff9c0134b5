/*
 * Loads the notice list page into a WebView inside a fragment hosted by a CommonActivity, whose
 * title bar it relabels. After the host activity exists, it posts the phone type to the getNews
 * endpoint, reads newsUrl from the JSON reply and loads that address in the same WebView.
 */
package com.fenledex.shdb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

public class NoticeListActivity extends BaseFragment {

    private CommonActivity.TitleBar titleBar;
    private WebView webview;
    private String newsUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.webview_lottery;
    }

    @Override
    protected void initView() {
        titleBar = mActivity.getTitleBar();
        titleBar.titleMiddle.setText("公告列表");
        titleBar.titleBack.setVisibility(View.VISIBLE);
        webview = (WebView) findViewById(R.id.webView);
        WebSettings configurations = webview.getSettings();
        configurations.setJavaScriptEnabled(true);
        configurations.setAllowFileAccess(false);
        configurations.setBuiltInZoomControls(true);
        //内容在webview中显示，而不是在系统默认的浏览器跳转
        webview.setWebViewClient(new WebViewClient() {
            // Returning true for every URL keeps navigation inside this WebView: http and https
            // links are loaded here, and any other scheme is dropped without opening anything.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The news address is fetched on every onActivityCreated, so recreating the fragment
        // requests it again.
        getHttpData();
    }

    private void getHttpData() {
        // Only phoneType is sent, and the reply is read for a newsUrl field.
        Map<Object, Object> map = new HashMap<>();
        map.put("phoneType", ConfigUtils.get("phoneType"));
        HttpHelper.postStringResult("http://api.example/fenledex_snatch/v1/help/getNews", map, callBack);
    }

    private RequestListener callBack = new RequestListener() {
        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
                newsUrl = JsonUtils.getFieldValue(response, "newsUrl");

                // Only http or https addresses are loaded; a missing or other value leaves the
                // WebView without a page.
                if (URLUtil.isNetworkUrl(newsUrl)) {
                    webview.loadUrl(newsUrl);
                }
        }

        @Override
        public void onError(Request request, Exception e) {

        }
    };
}
