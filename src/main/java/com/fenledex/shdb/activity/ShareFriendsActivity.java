/*
 * Fetches invite-sharing data for the logged-in user and shows it as a web page plus a share
 * panel. initData sends the token and phoneType; the callback stores content, iconImageUrl, title
 * and inviteUrl in fields, loads shareUrl into the WebView and opens the share panel at once. The
 * page can reopen that panel through the JsObject bridge, which reads the same stored fields. This
 * means initView must already have found mWebView before any response arrives.
 */
package com.fenledex.shdb.activity;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ShareFriendsActivity extends BaseFragment {

	private TextView titleMiddle;
	private WebView mWebView;
	/**
	 * Reused for every request and cleared before it is filled, so no keys from an earlier call
	 * remain.
	 */
	private Map<Object, Object> shareMap = new HashMap<Object, Object>();
	private CommonActivity.TitleBar titleBar;
	private String content;
	private String iconImageUrl;
	private String inviteUrl;
	private String shareUrl;
	private String title;
	/**
	 * Branches on error_no: "0" holds the share data, "10017" hands the activity to
	 * VerificationUtil.isToken, and any other value shows error_info.
	 */
	private RequestListener shareCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			System.out.println("分享:" + response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				content = JsonUtils.getFieldValue(data, "content");
				iconImageUrl = JsonUtils.getFieldValue(data, "iconImageUrl");
				inviteUrl = JsonUtils.getFieldValue(data, "inviteUrl");
				JsonUtils.getFieldValue(data, "phoneType");
				shareUrl = JsonUtils.getFieldValue(data, "shareUrl");
				title = JsonUtils.getFieldValue(data, "title");
				// Script must be on both for the loaded page and for the "android" bridge added
				// below.
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new WebViewClient());
				// Only this second client stays in effect; it loads every clicked link inside the
				// same WebView instead of handing it to another app.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				// Appending "" turns a null shareUrl into the text "null" rather than passing
				// null.
				mWebView.loadUrl(shareUrl + "");
				showShare(content, iconImageUrl, title, inviteUrl);
				// Exposes JsObject to the page's script under the name "android".
				mWebView.addJavascriptInterface(new JsObject(), "android");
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
	 * Bridge calls from the page arrive off this Handler's thread, so JsObject posts the share
	 * call through it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share_friends;
	}

	@Override
	protected void initView() {
		titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		titleMiddle.setText("分享好友");
		
		mWebView = (WebView) findViewById(R.id.wv_share);
		
		new CustomRefreshStyle(CommonActivity.pull_refresh_scrollview);
		CustomRefreshStyle.refreshNullScrollView();
	}

	@Override
	protected void initData() {
		super.initData();

		httpShare();
	}

	/**
	 * 功能: 网络请求
	 */
	private void httpShare() {
		// The request is sent only when VerificationUtil.isToken accepts the stored token;
		// otherwise a message is shown and nothing loads.
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			shareMap.clear();
			shareMap.put("token", token);
			shareMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/snatch/v1/user/appInvite", shareMap, shareCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	// 供网页中javascript调用的接口
	private class JsObject {
		/**
		 * Without this annotation the method is not reachable from page script on current Android
		 * versions.
		 */
		@JavascriptInterface
		public void InviteFriendsOnAndroid() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showShare(content, iconImageUrl, title, inviteUrl);
				}
			});

		}
	}

	/**
	 * A new OnekeyShare is built on every call, and ShareSDK.initSDK is repeated each time. Each
	 * argument is joined with "", so a field still null shows as the text "null".
	 */
	private void showShare(String content, String iconImageUrl, String title,
			String inviteUrl) {
		ShareSDK.initSDK(mActivity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("" + title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("" + inviteUrl);
		// text是分享文本
		oks.setText(""+content);
		oks.setImageUrl(iconImageUrl + "");
		oks.setUrl(inviteUrl + "");
		// comment是我对这条分享的评论
		oks.setComment(content + "");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(inviteUrl + "");

		// 启动分享GUI
		oks.show(mActivity);
	}

}
