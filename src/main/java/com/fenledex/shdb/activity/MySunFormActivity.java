/*
 * Loads the signed-in user's share posts from the server one page at a time and lists them inside
 * the host activity's shared pull-to-refresh scroll view. initView binds the title and the
 * empty-state views, initData builds the row adapter and takes the scroll view's pull events, and
 * onStart requests page 1. httpSingle posts the token, page number and a page size of 10, and the
 * callback hands each parsed page to the adapter. pageNo moves forward only after a full page
 * arrives. Pulling down restarts at page 1, and pulling up asks for pageNo only when the last
 * success said hasNext was "true".
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.SunFormData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.global.MyGridView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 晒单界面
 */
public class MySunFormActivity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private CommonActivity.TitleBar titleBar;
    private TextView titleMiddle;
    /**
     * Request parameters reused for every page; httpSingle clears the map before filling it, so
     * keys from an earlier request cannot linger.
     */
    private Map<Object, Object> mySunFormMap = new HashMap<Object, Object>();
    /**
     * Starts as the adapter's initial (empty) list; each successful response reassigns this field
     * to the newly parsed page, so afterwards it holds only that page's records.
     */
    private List<SunFormData> mySunFormList = new ArrayList<SunFormData>();
    /**
     * Created in initData, and onResponse calls it without a null check, so initData must have run
     * before any response arrives.
     */
    public CommonAdapter<SunFormData> adapter;
    private ViewPager detail_view;
    private CustomListviewInScrollView lv_sunform;
    /**
     * 1-based number of the page the next request asks for; reset to 1 on start and on pull-down,
     * incremented only after a full page of 10.
     */
    private int pageNo = 1;
    private ImageView id_emptyimage;
    private Button id_emptybutton;
    private TextView id_emptytext;
    /**
     * Raw "hasNext" string from the last successful response; it stays null until then, so a
     * pull-up before the first success sends nothing.
     */
    private String hasNext;
    private RelativeLayout rl_empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sunform;
    }

    @Override
    protected void initView() {
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        titleMiddle.setText("晒单记录");
        lv_sunform = (CustomListviewInScrollView) findViewById(R.id.lv_sunform);
        id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);

        rl_empty=(RelativeLayout) findViewById(R.id.rl_empty);
        id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        id_emptybutton.setText("立即夺宝");
        // The empty-state button starts hidden, so the click case in processClick runs only if
        // something makes it visible again.
        id_emptybutton.setVisibility(View.GONE);
        id_emptyimage.setBackgroundResource(R.drawable.no_sunform);
        id_emptytext = (TextView) findViewById(R.id.id_emptytext);
        id_emptytext.setText("您还没与晒单记录哦");
        // Whenever the adapter has no rows the list shows rl_empty in its place, with the image
        // and text set above.
        lv_sunform.setEmptyView(rl_empty);

    }

    /**
     * 可见的时候调用网络请求
     */
    @Override
    public void onStart() {
        super.onStart();
        // Resetting here makes every return to this screen request the first page, and the
        // callback then calls reloadListView with true.
        pageNo=1;
        httpSingle(pageNo);
    }

    private void httpSingle(int pageno) {
        String token = ConfigUtils.get("token");
        // Without a valid stored token no request is sent, and a prompt to log in is shown.
        boolean isToken = VerificationUtil.isToken(token);
        if (isToken) {
            mySunFormMap.clear();
            mySunFormMap.put("token", token);
            mySunFormMap.put("pageNo", pageno);
            // This size must match the count checked in onResponse, which treats exactly 10
            // records as a full page.
            mySunFormMap.put("pageSize", 10);
            mySunFormMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.snatch.example/app/v1/user/postSingleList", mySunFormMap, mySunFormCallBack);
        } else {
            showCodeErr("请登录后再试");
        }
    }

    private RequestListener mySunFormCallBack = new RequestListener() {

        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            // "0" is the success code; the page data sits under "data", with "hasNext" and the
            // record array "result" inside it.
            if (error_no.equals("0")) {
                LogUtils.i(response);
                String data = JsonUtils.getFieldValue(response, "data");
                hasNext = JsonUtils.getFieldValue(data, "hasNext");
                String result = JsonUtils.getFieldValue(data, "result");
                mySunFormList = JsonUtils.parseJsonToList(result, new TypeToken<List<SunFormData>>() {
                }.getType());
                // reloadListView gets true for page 1 and false for later pages, so a pull-down
                // reload and a load-more reach the adapter differently.
                if (pageNo == 1) {
                    adapter.reloadListView(mySunFormList, true);
                } else {
                    adapter.reloadListView(mySunFormList, false);
                }
                // Example: on page 1 a response with 10 records sets pageNo to 2 for the next
                // pull-up, while a response with 7 leaves pageNo at 1.
                if (mySunFormList.size() == 10) {
                    pageNo++;
                }
            } else if (error_no.equals("10017")) {
                // Error 10017 is passed to the activity overload of VerificationUtil.isToken, and
                // no message is shown here.
                VerificationUtil.isToken(mActivity);
            } else {
                // For any other code, the server's error_info text is shown to the user.
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        id_emptybutton.setOnClickListener(this);
        // The scroll view is a static field of CommonActivity, so this fragment gets its pull
        // events through that shared instance.
        CommonActivity.pull_refresh_scrollview.setOnRefreshListener(this);
        // The fields in this anonymous adapter are overwritten on every convert call, so they
        // refer to the row currently being bound and only during that call.
        adapter = new CommonAdapter<SunFormData>(UIUtils.getContext(), mySunFormList, R.layout.item_sunform_listview) {
            private MyGridView id_gridview;
            private ImageView id_imageview;
            private TextView tv_try;
            private TextView tv_commentno;
            private TextView id_name;
            private TextView id_time;
            private TextView tv_commodity_name;
            private TextView tv_commodity_content;
            private LinearLayout container;

            @Override
            public void convert(ViewHolder helper, final SunFormData sunFromdata, int position) {
                id_gridview = (MyGridView) helper.getView(R.id.id_gridview);
                tv_try = (TextView) helper.getView(R.id.tv_try);
                tv_commentno = (TextView) helper.getView(R.id.tv_commentno);
                id_name = (TextView) helper.getView(R.id.id_name);
                id_time = (TextView) helper.getView(R.id.id_time);
                id_imageview = (ImageView) helper.getView(R.id.id_imageview);
                tv_commodity_name = (TextView) helper.getView(R.id.tv_commodity_name);
                tv_commodity_content = (TextView) helper.getView(R.id.tv_commodity_content);
                container = (LinearLayout) helper.getView(R.id.container);
                // A tap on the row opens MySunDetailsActivity with the whole record under the key
                // "sunFromdata", so SunFormData has to be Serializable or Parcelable for this
                // putExtra call.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(UIUtils.getContext(), MySunDetailsActivity.class);
                        intent.putExtra("sunFromdata",sunFromdata);
                        getActivity().startActivity(intent);
                    }
                });
                id_imageview = (ImageView) helper.getView(R.id.id_imageview);
                // Concatenating with "" turns a null field into the text "null" and not an empty
                // label; the next four setText calls do the same.
                id_name.setText(sunFromdata.userName + "");
                id_time.setText(sunFromdata.shareDate + "");
                tv_commodity_name.setText("" + sunFromdata.shareTitle);
                tv_commodity_content.setText("" + sunFromdata.shareContent);
                tv_commentno.setText(sunFromdata.replyCount + "");
                ImageLoader.getInstance().displayImage(sunFromdata.userFace, id_imageview, ImageLoaderOptions.headicon_options);
                final List<String> list = sunFromdata.shareImages220;
                // Each row gets its own nested adapter over the small thumbnail URLs in
                // shareImages220, one grid cell per URL.
                id_gridview.setAdapter(new CommonAdapter<String>(UIUtils.getContext(), list, R.layout.item_sunform_gridview) {
                    @Override
                    public void convert(ViewHolder helper, String item, int position) {
                        ImageView image_gridview = (ImageView) helper.getView(R.id.id_imageview);
                        ImageLoader.getInstance().displayImage(item, image_gridview, ImageLoaderOptions.options);
                        // Any thumbnail tap opens ViewPagerActivity with the full shareImagesBig
                        // list; the tapped position is not passed on.
                        image_gridview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UIUtils.getContext(), ViewPagerActivity.class);
                                // The cast needs shareImagesBig to be an ArrayList at runtime;
                                // another List type throws ClassCastException here.
                                intent.putStringArrayListExtra("shareImagesBig", (ArrayList<String>) sunFromdata.shareImagesBig);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                });
                tv_try = (TextView) helper.getView(R.id.tv_try);
                // The "try" label is hidden on every row of this list.
                tv_try.setVisibility(View.GONE);
            }
        };
        lv_sunform.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 上拉加载更多，下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The footer shown means a pull-up for more; the header shown means a pull-down to reload.
        if (CommonActivity.pull_refresh_scrollview.isFooterShown()) {
            if ("true".equals(hasNext)) {
                httpSingle(pageNo);
            }
        } else if (CommonActivity.pull_refresh_scrollview.isHeaderShown()) {
            pageNo = 1;
            httpSingle(pageNo);
        }
        // This runs right after the request is sent and not in the callback, so the refresh
        // indicator closes before the new data arrives.
        CommonActivity.pull_refresh_scrollview.onRefreshComplete();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.id_emptybutton:
                // Sets a callback that checks MainActivity's static goods tab button and runs
                // doSth, then closes the host activity.
                MainActivity mainActivity = new MainActivity();
                mainActivity.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_goods.setChecked(true);
                    }
                });
                mainActivity.doSth();
                mActivity.finish();
                break;
        }
    }
}
