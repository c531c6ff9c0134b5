/*
 * Lists the signed-in user's lottery records, ten per page, inside the host activity's shared
 * pull-to-refresh scroll view. onStart resets to page 1 and requests. lotteryCallBack parses the
 * page, hands it to the adapter with a first-page flag, then advances pageNo. onRefresh loads the
 * next page on pull-up only when the last reply's hasNext was "true", and restarts at page 1 on
 * pull-down. A request is sent only when the stored token passes VerificationUtil.isToken.
 */
package com.fenledex.shdb.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.LotteryData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryActivity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{

    private CustomListviewInScrollView lv_sunform;
    /**
     * Reused for every request and cleared first, so no keys carry over between pages; values mix
     * strings and ints.
     */
    private Map<Object, Object> lotteryMap = new HashMap<>();
    /**
     * Next page to request; starts at 1 and is incremented only after a successful reply.
     */
    private int pageNo = 1;
    private CommonActivity.TitleBar titleBar;
    private TextView titleMiddle;
    private List<LotteryData> lotteryList = new ArrayList<LotteryData>();
    /**
     * Raw string from the last reply; only an exact "true" lets a pull-up load more, and it is
     * null before the first reply.
     */
    private String hasNext;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sunform;
    }

    @Override
    protected void initView() {
        // The title text lives in the host activity's title bar, not in this fragment's layout.
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        titleMiddle.setText("抽奖记录");
        View rl_empty = findViewById(R.id.rl_empty);
        TextView id_emptytext = (TextView) findViewById(R.id.id_emptytext);
        Button id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        ImageView id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
        id_emptyimage.setBackgroundResource(R.drawable.noaword);
        id_emptybutton.setVisibility(View.GONE);
        id_emptytext.setText("您还没有抽奖记录呢！");
        lv_sunform = (CustomListviewInScrollView) findViewById(R.id.lv_sunform);
        // Divider colour is set here, with a height of 1 pixel below.
        lv_sunform.setDivider(new ColorDrawable(UIUtils.getContext().getResources().getColor(R.color.text_grayb))); //设置分割线
        // The empty-record panel is shown whenever the adapter has no rows.
        lv_sunform.setEmptyView(rl_empty);
        lv_sunform.setDividerHeight(1);

    }

    @Override
    protected void initData() {
        super.initData();
        CommonActivity.pull_refresh_scrollview.setOnRefreshListener(this);
        // The adapter starts over the initial empty lotteryList; later pages reach it through
        // reloadListView rather than through this list.
        adapter = new CommonAdapter<LotteryData>(UIUtils.getContext(), lotteryList, R.layout.item_lottery_listview) {
            @Override
            public void convert(ViewHolder helper, LotteryData item, int position) {
                ImageView iv_lottery = helper.getView(R.id.iv_lottery);
                TextView iv_lottery_title = helper.getView(R.id.iv_lottery_title);
                TextView iv_lottery_content = helper.getView(R.id.iv_lottery_content);
                TextView iv_lottery_time = helper.getView(R.id.iv_lottery_time);
                TextView iv_lottery_time1 = helper.getView(R.id.iv_lottery_time1);
                //设置数据
                ImageLoader.getInstance().displayImage(item.productImg, iv_lottery, ImageLoaderOptions.pager_options);
                iv_lottery_title.setText("商品名称：" + item.productName);
                iv_lottery_time.setText("抽奖时间：" + item.drawTime);
                iv_lottery_time1.setText("中奖时间：" + item.lotteryDate);
                iv_lottery_content.setText("商品详情：" + item.detailed);
            }
        };
        lv_sunform.setAdapter(adapter); //绑定数据
        adapter.notifyDataSetChanged(); //数据更新后重新显示数据
    }

    /**
     * Assigned in initData; lotteryCallBack dereferences it, so initData must run before any reply
     * arrives.
     */
    private CommonAdapter<LotteryData> adapter;

    @Override
    public void onStart() {
        super.onStart();
        // Every return to the started state reloads from the first page.
        pageNo = 1;//设置刷新为第一页
        httpSingle(pageNo);
    }

    /**
     * The parameter shadows the field; every caller passes the field's current value.
     */
    private void httpSingle(int pageNo) {
        String token = ConfigUtils.get("token");
        // Without a valid token no request is sent and a sign-in prompt is shown instead.
        if (VerificationUtil.isToken(token)){
            lotteryMap.clear();
            lotteryMap.put("token", token);
            lotteryMap.put("pageNo", pageNo);
            lotteryMap.put("pageSize", 10);
            lotteryMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.example/snatch/v1/user/winnerRecord", lotteryMap, lotteryCallBack);
        }else {
            showCodeErr("请登录后再试");
        }

    }

    /**
     * 列表数据
     */
    private RequestListener lotteryCallBack = new RequestListener() {
        @Override
        public void onResponse(String response) {
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            if (error_no.equals("0")) {
                String data = JsonUtils.getFieldValue(response, "data");
                hasNext = JsonUtils.getFieldValue(data,"hasNext");
                String result = JsonUtils.getFieldValue(data, "result");
                // Replaces lotteryList with just this page's items.
                lotteryList = JsonUtils.parseJsonToList(result, new TypeToken<List<LotteryData>>() {
                }.getType());
                // Reads the field at reply time. After onStart, pageNo 1 is reloaded with true and
                // becomes 2; a pull-up then sends 2, reloads with false and becomes 3.
                if (pageNo == 1) {
                    adapter.reloadListView(lotteryList, true);
                } else {
                    adapter.reloadListView(lotteryList, false);
                }
                pageNo++;
            } else if (error_no.equals("10017")) {
                VerificationUtil.isToken(mActivity);
            } else {
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }

        }

        // Failures are ignored: the list stays as it is and pageNo does not advance.
        @Override
        public void onError(Request request, Exception e) {

        }
    };

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Footer shown means a pull-up; with hasNext not "true" the pull-up sends nothing.
        if (CommonActivity.pull_refresh_scrollview.isFooterShown()) {//判断上拉
            if ("true".equals(hasNext))
                httpSingle(pageNo);
        } else if (CommonActivity.pull_refresh_scrollview.isHeaderShown()) {//判断下拉
            pageNo = 1;
            httpSingle(pageNo);
        }
        // Called right away, before any request finishes, so the refresh indicator closes whatever
        // the outcome.
        CommonActivity.pull_refresh_scrollview.onRefreshComplete();
    }
}
