/*
 * Runs the tabbed home screen, where a RadioGroup picks one of five fragments from
 * MainPagerAdapter and shows it in the FrameLayout container. On setup it stores the phone type,
 * shows the first tab, may post device info and offer an update dialog, and handles
 * push-notification extras. It also fetches the cart count for the tv_addcar badge. The static
 * buttons and badge let other code switch tabs or change the badge directly. Every request sends
 * the stored token and phoneType. Back needs two presses within two seconds to exit.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.MainPagerAdapter;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.fragment.fragment.ListFragment;
import com.fenledex.shdb.ui.view.MainBaseDialog;
import com.fenledex.shdb.ui.view.MessageBaseDialog;
import com.fenledex.shdb.ui.view.UpdataApkBaseDialog;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.TelManagerUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 主页界面
 */
public class MainActivity extends BaseActivity {

	private FrameLayout content;
	private RadioGroup main_radio;
	public static RadioButton rb_main_HomePage;
	public static RadioButton rb_main_goods;
	public static RadioButton rb_main_lucky;
	public static RadioButton rb_main_wallet;
	public static RadioButton rb_main_mine;
	public static TextView tv_addcar;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Current tab position, 0 to 4. Both the radio listener and initData read it.
	 */
	private int index = 0;
	private long delayMillis = 1000;
	private ICallBack callBack;
	private String mActivity;
	private PushAgent mPushAgent;
	private String token;
	private MainPagerAdapter mMainPagerdapter;
	private boolean isNewIntent;
	private int carNumber;
	private String totalCount;
	/**
	 * Reused for every cart request and cleared first, so no keys are left over from a previous
	 * call.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	/**
	 * Handles the cart reply. On error_no "0" it reads data.totalCount. If that field is absent,
	 * carNumber keeps its previous value. Any other error_no hides the badge.
	 */
	private RequestListener requeListener = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				String data = JsonUtils.getFieldValue(response, "data");
				totalCount = JsonUtils.getFieldValue(data, "totalCount");
				if (totalCount != null) {
					carNumber = Integer.parseInt(totalCount);
				}
				setCar(carNumber);

			} else {
				tv_addcar.setVisibility(View.GONE);
			}
		}

		// The int only decides whether the badge is shown; the text shown is the raw totalCount
		// string. Example: "3" shows a badge reading 3, and "0" hides it.
		private void setCar(int carNumber2) {
			if (carNumber2 > 0) {
				tv_addcar.setVisibility(View.VISIBLE);
				tv_addcar.setText(totalCount);
			} else {
				tv_addcar.setVisibility(View.GONE);

			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * A deferred action that doSth runs once setCallBack has stored it.
	 */
	public interface ICallBack {
		void postExec();
	}

	@Override
	public void initView() {
		main_radio = (RadioGroup) findViewById(R.id.rg_main_radio);
		content = (FrameLayout) findViewById(R.id.fl_main_container);
		rb_main_HomePage = (RadioButton) findViewById(R.id.rb_main_HomePage);
		rb_main_mine = (RadioButton) findViewById(R.id.rb_main_mine);
		rb_main_goods = (RadioButton) findViewById(R.id.rb_main_goods);
		rb_main_wallet = (RadioButton) findViewById(R.id.rb_main_wallet);
		rb_main_mine = (RadioButton) findViewById(R.id.rb_main_mine);
		rb_main_lucky = (RadioButton) findViewById(R.id.rb_main_lucky);
		mMainPagerdapter = new MainPagerAdapter(getSupportFragmentManager());
		// Written before any request, because every request reads phoneType back from CacheUtils.
		CacheUtils.put("phoneType", "2");
		// Shows the tab for the initial index before the listener is attached. Checking a button
		// in initData then fires the listener and switches to the same tab again.
		switchFragment(index);
		radioCheckedChange();
		tv_addcar = (TextView) findViewById(R.id.tv_addcar);
	}

	@Override
	protected void initData() {
		if (index == 0) {
			rb_main_HomePage.setChecked(true);
		} else if (index == 1) {
			rb_main_goods.setChecked(true);
		}

		// An exception from any of these three calls is swallowed, so the cart fetch below still
		// runs.
		try {

			getTest();
			getUpdataApk();
			printKeyValue();// 跳转的消息界面
		} catch (Exception e) {

		}
		ghttpData();

	}

	/**
	 * Public, so other screens can refresh the badge. The reply goes to requeListener.
	 */
	public void ghttpData() {
		token = ConfigUtils.get("token");
		map.clear();
		map.put("token", token);
		map.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://a.shop.example/fenledex_snatch/v1/user/getMycart", map, requeListener);

	}

	/**
	 * Offers the update dialog only when a server version is stored and differs from the installed
	 * one. The check is plain string inequality, so "1.3" against "1.2" triggers it in either
	 * direction.
	 */
	private void getUpdataApk() {
		String version = TelManagerUtils.getVersion(this);
		String androidVersion = ConfigUtils.get("androidVersion");
		if (!TextUtils.isEmpty(androidVersion)) {

			if (!version.equals(androidVersion)) {
				UpdataApkBaseDialog apkBaseDialog = new UpdataApkBaseDialog(this);
				apkBaseDialog.show();
			}

		}
	}

	/**
	 * setIntent makes getIntent in printKeyValue see the new extras. The flag defers that handling
	 * to onResume.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNewIntent = true;
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isNewIntent) {
				printKeyValue();// 跳转的消息界面
				isNewIntent = false;
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * Maps each button to tab index 0 to 4. The wallet tab needs a valid token. Without one, it
	 * opens LoginActivity and moves the selection back to the home button. With one, it sets
	 * ListFragment.reloadCart to 1 before showing tab 3.
	 */
	private void radioCheckedChange() {
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Local to this listener and separate from the activity's token field.
			private String token;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_main_HomePage:
					index = 0;
					break;
				case R.id.rb_main_goods:
					index = 1;
					break;
				case R.id.rb_main_lucky:
					index = 2;
					break;
				case R.id.rb_main_wallet:
					token = ConfigUtils.get("token");
					if (!VerificationUtil.isToken(token)) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						UIUtils.startActivity(intent);
						rb_main_wallet.setChecked(false);
						rb_main_HomePage.setChecked(true);
					} else {
						index = 3;
						ListFragment.reloadCart = 1;
					}
					break;
				case R.id.rb_main_mine:
					index = 4;
					break;
				default:
					break;
				}
				switchFragment(index);
			}
		});
	}

	
	/**
	 * Follows the PagerAdapter call order of instantiateItem, setPrimaryItem and finishUpdate
	 * without a ViewPager, using content as the container.
	 */
	public void switchFragment(int index) {
		BaseFragment fragment = (BaseFragment) mMainPagerdapter.instantiateItem(content, index);
		getSupportFragmentManager();
		mMainPagerdapter.setPrimaryItem(null, index, fragment);
		mMainPagerdapter.finishUpdate(null);
	}

	/**
	 * Every result goes to the fragment at position 4, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment item = mMainPagerdapter.getItem(4);
		item.onActivityResult(requestCode, resultCode, data);
	}

	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * setCallBack must have been called first.
	 */
	public void doSth() {

		callBack.postExec();

	}

	/**
	 * "mactivity" is a one-shot flag in ConfigUtils. It is removed before use, so later starts
	 * don't repeat it. Checking the wallet button goes through the same token check as a user tap.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String mActivity = ConfigUtils.get("mactivity");
		LogUtils.i("----" + mActivity);
		if ("mactivity".equals(mActivity)) {
			ConfigUtils.remove("mactivity");
			setCallBack(new ICallBack() {

				@Override
				public void postExec() {
					MainActivity.rb_main_wallet.setChecked(true);

				}
			});
			doSth();

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Posts the device map from TelManagerUtils only when the stored device_token is longer than
	 * 40 characters. The reply is ignored.
	 */
	protected void getTest() {
		String device_token = ConfigUtils.get("device_token");
		if (device_token.length() > 40) {
			Map<Object, Object> tel = TelManagerUtils.getTel(this);
			HttpHelper.postString("http://a.shop.example/fenledex_snatch/v1/help/getTest", tel, new RequestListener() {

				@Override
				public void onResponse(String response) {
				}

				@Override
				public void onError(Request request, Exception e) {
				}
			});
		}
	}

	/**
	 * Time of the last back press that showed the dialog. It starts at 0, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	Handler handler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, so holding the key doesn't repeat it. Returning
		// false skips the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序
	 */
	public void exit() {

		// Example: a press at 10000 ms shows the dialog and records 10000. A press at 11500 ms is
		// 1500 ms later, which is not over 2000, so the app exits. A press at 12500 ms would show
		// the dialog again instead.
		if ((System.currentTimeMillis() - this.exitTime) > 2000) {
			dialog();
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();
			finish();
		}
	}

	protected void dialog() {
		MainBaseDialog mainBaseDialog = new MainBaseDialog(this);
		mainBaseDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copies every extra into a map of strings, serialises it to JSON so JsonUtils can read
	 * fields, then acts only on noticeType "1". jumpMode "1" opens AwardDetailActivity with the
	 * product id parsed to int. jumpMode "2" shows a MessageBaseDialog with the product id, name
	 * and description.
	 */
	public void printKeyValue() {

		Bundle bun = getIntent().getExtras();
		if (bun != null) {

			Map<Object, Object> map = new HashMap<Object, Object>();
			Set<String> keySet = bun.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = bun.getString(key);
				map.put(key, value);
			}
			String parseMapToJson = JsonUtils.parseMapToJson(map);
			LogUtils.i("parseMapToJson-----" + parseMapToJson);
			String noticeType = JsonUtils.getFieldValue(parseMapToJson, "noticeType");
			String productInformation = JsonUtils.getFieldValue(parseMapToJson, "productInformation");
			String jumpMode = JsonUtils.getFieldValue(parseMapToJson, "jumpMode");

			if ("1".equals(noticeType)) {
				String productId = JsonUtils.getFieldValue(productInformation, "productId");
				LogUtils.i("productId-----" + productId);
				if ("1".equals(jumpMode)) {
					Intent intent = new Intent();
					intent.putExtra("ProductId", Integer.parseInt(productId));
					intent.putExtra("boolean", true);
					UIUtils.startActivity(AwardDetailActivity.class, intent);

				} else if ("2".equals(jumpMode)) {
					String productName = JsonUtils.getFieldValue(productInformation, "productName");
					JsonUtils.getFieldValue(productInformation, "productImg");
					String description = JsonUtils.getFieldValue(productInformation, "description");
					MessageBaseDialog baseDialog = new MessageBaseDialog(this, productId, productName, description);
					LogUtils.i("productName---" + productName);

					baseDialog.show();
				}
			}

		}

	}

}
