/*
 * Settings screen built as a fragment inside CommonActivity, borrowing the host's title bar and
 * shared pull-to-refresh view. initView finds the rows and initData routes all their clicks to
 * processClick, which opens the matching screens, requests the server version or starts logout.
 * The version reply is compared with the installed version and any difference opens an update
 * dialog. Logout goes from a confirm dialog to a request, and on success clears the stored login
 * fields, hides the logout button and MainActivity's cart badge, then finishes the host activity.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.LoginExitDialog;
import com.fenledex.shdb.ui.view.UpdataApkBaseDialog;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.TelManagerUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.ViewUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseFragment {

	private RelativeLayout setting_rl_suggest;// 意见建议
	private RelativeLayout setting_rl_serve;// 服务协议
	private RelativeLayout setting_rl_help;// 帮助中心
	private RelativeLayout setting_rl_versions;// 版本信息
	private RelativeLayout setting_rl_join;// 网站同盟
	private RelativeLayout setting_rl_as_regards;// 关于
	private PullToRefreshScrollView pull_refresh_scrollview;// 下拉刷新
	private View bt_setting_exit_login;
	private Map<Object, Object> settingMap = new HashMap<Object, Object>();
	/**
	 * Android version string from the last version reply; written and read only inside callBack.
	 */
	String android;
	private TextView tv_vercode_number;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		setting_rl_suggest = (RelativeLayout) findViewById(R.id.setting_rl_suggest);
		setting_rl_serve = (RelativeLayout) findViewById(R.id.setting_rl_serve);
		setting_rl_help = (RelativeLayout) findViewById(R.id.setting_rl_help);
		setting_rl_versions = (RelativeLayout) findViewById(R.id.setting_rl_versions);
		setting_rl_join = (RelativeLayout) findViewById(R.id.setting_rl_join);
		setting_rl_as_regards = (RelativeLayout) findViewById(R.id.setting_rl_as_regards);
		tv_vercode_number = (TextView) findViewById(R.id.tv_vercode_number);
		// 加载各自布局中的标题栏
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleBar.titleMiddle.setText("设置");
		// Static scroll view owned by CommonActivity, so the refresh style below applies to the
		// host's shared view.
		pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
		bt_setting_exit_login = findViewById(R.id.bt_setting_exit_login);
	}

	@Override
	protected void initData() {
		super.initData();
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshNullScrollView();
		// Header-only proxy (pull-start true, pull-end false); the blank label hides the
		// last-updated text.
		pull_refresh_scrollview.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("  ");
		setting_rl_suggest.setOnClickListener(this);
		// 退出登录
		bt_setting_exit_login.setOnClickListener(this);
		ViewUtils.setOnClickListeners(this, setting_rl_serve, setting_rl_help,
				setting_rl_versions, setting_rl_join, setting_rl_as_regards);

		// Any non-empty stored token counts as logged in; an empty token hides the logout button.
		String token = ConfigUtils.get("token");
		if (token.length() > 0) {// 说明登录过
			bt_setting_exit_login.setVisibility(View.VISIBLE);
		} else {
			bt_setting_exit_login.setVisibility(View.GONE);
		}
		// Shows the installed version from TelManagerUtils.getVersion.
		tv_vercode_number.setText(TelManagerUtils.getVersion(mActivity));
		
	}

	private void httpGetVersion() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("phoneType", CacheUtils.get("phoneType"));
		// Reply goes to callBack below; no HUD is shown for this request.
		HttpHelper.postString(
				"http://api.lottery.example/snatch/v1/help/getVersion", map, callBack);
	}

	private RequestListener callBack = new RequestListener() {

		@Override
		public void onResponse(String response) {

			String error_no = JsonUtils.getFieldValue(response, "error_no");
			LogUtils.i(response);
			// "0" means success; any other code shows the server's error_info instead.
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				// The version sits under data.android in the reply.
				android = JsonUtils.getFieldValue(data, "android");
				// 把请求回来的版本与本地版本比较
				String version = TelManagerUtils.getVersion(mActivity);
				// Any string difference opens the dialog, e.g. local "1.0.3" against "1.0.4", or
				// against an older server value; equal strings show nothing.
				if (!version.equals(android)) {
					UpdataApkBaseDialog apkBaseDialog = new UpdataApkBaseDialog(
							mActivity);
					apkBaseDialog.show();

				}

			} else {
				String error_info = JsonUtils.getFieldValue(response,
						"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};

	@Override
	protected void processClick(View v) {
		super.processClick(v);

		Intent intent;
		switch (v.getId()) {
		case R.id.setting_rl_suggest:// 意见建议
			intent = new Intent(getActivity(), MySuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_rl_serve:// 服务协议
			UIUtils.startActivity(SeverActivity.class);
			break;
		case R.id.setting_rl_help:// 帮助中心
			UIUtils.startActivity(HelperCenterActivity.class);
			break;
		case R.id.setting_rl_versions:// 版本信息
			httpGetVersion();
			break;
		case R.id.setting_rl_join:// 网站同盟
			UIUtils.startActivity(ApplyAgencyActivity.class);
			break;
		case R.id.setting_rl_as_regards:// 关于
			UIUtils.startActivity(AboutActivity.class);
			break;
		case R.id.bt_setting_exit_login:// 登入退出
			LoginExitDialog exitDialog = new LoginExitDialog(mActivity,
					"确定退出吗？");
			exitDialog.show();
			View tv_exit = exitDialog.findViewById(R.id.tv_exit);
			tv_exit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared on each tap so only token and phoneType are sent.
					settingMap.clear();
					String token = ConfigUtils.get("token");
					// The request is sent only for a token longer than 20 characters; a shorter
					// one sends nothing and leaves the dialog open.
					if (token.length() > 20) {//合法的数据
						settingMap.put("token", token);
						settingMap.put("phoneType",
								CacheUtils.get("phoneType"));
						HttpHelper.postString(
								"http://api.lottery.example/snatch/v1/user/loginOut",
								settingMap, settingCallBack);
					}
				}
			});

			break;

		default:
			break;
		}

	}

	private RequestListener settingCallBack = new RequestListener() {
		private TextView tv_addcar;

		@Override
		public void onResponse(String response) {

			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(mActivity, "退出成功！");
				// Removes the six stored user fields, so the token check in initData hides the
				// logout button next time too.
				ConfigUtils.remove("phone");
				ConfigUtils.remove("token");
				ConfigUtils.remove("userName");
				ConfigUtils.remove("faceImg");
				ConfigUtils.remove("balance");
				ConfigUtils.remove("commissionPoints");

				bt_setting_exit_login.setVisibility(View.GONE);
				// Static cart badge on MainActivity, hidden after logout.
				tv_addcar = MainActivity.tv_addcar;
				tv_addcar.setVisibility(View.GONE);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Finishes the host activity, not just this fragment.
				mActivity.finish();
			} else {
				// Same message for a non-zero error_no here and for a transport failure in
				// onError.
				showCodeErr("退出失败，请重试！");
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			showCodeErr("退出失败，请重试！");

		}
	};
}
