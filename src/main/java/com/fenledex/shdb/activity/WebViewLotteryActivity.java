/*
 * Fragment that opens a lottery query web page inside a WebView and shows a progress HUD while it
 * sets up. initView shows the HUD, sets the title, and enables JavaScript, file access and zoom.
 * initData starts the page load and then dismisses the HUD. Like the image fragment, it uses the
 * host's title bar and the static pull_refresh_scrollview.
 */
package com.fenledex.shdb.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;

/**
 * 时时彩查询
 */
public class WebViewLotteryActivity extends BaseFragment{

	private WebView webview;
	private CommonActivity.TitleBar titleBar;
	private TextView titleMiddle;

	@Override
	protected int getLayoutId() {
		return R.layout.webview_lottery;
	}

	@Override
	protected void initView() {
		SVProgressHUD.showWithStatus(getActivity(), "正在加载...");
		titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		titleMiddle.setText("时时彩查询");
		 webview = (WebView)findViewById(R.id.webView);
	        WebSettings webSettings = webview.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setBuiltInZoomControls(true);
	}

	
	@Override
	protected void initData() {
		super.initData();
		final PullToRefreshScrollView pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshNullScrollView();
        webview.loadUrl("http://caipiao.163.com/award/cqssc/");
        //如果不设置WebViewClient，请求会跳转系统浏览器  
        webview.setWebViewClient(new WebViewClient(){    
        	  
            @Override    				
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                  view.loadUrl(url); 
                   return true;  
            }    
        });  
        // Both branches dismiss the HUD, so it closes as soon as loading has started, not when the
        // page finishes.
        if ( webview.isShown()) {
        	SVProgressHUD.dismiss(getActivity());
		}else {
			SVProgressHUD.dismiss(getActivity());
		}
	}
	
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
