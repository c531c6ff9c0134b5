/*
 * Shows the user's commission-points records as a paged list inside the host activity's shared
 * pull-to-refresh scroll view. Each start requests page 1. Pulling the footer requests the page
 * held in pageNo, but only when the last reply said hasNext was "true". Pulling the header goes
 * back to page 1. The callback parses the result array into ROCData items and passes them to
 * reloadListView, with true for page 1 and false otherwise, then advances pageNo; a missing token
 * blocks the request and shows a login prompt.
 */
package com.fenledex.shdb.activity;

import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.ROCData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ROCActivity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{


	private Map<Object,Object> rocMap=new HashMap<Object, Object>();
	private List<ROCData> rocList = new ArrayList<ROCData>();
	private CustomListviewInScrollView roc_listView;
	public CommonAdapter<ROCData> rocAdapter;
	
	/**
	 * Next page to request; it starts at 1 and grows by one after each successful reply.
	 */
	private int pageNo=1;
	/**
	 * Raw hasNext text from the last successful reply; it is null before the first reply.
	 */
	private String hasNext;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_roc;
	}

	@Override
	protected void initView() {
		CommonActivity.TitleBar tb = mActivity.getTitleBar();
		tb.titleMiddle.setText("兑换记录");
		
		roc_listView=(CustomListviewInScrollView) findViewById(R.id.roc_listView);
		
		CommonActivity.pull_refresh_scrollview.setOnRefreshListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		pageNo=1;
		httpSingle(pageNo);
	}
	
	private void httpSingle(int pageNo) {
		String token=ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			rocMap.clear();
			rocMap.put("token",token);
			// This pageNo is the parameter, which shadows the field of the same name.
			rocMap.put("pageNo", pageNo);
			rocMap.put("pageSize", 20);
			rocMap.put("phoneType",CacheUtils.get("phoneType"));
			HttpHelper.postString("http://snatch.example/fenledex_snatch/v1/user/commissionPointsList",
							rocMap,rocCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}
	private RequestListener rocCallBack=new RequestListener() {
		@Override
		public void onResponse(String response) {
			LogUtils.i(response);
			String error_no=JsonUtils.getFieldValue(response, "error_no");
			if(error_no.equals("0")){
				String data=JsonUtils.getFieldValue(response, "data");
				hasNext=JsonUtils.getFieldValue(data, "hasNext");
				String result=JsonUtils.getFieldValue(data, "result");
				Type type = new TypeToken<List<ROCData>>(){}.getType();
				// The field is replaced by the list parsed from this reply rather than extended.
				rocList=(List<ROCData>) JsonUtils.parseJsonToList(result,type);
				// Compares the field, not the page that was requested; e.g. after onStart pageNo
				// is 1, so the list is reloaded with true, and then pageNo becomes 2.
				if (pageNo== 1) {
					rocAdapter.reloadListView(rocList,true);
				}else{
					rocAdapter.reloadListView(rocList,false);
				}
				pageNo++;
			}else if(error_no.equals("10017")){
				VerificationUtil.isToken(mActivity);
			} else {
				String error_info=JsonUtils.getFieldValue(response, "error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {
		}
		
	};
	
	@Override
	protected void initData() {
		super.initData();
		// The adapter starts with rocList as it is here; later replies hand their new lists over
		// through reloadListView.
		rocAdapter=new CommonAdapter<ROCData>(mActivity, rocList, R.layout.item_roc_list) {
			
			@Override
			public void convert(ViewHolder helper, ROCData rocData, int position) {
				TextView tv_roc_time=(TextView) helper.getView(R.id.tv_roc_time);
				TextView tv_roc=(TextView) helper.getView(R.id.tv_roc);
				TextView tv_roc_title=(TextView) helper.getView(R.id.tv_roc_title);
				tv_roc.setText(rocData.pay);
				tv_roc_time.setText(rocData.date);
				tv_roc_title.setText(rocData.detailed);
			}
		};
		roc_listView.setAdapter(rocAdapter);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The footer branch is tested first, so the header branch runs only when the footer is not
		// shown.
		if(CommonActivity.pull_refresh_scrollview.isFooterShown()){
			if("true".equals(hasNext)){
				httpSingle(pageNo);
			}
		}else if(CommonActivity.pull_refresh_scrollview.isHeaderShown()){
			pageNo=1;
			httpSingle(1);
		}
		// Called right away, before the reply to the request above arrives.
		CommonActivity.pull_refresh_scrollview.onRefreshComplete();
	}

}
