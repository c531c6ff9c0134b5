/*
 * Shows another user's participation records in a paged list inside a pull-to-refresh scroll view,
 * and lets the viewer look up the numbers held in one period. initData builds the adapter and
 * requests page one. snatchdCallBack then fills or extends the adapter and advances pageNo, while
 * onRefresh uses pageNo and hasNext to choose the next page. Rows have two layouts, selected by
 * buyStatus. A row's check-number button posts a second request through the same shared
 * snatchdMap, and codeCallBack shows the returned numbers in a popup. Tapping a row opens
 * AwardDetailActivity for that row's spellbuyProductId.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.activity.ElseUserActivity;
import com.fenledex.shdb.activity.LoginActivity;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.base.EUFragment;
import com.fenledex.shdb.bean.RecordPublish;
import com.fenledex.shdb.bean.SnatchData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.AddGoodsCar;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.IRPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 他人的参与记录Fragment
 */
public class SnatchFragment extends EUFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>,
        AdapterView.OnItemClickListener {
    /**
     * Container for the list; pulling the header reloads page one, and pulling the footer asks for
     * the next page.
     */
    private PullToRefreshScrollView sc_fragment;
    /**
     * Raw "hasNext" string from the last successful page; a footer pull sends a request only when
     * it equals "true", so it stays null and blocks paging until a response arrives.
     */
    private String hasNext;
    /**
     * Parameter map shared by httpSntch and getSnatchCode; each clears it before refilling, so
     * keys from one request are not sent with the other.
     */
    private Map<Object, Object> snatchdMap = new HashMap<>();
    private SnatchdAdapter snatchAdapter;
    private CustomListviewInScrollView lv_fragment;
    /**
     * Next page to request; reset to 1 by initData and header pulls, and advanced only after a
     * successful response.
     */
    private int pageNo = 1;
    /**
     * Holds just the most recent page's rows; the adapter keeps the accumulated list.
     */
    List<RecordPublish> snatchList = new ArrayList<>();
    private ImageView id_emptyimage;
    private RelativeLayout rl_gone;
    private View id_emptybutton;
    private TextView id_emptytext;
    //接口回调：参与记录类型回调
    private RequestListener snatchdCallBack = new RequestListener() {

        @Override
        public void onResponse(String response) {
            // The indicator is stopped before the body is examined, so it ends on both the success
            // and the error path.
            sc_fragment.onRefreshComplete();
            // An error_no of "0" marks success; any other value shows the server's error_info
            // instead.
            if (JsonUtils.getFieldValue(response, "error_no").equals("0")) {
                String data = JsonUtils.getFieldValue(response, "data");
                // hasNext is read from the raw data string, apart from the Gson mapping into
                // SnatchData.
                hasNext = JsonUtils.getFieldValue(data, "hasNext");
                Gson gson = new Gson();
                SnatchData snatchData = gson.fromJson(data, SnatchData.class);
                snatchList = snatchData.result;
                // Page one replaces the rows and later pages append; for example, a 10-row page 1
                // followed by a 10-row page 2 leaves 20 rows.
                if (pageNo == 1) {
                    snatchAdapter.reloadListView(snatchList, true);
                } else {
                    snatchAdapter.reloadListView(snatchList, false);
                }
                // Only a successful response moves the page on, so after a failure the next footer
                // pull asks for the same page again.
                pageNo++;
            } else {
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // A network failure stops the indicator and leaves pageNo and hasNext as they were.
            sc_fragment.onRefreshComplete();
            showCodeErr("网络连接失败！");
        }
    };
    /**
     * Set by getSnatchCode and read by codeCallBack for the popup title; a second lookup sent
     * before the first answer overwrites it.
     */
    private int buyCount;

    /**
     * Asks for one page of at most 10 records for the user id given to the constructor; the answer
     * goes to snatchdCallBack.
     */
    private void httpSntch(int pageNo) {
        snatchdMap.clear();
        snatchdMap.put("userId", id);
        snatchdMap.put("pageNo", pageNo);
        snatchdMap.put("pageSize", 10);
        snatchdMap.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/u/userBuyList", snatchdMap, snatchdCallBack);
    }

    /**
     * User whose records are listed; sent as userId on each page request.
     */
    private int id;
    /**
     * Activity passed to the constructor, used to inflate row layouts.
     */
    private Context context;

    public SnatchFragment(ElseUserActivity elseUserActivity, int id) {
        this.id = id;
        this.context = elseUserActivity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eu;
    }


    @Override
    protected void initView() {
        sc_fragment = (PullToRefreshScrollView) findViewById(R.id.sc_fragment);
        lv_fragment = (CustomListviewInScrollView) findViewById(R.id.lv_fragment);
        id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
        rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
        id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        id_emptytext = (TextView) findViewById(R.id.id_emptytext);
        id_emptytext.setText("他还没有夺宝呢~~~");
        id_emptytext.setVisibility(View.VISIBLE);
        id_emptybutton.setVisibility(View.GONE);
        id_emptyimage.setBackgroundResource(R.drawable.noaword);
        // rl_gone, with the "nothing yet" text set above, is shown whenever the adapter reports
        // zero rows, including before the first page arrives.
        lv_fragment.setEmptyView(rl_gone);
        new CustomRefreshStyle(sc_fragment);
        CustomRefreshStyle.refreshAllScrollView();
    }

    @Override
    protected void initData() {
        super.initData();
        sc_fragment.setOnRefreshListener(this);
        // The adapter is attached before the first request so that snatchdCallBack always finds
        // one to reload.
        snatchAdapter = new SnatchdAdapter();
        lv_fragment.setAdapter(snatchAdapter);
        //请求网络
        pageNo = 1;
        httpSntch(pageNo);
        lv_fragment.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A footer pull with hasNext other than "true" sends nothing and falls through to stop the
        // indicator.
        if (sc_fragment.isFooterShown()) {
            if ("true".equals(hasNext)) {
                httpSntch(pageNo);
                return;
            }
        } else if (sc_fragment.isHeaderShown()) {
            // Resetting pageNo makes the response take the page-one branch, which clears the old
            // rows before adding the new ones.
            pageNo = 1;
            httpSntch(1);
            return;
        }
        // The indicator is reset here only when no request is sent; otherwise its response resets
        // it, so no second pull asks for the same page while the first is on its way.
        sc_fragment.onRefreshComplete();
    }

    /**
     * 请求本期参与号码，结果在弹窗中显示
     */
    protected void getSnatchCode(int spellbuyProductId, int userId, int historyId, int buyCount) {
        // Kept so the popup built in codeCallBack can show this row's participation count.
        this.buyCount = buyCount;
        // Clearing drops pageNo and pageSize left over from httpSntch.
        snatchdMap.clear();
        snatchdMap.put("spellbuyProductId", spellbuyProductId);
        snatchdMap.put("userId", userId);
        snatchdMap.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/product/participatePerson", snatchdMap, codeCallBack);
    }

    private RequestListener codeCallBack = new RequestListener() {
        // Replaced by a new popup on each successful lookup.
        private IRPopupWindow menuWindow;

        @Override
        public void onResponse(String response) {
            if (JsonUtils.getFieldValue(response, "error_no").equals("0")) {
                // The data field is a comma-separated string, and each piece becomes one entry in
                // the popup.
                String[] number = JsonUtils.getFieldValue(response, "data").split(",");
                if (number.length > 0) {
                    //取消加载中...
                    SVProgressHUD.dismiss(mActivity);
                    menuWindow = new IRPopupWindow(mActivity, null, number);
                    // 设置参与人数
                    menuWindow.setNumberName("本期参与" + buyCount + "人次");
                    // 显示窗口
                    menuWindow.showAtLocation((View) mActivity.findViewById(R.id.lv_fragment), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
                }
            } else {
                // A non-"0" error_no shows error_info without opening a popup.
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // Shows a fixed network-failure message; no popup is created.
            showCodeErr("网络连接失败！");
        }
    };

    /**
     * Holds every loaded row and serves two layouts, keyed on each record's buyStatus.
     */
    class SnatchdAdapter extends BaseAdapter {
        protected List<RecordPublish> mDatas = new ArrayList<RecordPublish>();

        /**
         * With isClear true the list is replaced, and with false the rows are appended; in both
         * cases the ListView is told to redraw.
         */
        public void reloadListView(List<RecordPublish> accounts, boolean isClear) {
            if (isClear) {
                mDatas.clear();
            }
            mDatas.addAll(accounts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // buyStatus 1 selects the published layout (type 1); any other value, for example 0 or
            // 2, selects the in-progress layout (type 0).
            int buyStatus = mDatas.get(position).buyStatus;
            if (buyStatus == 1) {
                return 1;// public
            }

            return 0;// underway
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the values returned by getItemViewType (0 and 1) so that recycled views
            // come back only to rows of the same type.
            return 2;
        }

        @Override
        public RecordPublish getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick locates the record by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecordPublish publish = mDatas.get(position);

            // The ListView hands back a convertView only from the pool of this row's type, so its
            // tag holds the matching holder class.
            switch (snatchAdapter.getItemViewType(position)) {
                case 0:// underway
                    ViewUnderway vu;
                    // A freshly inflated row gets its holder through the holder's constructor,
                    // which stores itself as the view's tag; the line after the if then reads it
                    // back for both new and recycled rows.
                    if (convertView == null) {
                        convertView = View.inflate(context, R.layout.item_record_underway, null);
                        vu = new ViewUnderway(convertView);
                    }
                    vu = (ViewUnderway) convertView.getTag();
                    vu.tv_record_name.setText("(第" + publish.productPeriod + "期)" + publish.productName);
                    vu.tv_record_total_number.setText("总需：" + publish.productPrice + "次");
                    vu.tv_record_rc.setText("本期参与：" + publish.buyCount + "次");
                    // Remaining seats are the price minus the seats sold; for example, a price of
                    // 100 with 37 sold shows "剩余：63次" and a bar at 37 of 100.
                    vu.tv_record_participation_number.setText("剩余：" + (publish.productPrice - publish.spellbuyCount) + "次");
                    vu.my_progress.setMax(publish.productPrice);
                    vu.my_progress.setProgress(publish.spellbuyCount);
                    // A full period (sold equals price) shows "待揭晓"; otherwise the label offers
                    // follow-buy.
                    vu.tv_underway_zj.setText(publish.productPrice == publish.spellbuyCount ? "待揭晓" : "跟买");
                    // The follow-buy listener is attached only while seats remain. A sold-out row
                    // shows "待揭晓" instead, and a recycled view loses an earlier row's listener.
                    if (publish.productPrice != publish.spellbuyCount) {
                        vu.tv_underway_zj.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A stored token longer than 20 characters counts as signed in;
                                // anything shorter opens LoginActivity instead.
                                String token = ConfigUtils.get("token");

                                if (token.length() > 20) {
                                    // Adds the product by productId, confirms with a HUD, stores
                                    // the "mactivity" flag, opens MainActivity and finishes the
                                    // current activity.
                                    AddGoodsCar.addcarok(getActivity(), null, "10", null, publish.productId + "", "1");

                                    SVProgressHUD.showSuccessWithStatus(mActivity, "已加入购物车");

                                    Intent intent = new Intent(mActivity, MainActivity.class);
                                    ConfigUtils.put("mactivity", "mactivity");
                                    startActivity(intent);
                                    mActivity.finish();
                                } else {
                                    startActivity(new Intent(mActivity, LoginActivity.class));
                                }
                            }
                        });
                    } else {
                        vu.tv_underway_zj.setOnClickListener(null);
                    }

                    ImageLoader.getInstance().displayImage(publish.productImg, vu.iv_underway, ImageLoaderOptions.pager_options);
                    // In-progress rows request their numbers directly, with no loading HUD shown
                    // first.
                    vu.tv_check_number.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            getSnatchCode(publish.spellbuyProductId, publish.userId, publish.historyId, publish.buyCount);
                        }
                    });

                // Published (buyStatus 1) rows show the winner, the lucky number and the reveal
                // time.
                case 1:// public
                    if (convertView == null) {
                        convertView = View.inflate(context,
                                R.layout.item_record_publish, null);
                        new ViewPublish(convertView);
                    }
                    // The row is filled only when its tag is a ViewPublish; any other tag leaves
                    // the view as it is.
                    Object tag = convertView.getTag();
                    ViewPublish vp;
                    if (tag instanceof ViewPublish) {
                        vp = (ViewPublish) tag;
                        vp.tv_publish_content.setText("(第" + publish.productPeriod + "期)" + publish.productName);
                        vp.tv_publish_person_time.setText("总需：" + publish.productPrice + "次");
                        vp.tv_publish_participation.setText("本期参与：" + publish.buyCount + "次");
                        vp.tv_publish_name.setText("中奖人：" + publish.winUser);
                        vp.tv_publish_number.setText("幸运号码：" + publish.winId);
                        vp.tv_publish_time.setText("本期参与：" + publish.buyNumberCount + "次");
                        vp.tv_publish_date.setText("揭晓时间：" + publish.buyTime);
                        ImageLoader.getInstance().displayImage(publish.productImg, vp.iv_publish, ImageLoaderOptions.pager_options);
                        vp.tv_check_number.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //加载中...
                                SVProgressHUD.showWithStatus(mActivity, "加载中...");
                                // The HUD shown above stays until codeCallBack dismisses it when
                                // the numbers arrive.
                                getSnatchCode(publish.spellbuyProductId, publish.userId, publish.historyId, publish.buyCount);
                            }
                        });

                    }
                    break;
            }

            return convertView;
        }

        /**
         * 已揭晓的View
         */
        class ViewPublish {
            private TextView tv_publish_content;
            private TextView tv_publish_person_time;
            private TextView tv_check_number;
            private TextView tv_publish_participation;
            private TextView tv_publish_name;
            private TextView tv_publish_number;
            private TextView tv_publish_time;
            private TextView tv_publish_date;
            private ImageView iv_publish;

            /**
             * Looks each child view up once and stores the holder as the tag, so recycled rows
             * skip the findViewById calls.
             */
            public ViewPublish(View convertView) {
                iv_publish = (ImageView) convertView.findViewById(R.id.iv_publish);
                tv_publish_content = (TextView) convertView.findViewById(R.id.tv_publish_content);
                tv_publish_person_time = (TextView) convertView.findViewById(R.id.tv_publish_person_time);
                tv_check_number = (TextView) convertView.findViewById(R.id.tv_check_number);
                tv_publish_participation = (TextView) convertView.findViewById(R.id.tv_publish_participation);
                tv_publish_name = (TextView) convertView.findViewById(R.id.tv_publish_name);
                tv_publish_number = (TextView) convertView.findViewById(R.id.tv_publish_number);
                tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
                tv_publish_date = (TextView) convertView.findViewById(R.id.tv_publish_date);

                convertView.setTag(this);
            }

        }

        /**
         * 夺宝进行中的View
         */
        class ViewUnderway {
            private TextView tv_underway_zj;
            private ImageView iv_underway;
            private TextView tv_record_name;
            private ProgressBar my_progress;
            private TextView tv_record_total_number;
            private TextView tv_record_participation_number;
            private TextView tv_record_rc;
            private TextView tv_check_number;

            /**
             * Same holder pattern for the in-progress layout: children are looked up once and the
             * holder is stored as the tag.
             */
            public ViewUnderway(View convertView) {
                iv_underway = (ImageView) convertView.findViewById(R.id.iv_underway);
                tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
                my_progress = (ProgressBar) convertView.findViewById(R.id.my_progress);
                tv_underway_zj = (TextView) convertView.findViewById(R.id.tv_underway_zj);
                tv_record_total_number = (TextView) convertView.findViewById(R.id.tv_record_total_number);
                tv_record_participation_number = (TextView) convertView.findViewById(R.id.tv_record_participation_number);
                tv_record_rc = (TextView) convertView.findViewById(R.id.tv_record_rc);
                tv_check_number = (TextView) convertView.findViewById(R.id.tv_check_number);

                convertView.setTag(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The clicked position indexes straight into the adapter's accumulated rows.
        RecordPublish item = snatchAdapter.getItem(position);
        int spellbuyProductId = item.spellbuyProductId;
        Intent intent = new Intent();
        intent.putExtra("spellbuyProductId", spellbuyProductId);
        LogUtils.i("----" + spellbuyProductId);
        // Opens the detail screen with the row's spellbuyProductId as the only extra.
        UIUtils.startActivity(AwardDetailActivity.class, intent);
    }


}
