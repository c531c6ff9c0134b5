/*
 * Handles a form for adding or editing a delivery address, with state passed through ConfigUtils
 * keys. When address_type is "compile", initData prefills the fields from stored keys, and onStart
 * shows a delete action and consumes that flag. The region comes from CITY_DATA
 * ("province,city,district"), which onResume copies into the region field. Saving validates the
 * fields, then posts a Base64-encoded JSON body. Deleting posts the stored id. Both callbacks
 * reset the form and finish the host activity on error_no "0". onDestroy clears id and CITY_DATA
 * so the next visit starts empty.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.ui.view.SwitchView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class CompileActivity extends BaseFragment {
	/**
	 * Borrowed from the host activity's title bar in initView, not from this fragment's layout.
	 */
	private TextView titleMiddle, titleRight;
	private EditText et_compile_name, et_compile_phone, et_compile_zipCode,
			et_compile_address, et_compile_particular_address;
	private SwitchView switchview;
	private Button bt_add_address;
	/**
	 * Reused by both the save and delete requests and cleared before each one is built.
	 */
	private Map<Object, Object> compileMap = new HashMap<Object, Object>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_compile;
	}

	@Override
	public void onStart() {
		super.onStart();
		String address_type = ConfigUtils.get("address_type");
		if ("compile".equals(address_type)) {
			titleMiddle.setText("编辑收货地址");
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setText("删除");
			ConfigUtils.remove("address_type");
		} else {
			titleMiddle.setText("新增收货地址");
		}
	}

	@Override
	protected void initView() {
		CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
		titleMiddle = titleBar.titleMiddle;
		titleRight = titleBar.titleRight;

		et_compile_name = (EditText) findViewById(R.id.et_compile_name);
		et_compile_phone = (EditText) findViewById(R.id.et_compile_phone);
		et_compile_zipCode = (EditText) findViewById(R.id.et_compile_zipCode);
		et_compile_address = (EditText) findViewById(R.id.et_compile_address);
		et_compile_particular_address = (EditText) findViewById(R.id.et_compile_particular_address);
		switchview = (SwitchView) findViewById(R.id.switchview);
		bt_add_address = (Button) findViewById(R.id.bt_add_address);
		et_compile_address.setOnClickListener(this);
		bt_add_address.setOnClickListener(this);
		// Routing the host's title-bar button here is what lets processClick handle the delete
		// action.
		titleRight.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		final String token = ConfigUtils.get("token");
		final String zipCode = et_compile_zipCode.getText().toString();
		String compile_name = et_compile_name.getText().toString();
		String compile_phone = et_compile_phone.getText().toString();
		String compile_address = et_compile_address.getText().toString();
		String compile_particular_address = et_compile_particular_address
				.getText().toString();
		boolean switchStatus = switchview.getSwitchStatus();
		switch (v.getId()) {
		case R.id.et_compile_address:
			// When this screen resumes, onResume refreshes the region field from CITY_DATA.
			startActivity(new Intent(mActivity, CompilePopupWindow.class));
			break;
		case R.id.bt_add_address:
			HideKeyboard(bt_add_address);
			// Checks run in order, and only the first failing one shows its message; for example,
			// an empty name is reported even when the phone number is also invalid.
			if (TextUtils.isEmpty(compile_name)) {
				showCodeErr("收货人姓名不能为空！");
			} else if (!VerificationUtil.isPhone(compile_phone)) {
				showCodeErr("收货人电话输入有误！");
			} else if (TextUtils.isEmpty(compile_address)) {
				showCodeErr("地区输入不能为空");
			} else if (TextUtils.isEmpty(compile_particular_address)) {
				showCodeErr("详细地址输入不能为空");
			} else {
				// The switch maps to status 1 when on and 0 when off.
				int status = 0;
				if (switchStatus) {
					status = 1;
				}
				compileMap.clear();
				if (VerificationUtil.isToken(token)) {
					String cityData = ConfigUtils.get("CITY_DATA");
					LogUtils.i(cityData);
					// CITY_DATA must contain at least three comma-separated parts. For example,
					// "A,B,C" gives province A, city B and district C, while fewer parts make
					// split2[1] or split2[2] throw.
					String[] split2 = cityData.split(",");
					String id = ConfigUtils.get("id");
					compileMap.clear();
					// An empty id (a new address) is left out of the request; a non-numeric id
					// makes parseInt throw.
					if (id.length() > 0) {
						compileMap.put("id", Integer.parseInt(id));
					}
					compileMap.put("token", token);
					compileMap.put("province", split2[0]);
					compileMap.put("city", split2[1]);
					compileMap.put("district", split2[2]);
					compileMap.put("address", compile_particular_address);
					compileMap.put("consignee", compile_name);
					compileMap.put("zipCode", zipCode);
					compileMap.put("phone", compile_phone);
					compileMap.put("status", status);
					compileMap.put("phoneType", CacheUtils.get("phoneType"));
					// 请求体为 JSON 的 Base64 编码
					String jsonToData = JsonUtils.parseMapToJson(compileMap);
					// getBytes uses the platform default charset, and Base64.DEFAULT inserts line
					// breaks in the encoded text.
					String base64 = new String(Base64.encode(jsonToData
							.getBytes(), Base64.DEFAULT));
					HttpHelper.postStr("https://api.example/app/v1/user/saveAddress", base64, compileCallBack);
				}else {
					showCodeErr("请登录后再试");
				}
			}
			break;
		case R.id.title_right:
			if (VerificationUtil.isToken(token)) {
				compileMap.clear();
				compileMap.put("token", token);
				// Delete needs a numeric stored id; an empty or non-numeric value makes parseInt
				// throw before any request is sent. Unlike save, this request posts the map
				// directly.
				int addressId = Integer.parseInt(ConfigUtils.get("id"));
				compileMap.put("userAddressId", addressId);
				compileMap.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("https://api.example/app/v1/user/deleteAddress", compileMap, deleteCallBack);
			}else {
				showCodeErr("请登录后再试");
			}
			
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String data = ConfigUtils.get("CITY_DATA");
		if (data.length() > 3) {
			String[] split = data.split(",");
			LogUtils.i(data);
			et_compile_address.setText(split[0] + split[1] + split[2]);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		String phone = ConfigUtils.get("address_phone");
		String userId = ConfigUtils.get("userId");
		if (phone.length() > 5 && userId.length() > 2) {
			String type = ConfigUtils.get("address_type");
			if ("compile".equals(type)) {
				String address = ConfigUtils.get("address");
				String city = ConfigUtils.get("city");
				String consignee = ConfigUtils.get("consignee");
				String district = ConfigUtils.get("district");
				String province = ConfigUtils.get("province");
				String zipCode = ConfigUtils.get("zipCode");
				String status = ConfigUtils.get("status");
				ConfigUtils.put("address_phone", "");
				ConfigUtils.put("userId", "");
				ConfigUtils.put("CITY_DATA", province + "," + city + ","
						+ district);
				et_compile_address.setText(province + city + district);
				et_compile_name.setText(consignee + "");
				et_compile_name.setSelection(et_compile_name.length());
				et_compile_particular_address.setText(address + "");
				et_compile_phone.setText(phone + "");
				et_compile_zipCode.setText(zipCode + "");
				// The switch is turned on only when the stored status is exactly "1".
				switchview.setSwitchStatus(status.equals("1"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConfigUtils.remove("id");
		ConfigUtils.put("CITY_DATA", "");
	}

	/**
	 * On "0", resets the form, clears CITY_DATA and id, and finishes the host activity. On
	 * "10017", it calls VerificationUtil.isToken with the activity. Any other code shows the
	 * server's error_info.
	 */
	private RequestListener compileCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				SVProgressHUD.showSuccessWithStatus(mActivity, "添加收货地址成功！");
				et_compile_name.setText("");
				et_compile_phone.setText("");
				et_compile_zipCode.setText("");
				et_compile_particular_address.setText("");
				et_compile_address.setText("省  市  区");
				switchview.setSwitchStatus(false);
				ConfigUtils.put("CITY_DATA", "");
				ConfigUtils.put("id", "");
				mActivity.finish();
			} else if ("10017".equals(error_no)) {
				VerificationUtil.isToken(mActivity);
			}else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
	/**
	 * Handles the delete response exactly like the save callback, differing only in the success
	 * message.
	 */
	private RequestListener deleteCallBack = new RequestListener() {
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if ("0".equals(error_no)) {
				SVProgressHUD.showSuccessWithStatus(mActivity, "删除收货地址成功");
				et_compile_name.setText("");
				et_compile_phone.setText("");
				et_compile_zipCode.setText("");
				et_compile_particular_address.setText("");
				et_compile_address.setText("省  市  区");
				switchview.setSwitchStatus(false);
				ConfigUtils.put("CITY_DATA", "");
				ConfigUtils.put("id", "");
				mActivity.finish();
			}else if ("10017".equals(error_no)) {
				VerificationUtil.isToken(mActivity);
			}else {
				String error_info = JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
}
