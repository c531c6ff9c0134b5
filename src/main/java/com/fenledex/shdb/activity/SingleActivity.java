/*
 * Shows the user's won-prize records as a paged list inside a pull-to-refresh scroll view. pageNo
 * is the shared cursor. httpSingle sends it with a page size of 10, and the callback fills the
 * adapter and then increments it. A header pull or onRestart resets it to 1 and reloads; a footer
 * pull asks for the next page only while the server's hasNext is "true". Rows with status 4 and
 * shareStatus -1 get a button that opens IssueSingleActivity with the row's spellbuyProductId. A
 * tap on the row opens StateActivity with the whole MySingle.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.MySingle;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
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

/**
 * 此类描述的是: 中奖纪录列表
 */
public class SingleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> , AdapterView.OnItemClickListener{
    private ImageView id_emptyimage;
    private TextView title_middle;

    private PullToRefreshScrollView sc_single;
    private CustomListviewInScrollView lv_single;
    private Map<Object, Object> singleMap = new HashMap<Object, Object>();
    List<MySingle> mySingleList = new ArrayList<MySingle>();
    private CommonAdapter<MySingle> singleAdapter;
    /**
     * Kept as the raw string from the last response; it stays null until a page has loaded.
     */
    private String hasNext;
    /**
     * The next page to request, starting at 1 and raised only after a successful response.
     */
    private int pageNo = 1;
    private RelativeLayout rl_gone;
    private View back;
    private Button id_emptybutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads page 1 when the activity is first created.
        httpSingle(pageNo);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity resets paging and reloads page 1, so records changed
        // elsewhere, such as by issuing a share, are fetched again.
        pageNo = 1;
        httpSingle(pageNo);
    }

    /**
     * On error_no "0" it parses data.result into MySingle objects and hands them to the adapter.
     * "10017" goes to VerificationUtil.isToken, and any other code shows error_info. Network
     * failures are ignored.
     */
    private RequestListener singleCallBack = new RequestListener() {
        @Override
        public void onResponse(String response) {
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            if (error_no.equals("0")) {
                String data = JsonUtils.getFieldValue(response, "data");
                hasNext = JsonUtils.getFieldValue(data, "hasNext");

                String result = JsonUtils.getFieldValue(data, "result");
                mySingleList = (List<MySingle>) JsonUtils.parseJsonToList(result, new TypeToken<List<MySingle>>() {}.getType());

                // The flag is true only for page 1, letting the adapter tell a fresh load from a
                // further page.
                if (pageNo == 1) {
                    singleAdapter.reloadListView(mySingleList, true);
                } else {
                    singleAdapter.reloadListView(mySingleList, false);
                }
                // For example, after page 1 succeeds pageNo becomes 2, so the next footer pull
                // requests page 2. A failed response leaves pageNo unchanged, so that page is
                // asked for again.
                pageNo++;
            } else if (error_no.equals("10017")) {
                VerificationUtil.isToken(SingleActivity.this);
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
     * 功能: 网络请求
     */
    private void httpSingle(int page) {
        String token = ConfigUtils.get("token");
        // Without an accepted token no request goes out and the list keeps its current rows.
        if (VerificationUtil.isToken(token)) {
            singleMap.clear();
            singleMap.put("token", token);
            singleMap.put("pageNo", page);
            singleMap.put("pageSize", 10);
            singleMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.example/snatch/v1/user/getBuyList", singleMap, singleCallBack);
        } else {
            showCodeErr("请登录后再试");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lic;
    }

    @Override
    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title_middle.setText("中奖纪录");
        sc_single = (PullToRefreshScrollView) findViewById(R.id.sc_single);
        lv_single = (CustomListviewInScrollView) findViewById(R.id.lv_single);
        id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
        rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
        id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        id_emptybutton.setText("立即夺宝");
        id_emptyimage.setBackgroundResource(R.drawable.no_award);
        // rl_gone, with the image and button set above, is shown in place of the list whenever the
        // adapter has no rows.
        lv_single.setEmptyView(rl_gone);
        new CustomRefreshStyle(sc_single);
        CustomRefreshStyle.refreshAllScrollView();

    }

    @Override
    protected void initData() {
        id_emptybutton.setOnClickListener(this);
        back.setOnClickListener(this);
        sc_single.setOnRefreshListener(this);
        // Binds each MySingle to a row of item_single_list.
        singleAdapter = new CommonAdapter<MySingle>(this, mySingleList, R.layout.item_single_list) {
            @Override
            public void convert(final ViewHolder helper, MySingle mySingle, final int position) {
                ImageView iv_single = helper.getView(R.id.iv_single);
                TextView tv_single_name = helper.getView(R.id.tv_single_name);
                TextView tv_luck_number = helper.getView(R.id.tv_luck_number);
                TextView tv_participation_number = helper.getView(R.id.tv_participation_number);
                TextView tv_announce_time = helper.getView(R.id.tv_announce_time);
                TextView tv_single_number = helper.getView(R.id.tv_single_number);
                TextView tv_single_mine = helper.getView(R.id.tv_single_mine);
                LogUtils.i(mySingle.status+"----"+mySingle.shareStatus);
                // Rows may be reused, so the else branch hides a share button that an earlier item
                // may have made visible.
                if (mySingle.status == 4 && mySingle.shareStatus == -1) {
                    tv_single_mine.setText("立即晒单");
                    tv_single_mine.setEnabled(true);
                    tv_single_mine.setBackground(getResources().getDrawable(R.drawable.box_red_shape));
                    tv_single_mine.setTextColor(getResources().getColor(R.color.red));
                    tv_single_mine.setVisibility(View.VISIBLE);
                    LogUtils.i("====");
                } else {
                    tv_single_mine.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(mySingle.productImg, iv_single, ImageLoaderOptions.pager_options);
                tv_single_name.setText("(第" + mySingle.productPeriod + "期)" + mySingle.productName);
                tv_luck_number.setText("" + mySingle.randomNumber);
                tv_single_number.setText(mySingle.productPrice+"");
                tv_participation_number.setText(mySingle.buyNumberCount+"");
                tv_announce_time.setText(mySingle.announcedTime+"");
                // position is captured when the row is bound, and the item is read from the
                // adapter's list at click time.
                tv_single_mine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MySingle mySingle1= singleAdapter.getDataList().get(position);
                        int spellbuyProductId = mySingle1.spellbuyProductId;
                        Intent intent = new Intent(SingleActivity.this,IssueSingleActivity.class);
                        LogUtils.i("spellbuyProductId"+spellbuyProductId);
                        intent.putExtra("spellbuyProductId",spellbuyProductId);
                        startActivity(intent);
                    }
                });
            }
        };
        lv_single.setAdapter(singleAdapter);
        singleAdapter.notifyDataSetChanged();
        lv_single.setOnItemClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.id_emptybutton:
                // Builds a MainActivity object directly, sets a callback that checks
                // rb_main_goods, runs doSth and then closes this screen.
                MainActivity main = new MainActivity();
                main.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_goods
                                .setChecked(true);

                    }
                });
                main.doSth();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // When hasNext is still null, the constant-first comparison is false, so a footer pull
        // before any page has loaded sends no request.
        if (sc_single.isFooterShown()) {
            if ("true".equals(hasNext)) {
                httpSingle(pageNo);
            }
        } else if (sc_single.isHeaderShown()) {
            pageNo = 1;
            httpSingle(pageNo);
        }
        // Called right away, so the refresh indicator closes before the response arrives, not when
        // the data is shown.
        sc_single.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's MySingle is passed whole under the key "mySingle".
        MySingle mySingle  = singleAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("mySingle",mySingle);
        UIUtils.startActivity(StateActivity.class,intent);
    }
}
