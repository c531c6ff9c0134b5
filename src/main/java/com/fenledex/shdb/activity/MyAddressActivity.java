/*
 * Lists the user's shipping addresses fetched from the server, with an empty view whose button
 * adds a new one. With intent extra state equal to "state", the screen acts as a picker: tapping a
 * row stores that address in ConfigUtils and closes. Otherwise tapping a row stores it and opens
 * CompileActivity. onRestart reloads the list, so changes made in CompileActivity appear on
 * return.
 */
package com.fenledex.shdb.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.Address;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private View back;
	private TextView titleMiddle;
	private TextView titleRight;
	private ImageView id_emptyimage;
	private RelativeLayout rl_gone;
	private Button id_emptybutton;
	private PullToRefreshListView lv_my_address;
	private List<Address> addressList;
	/**
	 * The "state" intent extra. It picks the title in initView and the tap behaviour in
	 * onItemClick.
	 */
	private String extra;
	private View rl_address;
	private CommonAdapter<Address> commonAdapter;
	/**
	 * Reused across reloads; each call overwrites the same two keys.
	 */
	private Map<Object, Object> myAddressMap = new HashMap<Object, Object>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_address;
	}

	/**
	 * Runs each time the activity comes back to the foreground, such as returning from
	 * CompileActivity.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		userAddressList();
	}

	@Override
	protected void initView() {

		extra = getIntent().getStringExtra("state");
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (TextView) findViewById(R.id.title_right);
		if ("state".equals(extra)) {
			titleMiddle.setText("选择收货地址");
		} else {
			titleMiddle.setText("我的收货地址");
		}
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		titleRight.setVisibility(View.VISIBLE);
		// The enlarged "+" acts as the add button.
		titleRight.setText("+  ");
		titleRight.setTextSize(30f);
		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		id_emptybutton.setText("立即添加");
		id_emptyimage.setBackgroundResource(R.drawable.image_not_address);
		lv_my_address = (PullToRefreshListView) findViewById(R.id.lv_my_address);
		new CustomRefreshStyle(lv_my_address);
		CustomRefreshStyle.refreshNullListView();
		// rl_gone, with its image and "立即添加" button, shows whenever the list has no rows.
		lv_my_address.setEmptyView(rl_gone);

	}

	@Override
	protected void initData() {

		id_emptybutton.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		back.setOnClickListener(this);

		// Initial load; onRestart repeats it.
		userAddressList();

	}

	/**
	 * On error_no "0" it parses data into a List of Address with Gson and rebuilds the adapter.
	 * "10017" hands the activity to VerificationUtil.isToken. Any other code shows error_info.
	 */
	private RequestListener myAddressCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i("" + response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				addressList = (List<Address>) JsonUtils.parseJsonToList(data, new TypeToken<List<Address>>() {
				}.getType());
				setAddress(addressList);
			} else if (error_no.equals("10017")) {

				VerificationUtil.isToken(MyAddressActivity.this);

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
	 * Without a valid token it shows a login prompt and sends nothing.
	 */
	private void userAddressList() {

		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			myAddressMap.put("token", token);
			myAddressMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://a.shop.example/fenledex_snatch/v1/user/userAddressList", myAddressMap, myAddressCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	/**
	 * Builds a new adapter for every response instead of updating the old one. addressList stays
	 * the list that onItemClick reads.
	 */
	private void setAddress(List<Address> addressList) {

		commonAdapter = new CommonAdapter<Address>(this, addressList, R.layout.item_my_address) {

			@Override
			public void convert(ViewHolder helper, Address item, int position) {
				TextView tv_address = (TextView) helper.getConvertView().findViewById(R.id.tv_address);
				TextView tv_address_default = (TextView) helper.getConvertView().findViewById(R.id.tv_address_default);
				TextView tv_address_name = (TextView) helper.getConvertView().findViewById(R.id.tv_address_name);
				TextView tv_address_phone = (TextView) helper.getConvertView().findViewById(R.id.tv_address_phone);

				// The three parts are joined with no separator.
				tv_address.setText(item.province + item.city + item.district);
				// status 1 marks the default address, which is the only one showing the default
				// tag.
				if (item.status == 1) {
					tv_address_default.setVisibility(View.VISIBLE);
				} else {
					tv_address_default.setVisibility(View.GONE);
				}
				tv_address_name.setText(item.consignee);
				tv_address_phone.setText(item.phone);
			}
		};

		lv_my_address.setAdapter(commonAdapter);
		commonAdapter.notifyDataSetChanged();
		lv_my_address.setOnItemClickListener(this);

	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The empty-view button and the "+" title both open CompileActivity.
		case R.id.id_emptybutton:
		case R.id.title_right:
			UIUtils.startActivity(CompileActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the tapped row by the adapter's getItemId. It writes every field under a fixed
	 * ConfigUtils key, numbers as strings and a null zipCode as "". address_type then records
	 * whether the address was chosen to pick ("state") or to edit ("compile").
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int itemId = (int) parent.getAdapter().getItemId(position);
		Address address = addressList.get(itemId);
		ConfigUtils.put("address", address.address);
		ConfigUtils.put("city", address.city);
		ConfigUtils.put("consignee", address.consignee);
		ConfigUtils.put("district", address.district);
		ConfigUtils.put("address_phone", address.phone);
		ConfigUtils.put("province", address.province);
		ConfigUtils.put("status", address.status + "");
		ConfigUtils.put("id", address.id + "");
		ConfigUtils.put("userId", address.userId + "");
		ConfigUtils.put("zipCode", address.zipCode == null ? "" : address.zipCode + "");

		if ("state".equals(extra)) {
			ConfigUtils.put("address_type", "state");
			finish();
		} else {
			UIUtils.startActivity(CompileActivity.class);
			ConfigUtils.put("address_type", "compile");
		}

	}
}
