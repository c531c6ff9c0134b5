/*
 * Shows the account page: a header with avatar, nickname, rank badge, points and coin balance,
 * above a grid of nine menu entries. Each onResume calls userLogin, which checks the stored token.
 * With a valid token it posts the token and device key to getUser, and userCallBack fills the
 * header and writes the returned fields into ConfigUtils; on a network error it redraws the header
 * from those stored values instead. Without a token the header is reset to the logged-out look.
 * Header clicks and grid clicks both check the token first and open LoginActivity when it fails.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.ApplyAgencyActivity;
import com.fenledex.shdb.activity.GeneralizeActivity;
import com.fenledex.shdb.activity.HeadGeneralizeActivity;
import com.fenledex.shdb.activity.IndianaRecordActivity;
import com.fenledex.shdb.activity.IntegralActivity;
import com.fenledex.shdb.activity.LoginActivity;
import com.fenledex.shdb.activity.MyAddressActivity;
import com.fenledex.shdb.activity.MySunFormActivity;
import com.fenledex.shdb.activity.PerfectActivity;
import com.fenledex.shdb.activity.RecordActivity;
import com.fenledex.shdb.activity.SettingActivity;
import com.fenledex.shdb.activity.ShareFriendsActivity;
import com.fenledex.shdb.activity.SingleActivity;
import com.fenledex.shdb.activity.TopUpActivity;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.RankUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.fenledex.shdb.util.ViewUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ImageView mMine_setting;
	private Button mMine_bt_mine_price;
	/**
	 * Grid icons: entry i pairs with mine_list[i] and with case i in onItemClick, so both arrays
	 * and the switch must keep the same nine entries in the same order. getCount reads this
	 * array's length.
	 */
	private int mine_imageId[] = { R.drawable.mine_integral,

	R.drawable.mine_indian_box,

	R.drawable.mine_address,

	R.drawable.mine_record,

	R.drawable.mine_winning_record,

	R.drawable.mine_bask_in_a_single,

	R.drawable.mine_share_friend,

	R.drawable.mine_generalize,

	R.drawable.mine_grzx

	};

	private RelativeLayout rt_topup;
	/**
	 * Grid labels, indexed in step with mine_imageId; a shorter array here would throw in getView.
	 */
	private String mine_list[] = { "赚取福分", "我的夺宝箱", "我的收货地址", "夺宝记录", "中奖纪录", "我的晒单",
			"分享好友", "推广专区", "个人中心" };
	private PullToRefreshGridView gridView_mine;
	private MineAdapter mineAdapter;
	private ImageView mine_qrcode, mine_head_portrait, iv_lable;
	/**
	 * Request body for getUser, cleared and refilled on every userLogin call rather than rebuilt.
	 */
	Map<Object, Object> loginMap = new HashMap<Object, Object>();
	private TextView mine_tv_login, mine_price, mine_grade;
	protected String password, phone;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine_content;
	}

	@Override
	protected void initView() {
		rt_topup = (RelativeLayout) findViewById(R.id.rt_topup);
		mMine_setting = (ImageView) findViewById(R.id.mine_setting);
		mine_head_portrait = (ImageView) findViewById(R.id.mine_head_portrait);
		mine_qrcode = (ImageView) findViewById(R.id.mine_qrcode);
		mMine_bt_mine_price = (Button) findViewById(R.id.mine_bt_mine_price);
		gridView_mine = (PullToRefreshGridView) findViewById(R.id.gridView_mine);
		new CustomRefreshStyle(gridView_mine);
		CustomRefreshStyle.refreshNullgridview();
		mine_tv_login = (TextView) findViewById(R.id.mine_tv_login);
		mine_price = (TextView) findViewById(R.id.mine_price);
		mine_grade = (TextView) findViewById(R.id.mine_grade);
		iv_lable = (ImageView) findViewById(R.id.iv_lable);
		// This fragment is the click handler for these four views, and processClick below switches
		// on their ids.
		ViewUtils.setOnClickListeners(this, mine_qrcode, mMine_bt_mine_price,
				mine_tv_login, mine_head_portrait);
	}

	@Override
	protected void initData() {
		super.initData();
		// The settings icon gets its own listener, so it opens SettingActivity without the token
		// check that processClick applies.
		mMine_setting.setOnClickListener(new View.OnClickListener() {// 设置界面

					@Override
					public void onClick(View v) {
						UIUtils.startActivity(SettingActivity.class);// 跳转到设置界面
						mActivity.overridePendingTransition(
								R.anim.tran_next_in, R.anim.tran_next_out);

					}
				});

		// The grid's nine entries come from the two arrays, so the adapter holds no list of its
		// own.
		mineAdapter = new MineAdapter();
		gridView_mine.setAdapter(mineAdapter);

		gridView_mine.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 用户账户信息请求到服务器的网络回调函数
	private RequestListener userCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				rt_topup.setVisibility(View.VISIBLE);
				String data = JsonUtils.getFieldValue(response, "data");

				String userType = JsonUtils.getFieldValue(data, "userType");

				String balance = JsonUtils.getFieldValue(data, "balance");
				String userName = JsonUtils.getFieldValue(data, "userName");// 昵称
				String phone = JsonUtils.getFieldValue(data, "phone");// 电话
				String faceImg = JsonUtils.getFieldValue(data, "faceImg");// 头像
				String invitationCode = JsonUtils.getFieldValue(data,
						"invitationCode");
				String commissionBalance = JsonUtils.getFieldValue(data,
						"commissionBalance");
				String commissionPoints = JsonUtils.getFieldValue(data,
						"commissionPoints");
				String commissionCount = JsonUtils.getFieldValue(data,
						"commissionCount");
				String commissionMention = JsonUtils.getFieldValue(data,
						"commissionMention");
				String experience = JsonUtils.getFieldValue(data, "experience");
				// The points string is parsed to an int, and RankUtils turns it into the drawable
				// id shown as the rank badge. A non-numeric value makes parseInt throw
				// NumberFormatException before any view is updated.
				int integral = RankUtils.getIntegral(Integer
						.parseInt(commissionPoints));

				iv_lable.setVisibility(View.VISIBLE);
				iv_lable.setBackgroundResource(integral);
				mine_grade.setText("积分:" + commissionPoints);
				mine_price.setText(balance + "夺宝币");
				mine_tv_login.setText(userName + "");
				mine_tv_login.setBackgroundResource(mActivity.getResources()
						.getColor(R.color.lucency));
				// Disabled once logged in, so the nickname view no longer acts as the login
				// button.
				mine_tv_login.setEnabled(false);
				ImageLoader.getInstance().displayImage(faceImg,
						mine_head_portrait, ImageLoaderOptions.pager_options);
				// 存储
				ConfigUtils.put("phone", phone);
				// These keys are read back by onError below and by onItemClick, which uses
				// userType to choose the promotion screen.
				ConfigUtils.put("faceImg", faceImg);
				ConfigUtils.put("userType", userType);
				ConfigUtils.put("balance", balance);
				ConfigUtils.put("userName", userName);
				ConfigUtils.put("commissionPoints", commissionPoints);
				ConfigUtils.put("experience", experience);
				ConfigUtils.put("commissionBalance", commissionBalance);
				ConfigUtils.put("commissionCount", commissionCount);
				ConfigUtils.put("commissionmention", commissionMention);
				ConfigUtils.put("invitationCode", invitationCode);

			}
		}

		@Override
		public void onError(Request request, Exception e) {

			String commissionPoints = ConfigUtils.get("commissionPoints");
			String faceImg = ConfigUtils.get("faceImg");
			String balance = ConfigUtils.get("balance");
			String userName = ConfigUtils.get("userName");
			ImageLoader.getInstance().displayImage(faceImg,
					mine_head_portrait, ImageLoaderOptions.pager_options);
			// Same parse as onResponse, but on the cached string. If nothing has been cached yet,
			// parseInt receives null and throws NumberFormatException.
			int integral = RankUtils.getIntegral(Integer
					.parseInt(commissionPoints));
			mine_price.setText(balance + "夺宝币");
			mine_grade.setText("积分:" + commissionPoints);
			iv_lable.setBackgroundResource(integral);
			mine_tv_login.setEnabled(false);
			mine_tv_login.setText(userName + "");
			mine_tv_login.setBackgroundResource(mActivity.getResources()
					.getColor(R.color.lucency));
		}
	};

	// 点击事件
	@Override
	protected void processClick(View v) {
		super.processClick(v);
		// The token is checked on every header click, so a token that has expired since the page
		// loaded still sends the user to login.
		String token = ConfigUtils.get("token");
		boolean isToken = VerificationUtil.isToken(token);
		if (isToken == false) {
			// 跳转
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
			return;
		} else {

			switch (v.getId()) {
			case R.id.mine_qrcode:
				UIUtils.startActivity(HeadGeneralizeActivity.class);
				break;
			case R.id.mine_head_portrait:
				startActivity(new Intent(mActivity, PerfectActivity.class));// 完善资料界面

				break;
			case R.id.mine_tv_login:
				startActivity(new Intent(mActivity, LoginActivity.class));// 跳转到登陆界面
				break;

			case R.id.mine_setting:
				UIUtils.startActivity(SettingActivity.class);// 跳转到设置界面
				mActivity.overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);

				break;
			case R.id.mine_bt_mine_price:
				Intent intent = new Intent(getActivity(), TopUpActivity.class);
				UIUtils.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses between the logged-in and logged-out header. With a valid token it only sends the
	 * request and leaves the view updates to userCallBack. Without one it resets every header view
	 * at once.
	 */
	private void userLogin() {
		String token = ConfigUtils.get("token");

		boolean isToken = VerificationUtil.isToken(token);
		if (isToken == true) {
			// 请求服务器的用户账户信息
			loginMap.clear();
			loginMap.put("token", token);
			loginMap.put("phoneType", CacheUtils.get("phoneType"));// 设备key
			// The request is asynchronous; the header keeps its previous content until
			// userCallBack runs.
			HttpHelper.postString("https://api.example/snatch/v1/user/getUser", loginMap, userCallBack);
		} else {
			// Restores the logged-out state: the login text is enabled again, the top-up row and
			// rank badge are hidden, and the default avatar and zero balance are shown.
			mine_tv_login.setText("登录/注册");
			rt_topup.setVisibility(View.GONE);

			mine_price.setText("0夺宝币");
			mine_grade.setText("欢迎来到世海夺宝");
			iv_lable.setVisibility(View.GONE);
			mine_tv_login.setBackgroundResource(R.drawable.mine_tv_login_shape);
			mine_head_portrait.setImageDrawable(getResources().getDrawable(
					R.drawable.head));
			mine_tv_login.setEnabled(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Calling it here rather than once in initData re-checks the token and re-fetches the
		// account each time the fragment resumes, for example after returning from LoginActivity.
		userLogin();
	}

	class MineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Nine cells, one per icon. mine_list must be at least this long.
			return mine_imageId.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null because onItemClick works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled cell when one is given, but looks up both child views on every
			// call.
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_mine_content, null);
			}
			ImageView iv_mine_contetnt = (ImageView) convertView
					.findViewById(R.id.iv_mine_contetnt);
			TextView tv_mine_content = (TextView) convertView
					.findViewById(R.id.tv_mine_content);
			iv_mine_contetnt.setImageResource(mine_imageId[position]);
			tv_mine_content.setText(mine_list[position]);
			return convertView;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String token = ConfigUtils.get("token");

		boolean isToken = VerificationUtil.isToken(token);
		if (isToken == false) {
			// 跳转
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
		} else {

			switch (position) {
			case 0:
				// Only this entry and the settings and top-up entries play the tran_next slide
				// transition.
				Intent intent = new Intent(mActivity, IntegralActivity.class);// 获取福分
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
				break;
			case 1:
				startActivity(new Intent(mActivity, IndianaRecordActivity.class));// 我的夺宝箱
				break;

			case 2:
				startActivity(new Intent(mActivity, MyAddressActivity.class));// 我的收货地址
				break;

			case 3:
				startActivity(new Intent(mActivity, RecordActivity.class));// 夺宝记录
				break;

			case 4:
				startActivity(new Intent(mActivity, SingleActivity.class));// 中奖纪录
				break;

			case 5:

				UIUtils.startActivity(MySunFormActivity.class);// 我的晒单
				break;

			case 6:
				UIUtils.startActivity(ShareFriendsActivity.class);// 分享好友

				break;

			case 7:

				String userType = ConfigUtils.get("userType");

				// userType comes from the cache written by onResponse. "0" opens ApplyAgencyActivity and
				// "5" only shows an error. Any other value, including null when nothing was
				// cached, opens GeneralizeActivity. equals is called on the literal, so null does
				// not throw.
				if ("0".equals(userType)) {

					UIUtils.startActivity(ApplyAgencyActivity.class);
				}

				else {
					if ("5".equals(userType)) {
						SVProgressHUD.showErrorWithStatus(getActivity(),
								"您暂时不能进入推广专区");
					} else {
						startActivity(new Intent(mActivity,
								GeneralizeActivity.class));// 推广专区
					}
				}
				break;

			case 8:
				startActivity(new Intent(mActivity, PerfectActivity.class));// 个人中心界面

				break;

			default:
				break;
			}
		}

	}

}
