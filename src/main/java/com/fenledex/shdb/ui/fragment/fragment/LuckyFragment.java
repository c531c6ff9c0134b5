/*
 * Shows a paged list of draw results that is fetched by POST, refreshed from page 1 on pull-down,
 * and extended with the next page on pull-up while the response's hasNext is "true". Each response
 * sets the server time and the device clock reading at arrival. The row binder uses these to count
 * down to each open draw's end. Rows with status 1 show the winner's details. Rows with status 2
 * show a countdown; when it ends, the row reads "正在开奖!" and page 1 is requested again three
 * seconds later.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.LuckyPageListData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;
import cn.iwgang.countdownview.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *幸运
 *
 */
public class LuckyFragment extends BaseFragment {
    private TextView title_middle;
    private CommonAdapter<LuckyPageListData> adapter;
    private List<String> list = new ArrayList<String>();
    //当前页数
    private int currentpage = 1;
    //下一页的标记
    private String hasNext;
    /**
     * Rows parsed from the latest response alone; they are handed to the adapter, which is built
     * on luckylistall.
     */
    private List<LuckyPageListData> luckylist = new ArrayList<LuckyPageListData>();
    /**
     * Backing list of the adapter, so item clicks index into it by list position.
     */
    private List<LuckyPageListData> luckylistall = new ArrayList<LuckyPageListData>();
    /**
     * One parameter map reused for every request; each call overwrites its keys rather than
     * building a new map.
     */
    private Map<Object, Object> map = new HashMap<Object, Object>();
    private ImageView iv_lucky;
    private ImageView iv_publish;
    private TextView tv_period;
    private TextView tv_zzkj;
    private TextView tv_time;
    private TextView zzkj;
    private TextView tv_username;
    private TextView tv_price;
    private TextView tv_thispart;
    private TextView tv_luckynumber;
    private CustomListviewInScrollView pull_refresh_listview;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private CountdownView countdownView;
    private long etime;
    //服务器时间
    private long starttime;
    //收到服务器时间时的本机时钟(SystemClock.elapsedRealtime)
    private long receivetime;
    //距离开奖的剩余时间
    private long time;
    private LinearLayout lt_openluck;
    private LinearLayout lt_counttime;
    private ImageView id_emptyimage;
    private View emptyView;
    private Button id_emptybutton;
    private TextView id_emptytext;
    private String endtime;
    private View view;
    /**
     * 1 while a countdown-triggered reload is queued on the handler, 0 otherwise; it keeps several
     * ending rows to one reload and forces page 1 in gethttpData.
     */
    private int reloadPending = 0;
    private CountdownView textView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lucky_content;
    }

    @Override
    protected void initView() {
        pull_refresh_listview = (CustomListviewInScrollView) findViewById(R.id.customlistview);
        pull_refresh_listview.setFooterDividersEnabled(true);
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        title_middle = (TextView) findViewById(R.id.title_middle);
        // Applies the shared refresh look to this scroll view before refreshing is enabled.
        new CustomRefreshStyle(pull_refresh_scrollview);
        CustomRefreshStyle.refreshAllScrollView();
        //标题
        title_middle.setText("幸运");
        emptyView = findViewById(R.id.emptyView);
        id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        // Clicks are routed to processClick, which handles only this empty-state button.
        id_emptybutton.setOnClickListener(this);
        id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
        id_emptyimage.setBackgroundResource(R.drawable.no_award);
        id_emptytext = (TextView) findViewById(R.id.id_emptytext);
        id_emptytext.setText("这里什么都没有,赶快出去弄出一点动静吧");
    }

    @Override
    protected void initData() {
        // Listeners are attached before the adapter exists, so the first data request must not
        // come earlier than onActivityCreated.
        super.initData();
        //listview条目点击事件
        itemclick();
        refreshData();
        adapter = new CommonAdapter<LuckyPageListData>(UIUtils.getContext(), luckylistall, R.layout.item_lucky_listview) {
            @Override
            public void convert(final ViewHolder helper, final LuckyPageListData item, final int position) {
                countdownView = helper.getView(R.id.cv_countdownViewTest2);
                tv_period = helper.getView(R.id.tv_period);
                tv_zzkj = helper.getView(R.id.tv_zzkj);
                iv_lucky = helper.getView(R.id.iv_lucky);
                iv_publish = helper.getView(R.id.iv_publish);
                tv_price = helper.getView(R.id.tv_price);
                lt_openluck = helper.getView(R.id.lt_openluck);
                lt_counttime = helper.getView(R.id.lt_counttime);
                tv_username = helper.getView(R.id.tv_username);
                tv_luckynumber = helper.getView(R.id.tv_luckynumber);
                tv_time = helper.getView(R.id.tv_time);
                tv_thispart = helper.getView(R.id.tv_thispart);
                //图片
                ImageLoader.getInstance().displayImage(item.getProductImg(), iv_lucky,  ImageLoaderOptions.headicon_corneroptions);
                tv_period.setText("(第" + item.getProductPeriod() + "期)" + item.getProductName());
                tv_price.setText("价值:¥" + item.getProductPrice());
                // Only statuses 1 and 2 change the row. Any other value leaves the row's views as
                // an earlier bind set them.
                int status = item.getSpStatus();
                System.out.println(status + "status");
                //取决于状态
                if (status == 1) {
                    iv_publish.setVisibility(View.GONE);
                    //倒计时
                    lt_counttime.setVisibility(View.GONE);
                    //如果状态==1已开奖显示名字参与次数等
                    lt_openluck.setVisibility(View.VISIBLE);
                    tv_username.setText("中奖者:" + item.getUserName());
                    tv_thispart.setText("本期参与:" + item.getBuyNumberCount() + "人次");
                    tv_luckynumber.setText("幸运号码:" + item.getRandomNumber());
                    tv_time.setText("揭晓时间:" + item.getSpellbuyEndDate());
                } else if (status == 2) {
                    endtime = item.getSpellbuyEndTime();
                    // endtime must be a decimal millisecond count; Long.parseLong throws
                    // NumberFormatException on anything else.
                    etime = Long.parseLong(endtime);
                    // Milliseconds left, measured against the server clock from the last response
                    // less the device time passed since it came. Example: end 1,000,600,000 minus
                    // server 1,000,000,000 gives 600000 ms, a ten-minute countdown, or 540000 ms when
                    // the row is bound a minute after the response.
                    time = etime - starttime - (SystemClock.elapsedRealtime() - receivetime);
                    System.out.println(time + "time");
                    lt_openluck.setVisibility(View.GONE);
                    lt_counttime.setVisibility(View.VISIBLE);
                    tv_zzkj.setText("福彩开奖中");
                    countdownView.setVisibility(View.GONE);
                    tv_zzkj.setVisibility(View.VISIBLE);
                    // 开奖时间已过不足五分钟时仍显示倒计时
                    if (time > (- 5 * 60 * 1000)) {
                        countdownView.setVisibility(View.VISIBLE);
                        iv_publish.setVisibility(View.VISIBLE);
                        tv_zzkj.setVisibility(View.GONE);
                        countdownView.setTag("test2");
                        countdownView.start(time);
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                cv.setVisibility(View.GONE);
                                // This row's view (not bound again, which would restart the
                                // countdown) shows "正在开奖!" instead of the countdown.
                                view = helper.getConvertView();
                                zzkj = (TextView) view.findViewById(R.id.tv_zzkj);
                                view.findViewById(R.id.cv_countdownViewTest2).setVisibility(View.GONE);
                                zzkj.setText("正在开奖!");
                                zzkj.setVisibility(View.VISIBLE);
                                // If three rows end within the same three seconds, only the first
                                // one queues message 1; the other rows only change their own text.
                                if (reloadPending == 0) {
                                    handler.sendEmptyMessageDelayed(1, 3 * 1000);
                                    reloadPending = 1;
                                }
                            }
                        });
                    }
                }
            }
        };
        pull_refresh_listview.setAdapter(adapter);
        // When the adapter has no rows, the list shows the no-award image, the message and the
        // button set up in initView.
        pull_refresh_listview.setEmptyView(emptyView);
    }

    //条目点击事件
    private void itemclick() {
        //listview条目点击事件
        pull_refresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into luckylistall, so the list must have
                // no header rows ahead of the data.
                int spid = luckylistall.get(position).getSpellbuyProductId();
                intent = new Intent();
                intent.putExtra("spellbuyProductId", spid);
                // The detail screen is opened with the flag "boolean" set to false and the row's
                // spellbuyProductId.
                intent.putExtra("boolean", false);
                UIUtils.startActivity(AwardDetailActivity.class, intent);
            }
        });
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.id_emptybutton:
                // A new MainActivity object is made only to carry the callback; postExec checks
                // the home tab through the static rb_main_HomePage field.
                MainActivity main = new MainActivity();
                main.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_HomePage.setChecked(true);
                    }
                });
                main.doSth();
                break;
        }
    }

    //网络请求数据
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load happens here, with currentpage still 1, after initData has built the
        // adapter that onResponse fills.
        super.onActivityCreated(savedInstanceState);
        gethttpData();
    }

    /**
     * Created on the thread that builds the fragment, so messages run there. Message 1 is the
     * reload of page 1 queued by a row whose countdown has ended.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    currentpage = 1;
                    gethttpData();
                    // Cleared only after gethttpData has run, so that request still sees reloadPending == 1
                    // and asks for page 1.
                    reloadPending = 0;
                    break;
            }
        }
    };

    private void gethttpData() {
        map.put("phoneType", CacheUtils.get("phoneType"));
        // While a countdown-triggered reload is pending (reloadPending == 1), always request page 1 whatever
        // currentpage holds.
        if (reloadPending == 0) {
            map.put("pageNo", currentpage);
        } else {
            map.put("pageNo", 1);
        }
        // Eight rows per page; currentpage counts pages of this size.
        map.put("pageSize", 8);
        HttpHelper.postStringResult("http://api.example/snatch_api/v1/product/luckList", map, callBack);
    }

    /**
     * Shared by every request. Responses go to the adapter as they arrive, with no check that they
     * answer the most recent request.
     */
    private RequestListener callBack = new RequestListener() {
        private String timeStamp;
        private String page;
        private String result;
        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            timeStamp = JsonUtils.getFieldValue(response, "timeStamp");
            // A missing or non-numeric timeStamp throws here, before the list or refresh indicator
            // is touched.
            starttime = Long.parseLong(timeStamp);
            // Taken right after starttime so the binder can age the server time by device time
            // that ignores wall-clock changes.
            receivetime = SystemClock.elapsedRealtime();
            page = JsonUtils.getFieldValue(response, "page");
            result = JsonUtils.getFieldValue(page, "result");
            hasNext = JsonUtils.getFieldValue(page, "hasNext");
            // Clears the previous page's list object before the new parsed list replaces the
            // field.
            luckylist.clear();
            luckylist = (List<LuckyPageListData>) JsonUtils.parseJsonToList(result, new TypeToken<List<LuckyPageListData>>() {
            }.getType());
            // The flag passed to reloadListView is true only for page 1, which covers pull-down,
            // the first load and countdown reloads.
            if (currentpage == 1) {
                adapter.reloadListView(luckylist, true);
            } else {
                adapter.reloadListView(luckylist, false);
            }
            // The refresh indicator is ended here, whether or not the page had rows.
            pull_refresh_scrollview.onRefreshComplete();
        }

        @Override
        public void onError(Request request, Exception e) {
            pull_refresh_scrollview.onRefreshComplete();
        }
    };

    private void refreshData() {
        // Both pull directions go to refreshlistener. Pulling down resets the page to 1; pulling
        // up moves to the next page.
        pull_refresh_scrollview.setOnRefreshListener(refreshlistener);
    }

    //下拉刷新上拉加载更多
    private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshlistener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        //下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Resetting to 1 first makes onResponse pass true for the new rows.
            currentpage = 1;
            gethttpData();
        }

        //上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Only the exact text "true" counts; a null hasNext or any other value stops paging.
            if ("true".equals(hasNext)) {
                // The counter is raised before the request is sent, so a failed request still
                // leaves it one page ahead.
                currentpage = currentpage + 1;
                gethttpData();
            } else {
                // With no next page, only the pull-up spinner is ended, so the list is left as it
                // is.
                pull_refresh_scrollview.onRefreshComplete();
            }
        }
    };
}
