/*
 * Shows a paged list of LICData entries in a pull-to-refresh scroll view, and lets the user
 * approve or reject each entry. initView binds the views and the empty state, initData builds the
 * adapter and requests page 1, httplic posts the page request with the stored token, and
 * licCallBack parses data.result into the adapter. A header pull resets pageNo to 1, and a footer
 * pull advances it only when the last response said hasNext is "true". A row's yes/no buttons post
 * an audit request, and a successful audit reloads from page 1. licMap is one shared map that is
 * cleared before every request.
 */
package com.fenledex.shdb.activity;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.LICData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LICActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private TextView title_middle;
	private View back;
	private CustomListviewInScrollView lv_lic;
	private CommonAdapter<LICData> licAdapter;
	private PullToRefreshScrollView sc_lic;
	/**
	 * Holds the parameters for both the list request and the audit request; each caller clears it
	 * first, so it only ever holds the most recent call's values.
	 */
	private Map<Object, Object> licMap = new HashMap<Object, Object>();
	private Button id_emptybutton;
	private ImageView id_emptyimage;
	/**
	 * The raw hasNext string from the last successful list response; it is null until one arrives,
	 * so a footer pull before that requests nothing.
	 */
	private String hasNext;
	private TextView id_emptytext;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single;
	}

	@Override
	protected void initView() {
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("推广员管理");
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		sc_lic = (PullToRefreshScrollView) findViewById(R.id.sc_single);
		lv_lic = (CustomListviewInScrollView) findViewById(R.id.lv_single);
		new CustomRefreshStyle(sc_lic).refreshAllScrollView();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_empty);
		id_emptytext = (TextView) findViewById(R.id.id_emptytext);
		id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
		id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
		// The list shows this layout whenever the adapter has no rows, and its button opens
		// ShareFriendsActivity through processClick.
		lv_lic.setEmptyView(layout);
		id_emptybutton.setVisibility(View.VISIBLE);
		id_emptybutton.setText("立即推广");
		id_emptyimage.setBackground(getResources().getDrawable(
				R.drawable.head2));
		id_emptytext.setText("您还没有小伙伴呢~~~~");
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.id_emptybutton:
			UIUtils.startActivity(ShareFriendsActivity.class);
			break;
		default:
			break;
		}
	}

	List<LICData> mylicList = new ArrayList<>();
	/**
	 * mylicList holds only the latest parsed page, while mylicListAll is the list handed to the
	 * adapter, and the row positions used in gethttp index into it.
	 */
	List<LICData> mylicListAll = new ArrayList<>();

	@Override
	protected void initData() {
		back.setOnClickListener(this);
		id_emptybutton.setOnClickListener(this);
		sc_lic.setOnRefreshListener(this);
		licAdapter = new CommonAdapter<LICData>(this, mylicListAll,
				R.layout.item_lic_list) {
			private View.OnClickListener clicklistener;

			@SuppressLint("ResourceAsColor")
			@Override
			public void convert(ViewHolder helper, LICData mylic, int position) {
				TextView tv_lic_user_id = helper.getView(R.id.tv_lic_user_id);
				TextView tv_lic_time_content = helper
						.getView(R.id.tv_lic_time_content);
				TextView tv_lic_city_time = helper
						.getView(R.id.tv_lic_city_time);
				TextView tv_yes = helper.getView(R.id.tv_yes);
				TextView tv_lic_city_agency = helper
						.getView(R.id.tv_lic_city_agency);
				TextView tv_lic_show = helper.getView(R.id.tv_lic_show);
				TextView tv_no = helper.getView(R.id.tv_no);
				View id_view = helper.getView(R.id.id_view);
				LinearLayout ll_yesorno = helper.getView(R.id.ll_yesorno);
				tv_lic_time_content.setText(mylic.applyDate + "");
				tv_lic_city_time.setText(mylic.auditDate + "");
				tv_lic_user_id.setText(mylic.userId + "");
				// The tags carry the adapter position to the click handler, which turns it back
				// into an int with Integer.parseInt, so a recycled row always reports the position
				// it was last bound to.
				tv_yes.setTag(position);
				tv_no.setTag(position);
				// A new listener is built on every bind and assigned to both buttons; it gets the
				// row from the view tag, not from the captured position.
				clicklistener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int posi = Integer.parseInt(v.getTag()
								.toString());
						switch (v.getId()) {
						case R.id.tv_yes:
							gethttp(2, posi);
							break;
						case R.id.tv_no:
							gethttp(3, posi);
							break;
						default:
							break;
						}
					}

					// auditType 2 approves, 3 rejects the entry at position
					private void gethttp(int auditType, int position) {
						String token = ConfigUtils.get("token");
						if (VerificationUtil.isToken(token)) {
							licMap.clear();
							licMap.put("token", token);
							// auditId is read from mylicListAll at click time, so the list must
							// still match the rows on screen when the button is pressed.
							licMap.put("auditId",
									mylicListAll.get(position).id);
							licMap.put("auditType", auditType);
							licMap.put("phoneType",
									CacheUtils.get("phoneType"));
							// request body is the JSON map, Base64-encoded
							String json = JsonUtils
									.parseMapToJson(licMap);
							byte[] b = json.getBytes();
							// Base64.DEFAULT wraps the output with line breaks, and the encoded
							// text is sent exactly as produced.
							String strBase64 = new String(Base64.encode(b, Base64.DEFAULT));
							HttpHelper
									.postStr(
											"http://api.example/fenledex_snatch/v1/user/auditOperation",
											strBase64, callBack);
							System.out.println(mylic.id + "auditId");
						} else {
							showCodeErr("请登录后再试");
						}
					}

					private RequestListener callBack = new RequestListener() {

						@Override
						public void onResponse(String response) {
							LogUtils.i(response);
							String error_no = JsonUtils.getFieldValue(
									response, "error_no");
							// Only error_no "0" does anything; any other code and any network
							// error are ignored without a message. Success reloads page 1 so that
							// the changed status is displayed.
							if ("0".equals(error_no)) {
								pageNo = 1;
								httplic(pageNo);
							}
						}

						@Override
						public void onError(Request request, Exception e) {
						}
					};
				};
				tv_yes.setOnClickListener(clicklistener);
				tv_no.setOnClickListener(clicklistener);
				String status = "";
				// Status 0 and 1 style the yes/no box and its text blue and hide the result and
				// audit fields, though only 1 sets the box visible. Status 2 and 3 hide the
				// buttons and show the status text with both audit fields. Any other value leaves
				// the recycled views as they were.
				switch (mylic.status) {
				case 0:
					status = "待申请";
					ll_yesorno.setBackground(getResources().getDrawable(
							R.drawable.box_blue_shape));
					tv_lic_show.setVisibility(View.GONE);
					id_view.setBackgroundColor(getResources().getColor(
							R.color.blue));
					tv_yes.setTextColor(getResources()
							.getColor(R.color.blue));
					tv_no.setTextColor(getResources()
							.getColor(R.color.blue));
					tv_lic_city_time.setVisibility(View.GONE);
					tv_lic_city_agency.setVisibility(View.GONE);
					break;
				case 1:
					status = "正在申请";
					ll_yesorno.setVisibility(View.VISIBLE);
					ll_yesorno.setBackground(getResources().getDrawable(
							R.drawable.box_blue_shape));
					tv_lic_show.setVisibility(View.GONE);
					id_view.setBackgroundColor(getResources().getColor(
							R.color.blue));
					
					tv_yes.setTextColor(getResources()
							.getColor(R.color.blue));
					tv_no.setTextColor(getResources()
							.getColor(R.color.blue));
					tv_lic_city_time.setVisibility(View.GONE);
					tv_lic_city_agency.setVisibility(View.GONE);
					break;
				case 2:
					status = "申请成功";
					ll_yesorno.setVisibility(View.GONE);
					tv_lic_show.setVisibility(View.VISIBLE);
					tv_lic_city_time.setVisibility(View.VISIBLE);
					tv_lic_city_agency.setVisibility(View.VISIBLE);
					break;
				case 3:
					status = "申请失败";
					tv_lic_city_time.setVisibility(View.VISIBLE);
					tv_lic_city_agency.setVisibility(View.VISIBLE);
					tv_lic_show.setVisibility(View.VISIBLE);
					ll_yesorno.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// For a status outside 0 to 3 the text is set to the empty string.
				tv_lic_show.setText(status);
			}
		};
		lv_lic.setAdapter(licAdapter);
		licAdapter.notifyDataSetChanged();
		// This is the first load, and pageNo is still 1 here.
		httplic(pageNo);
	}

	private RequestListener licCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				LogUtils.i(response);
				String data = JsonUtils.getFieldValue(response, "data");
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");
				mylicList = (List<LICData>) JsonUtils.parseJsonToList(result,
						new TypeToken<List<LICData>>() {
						}.getType());
				// The second argument is true only for page 1, which separates a fresh load from a
				// later page.
				if (pageNo == 1) {
					licAdapter.reloadListView(mylicList, true);
				} else {
					licAdapter.reloadListView(mylicList, false);
				}
			} else if (error_no.equals("10017")) {
				VerificationUtil.isToken(LICActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response,
						"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
			// A failed load rolls pageNo back so the next footer pull asks for the same page
			// again. For example, if page 3 fails, pageNo drops to 2, and the next pull raises it
			// to 3 again. Page 1 is never lowered.
			if (pageNo > 1) {
				pageNo--;
			}
			showCodeErr("网络连接失败！");
		}
	};
	/**
	 * The current page, counting from 1; a footer pull raises it before requesting, and a header
	 * pull or a successful audit resets it to 1.
	 */
	private int pageNo = 1;

	/**
	 * The parameter shadows the field, and callers pass the field's value. Each request asks for
	 * 10 rows with order desc; without a valid token the method only shows an error and sends
	 * nothing.
	 */
	private void httplic(int pageNo) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			licMap.clear();
			licMap.put("token", token);
			licMap.put("pageNo", pageNo);
			licMap.put("pageSize", 10);
			licMap.put("order", "desc");
			licMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.example/fenledex_snatch/v1/user/generalizeManageList", licMap,
					licCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (sc_lic.isFooterShown()) {
			if ("true".equals(hasNext)) {
				pageNo++;
				httplic(pageNo);
			}
		} else if (sc_lic.isHeaderShown()) {
			pageNo = 1;
			httplic(pageNo);
		}
		// The refresh indicator is closed at once, before the request has answered.
		sc_lic.onRefreshComplete();
	}
}
