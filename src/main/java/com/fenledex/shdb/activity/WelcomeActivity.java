/*
 * Splash screen that shows a welcome image and opens MainActivity after a fixed delay. initData
 * fires two independent requests, one for system constants that carry the welcome image URL and
 * one for the latest Android version, and then schedules the handler. The switch to MainActivity
 * happens after 3 seconds whether or not either reply has arrived. When a request fails, its
 * callback falls back to the image URL cached by an earlier successful run.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * One parameter map, holding only phoneType, is sent with both requests.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	/**
	 * Shared by both callbacks, so it holds whichever reply was parsed last.
	 */
	private String error_no;
	private String data;
	private ImageView imageView;
	private String indexImageUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_business_welcome;
	}

	@Override
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.iv_welcome);
	}

	@Override
	protected void initData() {
		map.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://a.lucky.example/snatch/v1/help/getSystemConstant", map, callBack);
		HttpHelper.postString("http://a.lucky.example/snatch/v1/help/getVersion", map, verCallBack);
		// 启动handler
		handler.sendEmptyMessageDelayed(0, 3000L);
	}

	private Handler handler = new Handler() {
		private Intent intent;

		@Override
		public void handleMessage(Message msg) {
			// Finishing right after starting MainActivity removes the splash from the back stack.
			intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		};
	};
	private RequestListener verCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				// 成功
				String data = JsonUtils.getFieldValue(response, "data");
				String androidVersion = JsonUtils.getFieldValue(data, "android");
				String androidUrl = JsonUtils.getFieldValue(data, "androidUrl");
				// Saved through ConfigUtils so other screens can read them; nothing here compares
				// versions.
				ConfigUtils.put("androidVersion", androidVersion);
				ConfigUtils.put("androidUrl", androidUrl);

			}
		}

		@Override
		public void onError(Request request, Exception e) {
			// A failed version request also shows the cached welcome image, so it appears
			// whichever request fails.
			indexImageUrl = CacheUtils.get("indexImageUrl");
			if (!TextUtils.isEmpty(indexImageUrl)) {
				ImageLoader.getInstance().displayImage(indexImageUrl, imageView, ImageLoaderOptions.pager_Home);
			}
		}
	};
	private RequestListener callBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				// 成功
				data = JsonUtils.getFieldValue(response, "data");
				indexImageUrl = JsonUtils.getFieldValue(data, "indexImageUrl");
				// Cached so a later launch can still show this image when the request fails.
				CacheUtils.put("indexImageUrl", indexImageUrl);
				ImageLoader.getInstance().displayImage(indexImageUrl, imageView, ImageLoaderOptions.pager_Home);
			} 
		}

		@Override
		public void onError(Request request, Exception e) {
			indexImageUrl = CacheUtils.get("indexImageUrl");
			if (!TextUtils.isEmpty(indexImageUrl)) {
				ImageLoader.getInstance().displayImage(indexImageUrl, imageView, ImageLoaderOptions.pager_Home);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the Activity's own key handling, so the back
		// key does not close the splash before the handler fires.
		return false;
	}
}
