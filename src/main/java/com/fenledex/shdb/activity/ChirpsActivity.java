/*
 * Shows a two-tab screen, switched by a radio group. The first tab holds a pull-to-refresh list of
 * group products, fetched from the server on every onStart and loaded into the adapter by the
 * request callback. The second tab holds a button that toggles an animated view together with a
 * prompt sound, which the Handler replays every 5 seconds until startRound or onStop removes its
 * pending message. The click also reads the current location, which is only logged. The fields
 * stream, NoPage and grouplist are shared between the click, network and tab-switch paths.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.GroupProductData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.WhewView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CurrentLocation;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChirpsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private WhewView wv;
	private ImageView id_imageshoping, iv_chirps;
	private TextView tv_chirps;
	private PullToRefreshScrollView sc_chirps;
	private RadioGroup rg_chirps_radio;
	private CustomListviewInScrollView lv_chirps;
	private RadioButton rb_chirps_sponsor, rb_chirps_seek;
	private RelativeLayout rl_chirps, rl_gone;
	private View back;
	private TextView title_middle;
	private List<String> list = new ArrayList<String>();
	private Map<Object, Object> map = new HashMap<Object, Object>();
	/**
	 * Sent as pageNo in each request; onResponse compares it with 1 to choose the flag passed to
	 * reloadListView.
	 */
	private int NoPage = 1;
	private String hasNext = "";// 否是有下一页
	/**
	 * Holds only the most recently parsed response and is replaced on each callback, while the
	 * adapter is built over grouplistAll; the tab switch checks this list's size to decide on the
	 * empty view.
	 */
	private List<GroupProductData> grouplist = new ArrayList<GroupProductData>();
	private List<GroupProductData> grouplistAll = new ArrayList<>();	
	private CommonAdapter<GroupProductData> adapter;
	/**
	 * The message code that both queues and cancels the replay loop, so sendEmptyMessage and
	 * removeMessages must use the same value.
	 */
	private static int MSG_PLAY_MUSIC = 1;
	private SoundPool sp;
	private int music;
	/**
	 * Stream ID returned by the last play call; each replay overwrites it, so stop only ever
	 * targets the most recent stream.
	 */
	private int stream;

	// 每 5 秒重复播放一次提示音
	private Handler handler = new Handler() {
		// Each handled message plays the sound and then queues itself again 5000 ms later, so the
		// loop is self-sustaining and ends only when removeMessages drops the pending copy.
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PLAY_MUSIC) {
				// Equal left and right volume of 1, priority 0, loop 0 (play once) and rate 1
				// (normal speed).
				stream = sp.play(music, 1, 1, 0, 0, 1);
				handler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 5000);
			}
		};
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_chirps;
	}

	@Override
	protected void initView() {
		wv = (WhewView) findViewById(R.id.wv);
		id_imageshoping = (ImageView) findViewById(R.id.id_imageshoping);
		iv_chirps = (ImageView) findViewById(R.id.iv_chirps);
		tv_chirps = (TextView) findViewById(R.id.tv_chirps);
		sc_chirps = (PullToRefreshScrollView) findViewById(R.id.sc_chirps);
		rg_chirps_radio = (RadioGroup) findViewById(R.id.rg_chirps_radio);
		lv_chirps = (CustomListviewInScrollView) findViewById(R.id.lv_chirps);
		rb_chirps_sponsor = (RadioButton) findViewById(R.id.rb_chirps_sponsor);
		rl_chirps = (RelativeLayout) findViewById(R.id.rl_chirps);
		rb_chirps_seek = (RadioButton) findViewById(R.id.rb_chirps_seek);
		back = findViewById(R.id.back);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText(getResources().getString(R.string.text_button));
		
		//刷新样式
		new CustomRefreshStyle(sc_chirps);
		CustomRefreshStyle.refreshAllScrollView();
		
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		// Up to 10 simultaneous streams on the system stream; load returns a sound ID that play
		// uses later, and play returns the stream ID that stop uses.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// SoundPool loads asynchronously, so a play issued before loading finishes produces no
		// sound.
		music = sp.load(this, R.raw.jiujiu, 1);

	}

	@Override
	protected void initData() {
		// Checked before the listener is registered further down, so this initial selection does
		// not run onCheckedChanged.
		rb_chirps_sponsor.setChecked(true);
		back.setOnClickListener(this);
		id_imageshoping.setOnClickListener(this);
		iv_chirps.setOnClickListener(this);

		id_imageshoping.setBackground(getResources().getDrawable(
				R.drawable.treasure_mygroup));
		id_imageshoping.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		initAdapter();
		rg_chirps_radio.setOnCheckedChangeListener(this);
	}

	private void initAdapter() {
		// convert fills each row from its item: the product name, the price and a head image
		// loaded through the shared ImageLoader options.
		adapter = new CommonAdapter<GroupProductData>(this, grouplistAll,
				R.layout.item_mygroup) {
			private TextView tv_period, tv_price, tv_thispart, tv_gopart,
			tv_lookhkl;
			private ImageView iv_lucky;
			@Override
			public void convert(ViewHolder helper, GroupProductData item, int position) {
				tv_period = helper.getView(R.id.tv_period);
				iv_lucky = helper.getView(R.id.iv_lucky);
				tv_price = helper.getView(R.id.tv_price);
				tv_thispart = helper.getView(R.id.tv_thispart);
				tv_gopart = helper.getView(R.id.tv_gopart);
				tv_lookhkl = helper.getView(R.id.tv_lookhkl);
				
				tv_period.setText(item.getProductName());
				// Concatenating with an empty string yields a String, so the CharSequence overload
				// of setText is used rather than a resource-ID overload.
				tv_price.setText(""+item.getProductPrice());
				
				ImageLoader.getInstance().displayImage(item.getHeadImage(),
						iv_lucky, ImageLoaderOptions.options);
				
			}
		};
		
		// The list shows rl_gone in place of rows while the adapter reports no items.
		lv_chirps.setEmptyView(rl_gone);
		lv_chirps.setAdapter(adapter);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_chirps:
			// The button background and label are set after every click, whether startRound has
			// just started or stopped the loop.
			startRound();
			iv_chirps.setBackgroundResource(R.drawable.chirp_button2);
			tv_chirps
					.setText(getResources().getString(R.string.tv_chirps));
			CurrentLocation mclLocation = new CurrentLocation(this);
			String location = mclLocation.getCurrentLocation();
			String lat=mclLocation.getCurrentLat();
			String lng=mclLocation.getCurrentLng();
			LogUtils.i(location+"++++++location");
			LogUtils.i(lat+"++++++lat");
			LogUtils.i(lng+"++++++lng");
			break;
		case R.id.id_imageshoping:
			startActivity(new Intent(UIUtils.getContext(),
					MyChirpsActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles on the view's running state. Stopping halts the last stream and cancels the queued
	 * replay. Starting sends an immediate message, so the first play happens at once and later
	 * ones follow every 5 seconds.
	 */
	private void startRound() {
		if (wv.isStarting()) {
			wv.stop();
			sp.stop(stream);
			handler.removeMessages(MSG_PLAY_MUSIC);
		} else {
			wv.start();
			handler.sendEmptyMessage(MSG_PLAY_MUSIC);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_chirps_sponsor:
			rb_chirps_sponsor.setChecked(true);
			sc_chirps.setVisibility(View.VISIBLE);
			rl_chirps.setVisibility(View.INVISIBLE);
			if (grouplist.size() > 0) {
				rl_gone.setVisibility(View.INVISIBLE);
			}else {
				rl_gone.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rb_chirps_seek:
			rb_chirps_seek.setChecked(true);
			rl_chirps.setVisibility(View.VISIBLE);
			sc_chirps.setVisibility(View.INVISIBLE);
			rl_gone.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen requests the page in NoPage again.
		getHttpData();
	}

	/**
	 * The shared map is cleared first so keys from an earlier request cannot leak into this one;
	 * pageSize and status are fixed at 6 and 3.
	 */
	private void getHttpData() {
		map.clear();
		map.put("phoneType", CacheUtils.get("phoneType"));
		map.put("token", ConfigUtils.get("token"));
		map.put("pageNo", NoPage);
		map.put("pageSize", 6);
		map.put("status", 3);
		HttpHelper.postStringResult("https://api.example/app/v1/product/groupProductList",
				map, callBack);
	}

	@Override
	protected void onStop() {
		super.onStop();
		wv.stop();
		sp.stop(stream);
		handler.removeMessages(MSG_PLAY_MUSIC);
	}
	private RequestListener callBack = new RequestListener() {
		private String result;
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			result = JsonUtils.getFieldValue(response, "result");
			hasNext = JsonUtils.getFieldValue(response, "hasNext");
			// Replaces grouplist with the parsed list, which both the adapter reload and the
			// tab-switch check then read.
			grouplist = JsonUtils.parseJsonToList(result,
					new TypeToken<List<GroupProductData>>() {
					}.getType());
			
			// For example, with NoPage = 1 the adapter receives true; any other page number passes
			// false.
			if (NoPage == 1) {
				adapter.reloadListView(grouplist, true);
			} else {
				adapter.reloadListView(grouplist, false);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
	};
	
}
