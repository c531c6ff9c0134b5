/*
 * Shows another user's profile. The numeric "userId" intent extra drives a user-info request whose
 * reply fills in the name, ID and avatar. Three pages (SnatchFragment, AwardFragment,
 * SingleFragment), each built with the same id, are hosted in a ViewPager. Tapping a tab label
 * jumps the pager to that page, page changes recolour the labels, and a thin indicator line
 * follows the scroll. onCreate sends the request before initView binds the views, so the response
 * handler relies on the views being bound by the time it runs.
 */
package com.fenledex.shdb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.ui.fragment.fragment.AwardFragment;
import com.fenledex.shdb.ui.fragment.fragment.SingleFragment;
import com.fenledex.shdb.ui.fragment.fragment.SnatchFragment;
import com.fenledex.shdb.ui.view.AroundCircleView;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ElseUserActivity extends FragmentActivity implements View.OnClickListener{

	private TextView tv_eu_snatch;
	private TextView tv_eu_award;
	private TextView tv_eu_single;
	private TextView tv_userName;
	private TextView tv_userId;
	private ImageView iv_back;
	private AroundCircleView ac_head;
	private View line;
	private ViewPager vp_eu_content;
	/**
	 * Pixel width of the indicator line: the screen width divided by the number of pages.
	 */
	private int line_width;
	private ArrayList<Fragment> fragments;
	private int id;
	private Map<Object, Object> euMap = new HashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_else_user);
		
		String userId = getIntent().getStringExtra("userId");
		// parseInt throws NumberFormatException if the extra is missing or is not a decimal
		// integer, so the starting intent must carry it.
		id = Integer.parseInt(userId);
		httpEUser();
		initView();
		initData();
	}

	/**
	 * Posts only the viewed user's id and the cached phoneType; no token goes with this request.
	 */
	private void httpEUser() {
		euMap.clear();
		euMap.put("userId", id);
		euMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("https://api.app.example/app/v1/u/getUser", euMap,
				euCallBack);
	}
	// 网络请求 --- 用户信息请求网络
	private RequestListener euCallBack = new RequestListener() {
		@Override
		public void onResponse(String result) {
			String code = JsonUtils.getFieldValue(result, "error_no");
			LogUtils.i(result);
			if (code.equals("0")) {// 请求加载user信息
				String data = JsonUtils.getFieldValue(result, "data");
				String userName = JsonUtils.getFieldValue(data, "userName");
				String faceImg = JsonUtils.getFieldValue(data, "faceImg");
				String userId = JsonUtils.getFieldValue(data, "userId");
				tv_userName.setText(userName);
				tv_userId.setText("ID："+userId);
				ImageLoader.getInstance().displayImage(faceImg,ac_head, ImageLoaderOptions.pager_options);
			} else if (code.equals("10017")) {// user模块，token失败
				VerificationUtil.isToken(ElseUserActivity.this);
			} else {
				String message = JsonUtils.getFieldValue(result,
						"error_info");
				showCodeErr(message);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};
	// 异常提示
	protected void showCodeErr(String text) {
		SVProgressHUD.showErrorWithStatus(this, text,
				SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}
	protected void initView() {
		tv_eu_snatch = (TextView) findViewById(R.id.tv_eu_snatch);
		tv_eu_award = (TextView) findViewById(R.id.tv_eu_award);
		tv_eu_single = (TextView) findViewById(R.id.tv_eu_single);
		tv_userName= (TextView) findViewById(R.id.tv_userName);
		tv_userId= (TextView) findViewById(R.id.tv_userId);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ac_head = (AroundCircleView) findViewById(R.id.ac_head);
		line = findViewById(R.id.line);
		vp_eu_content = (ViewPager) findViewById(R.id.vp_eu_content);
	}

	protected void initData() {
		tv_eu_snatch.setOnClickListener(this);
		tv_eu_award.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_eu_single.setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		// Each page gets this activity and the viewed user's id. The order of the list fixes the
		// page indices 0, 1 and 2 that onClick and changeState use.
		fragments.add(new SnatchFragment(this,id));
		fragments.add(new AwardFragment(this,id));
		fragments.add(new SingleFragment(this,id));
		// 设置指示条的宽度
		line_width = getWindowManager().getDefaultDisplay().getWidth() / fragments.size();
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		// The adapter hands back the prebuilt instances from the list instead of creating new
		// fragments.
		vp_eu_content.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		
		vp_eu_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
					// Offsets the line by whole tabs plus the drag scaled down to one tab's width.
					// On a 1080-pixel screen, page 1 dragged 540 pixels gives 360 + 540 / 3 = 540.
					// The division is integer division.
					float tagerX = line_width * position + positionOffsetPixels/fragments.size();	
					// A zero duration makes the line track the finger without lag.
					ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * 设置点击状态
	 */
	private void changeState(int position) {
		// The selected label turns red and the other two turn white; any position other than 0 or
		// 1 is treated as the third page.
		if(position == 0){
			tv_eu_snatch.setTextColor(getResources().getColor(R.color.red));
			tv_eu_award.setTextColor(getResources().getColor(R.color.white));
			tv_eu_single.setTextColor(getResources().getColor(R.color.white));
		}else if(position==1){
			tv_eu_award.setTextColor(getResources().getColor(R.color.red));
			tv_eu_snatch.setTextColor(getResources().getColor(R.color.white));
			tv_eu_single.setTextColor(getResources().getColor(R.color.white));
		}else{
			tv_eu_award.setTextColor(getResources().getColor(R.color.white));
			tv_eu_snatch.setTextColor(getResources().getColor(R.color.white));
			tv_eu_single.setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_eu_snatch:
			vp_eu_content.setCurrentItem(0);
			break;
		case R.id.tv_eu_award:
			vp_eu_content.setCurrentItem(1);
			break;
		case R.id.tv_eu_single:
			vp_eu_content.setCurrentItem(2);
			break;
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the fragment list and the request map when the activity is
		// destroyed.
		fragments = null;
		euMap = null;
	}
}
