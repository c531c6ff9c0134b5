/*
 * Shows how the result of one product's draw was calculated: a sum passed in the intent, the
 * latest lottery number and period, and a list of participation records. initData reads the intent
 * extras, attaches a list adapter and starts a single request; the activity itself is the
 * RequestListener, so onResponse fills the text views and reloads the list. A checkbox shows or
 * hides the detail section and a button opens WebViewLotteryActivity.
 */
package com.fenledex.shdb.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.JSDetails;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RequestListener directly, so gethttpData passes this and the reply arrives in
 * onResponse below.
 */
public class CalculationDetailsActivity extends BaseActivity implements
        RequestListener {
    private RelativeLayout back;
    private TextView title_middle, id_time_partin, id_number, id_users, jsjg,
            tv_resullt, tv_sum;
    private LinearLayout id_open;
    private Button id_inquire;
    private CheckBox id_checkbox;
    /**
     * Starts empty for the adapter; onResponse replaces it with the parsed list.
     */
    private List<JSDetails> JSDetailslist = new ArrayList<>();
    private ListView id_listview;
    private CommonAdapter<JSDetails> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculation_details;
    }

    @Override
    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        jsjg = (TextView) findViewById(R.id.jsjg);
        tv_resullt = (TextView) findViewById(R.id.tv_resullt);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title_middle.setText("计算详情");
        id_inquire = (Button) findViewById(R.id.id_inquire);
        id_inquire.setOnClickListener(this);
        id_open = (LinearLayout) findViewById(R.id.id_open);
        id_listview = (ListView) findViewById(R.id.id_listview);

        id_checkbox = (CheckBox) findViewById(R.id.id_checkbox);
        // The checkbox text always names the action the next tap will perform: checked shows the
        // section and offers "点击收起".
        id_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    id_checkbox.setText("点击收起");
                    id_open.setVisibility(View.VISIBLE);
                } else {
                    id_checkbox.setText("点击展开");
                    id_open.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.id_inquire:
                UIUtils.startActivity(WebViewLotteryActivity.class);
                break;
        }
    }

    @Override
    protected void initData() {
        PullToRefreshScrollView pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
        back.setOnClickListener(this);
        // sscNumber must be read before the request finishes, because onResponse builds the result
        // label from it.
        sscNumber = getIntent().getStringExtra("sscNumber");
        dateSum = getIntent().getStringExtra("datasum");
        tv_sum.setText(dateSum);
        adapter = new CommonAdapter<JSDetails>(UIUtils.getContext(),
                JSDetailslist, R.layout.item_calculate_listview) {

            @Override
            public void convert(ViewHolder helper, JSDetails item, int position) {
                // The row views are kept in activity fields, so after binding they point at the
                // most recently bound row.
                id_time_partin = (TextView) helper.getView(R.id.id_time_partin);
                id_number = (TextView) helper.getView(R.id.id_number);
                id_users = (TextView) helper.getView(R.id.id_users);
                id_time_partin.setText(item.getBuyDate());
                id_number.setText(item.getBuyTime());
                id_users.setText(item.getUserName());
            }
        };
        id_listview.setAdapter(adapter);
        gethttpData();
    }

    private void gethttpData() {
        Map<Object, Object> map = new HashMap<>();
        map.put("phoneType", CacheUtils.get("phoneType"));
        // Only the first page of up to 50 records is requested; nothing here asks for later pages.
        map.put("pageNo", 1);
        map.put("pageSize", 50);
        // Falls back to product id 0 when the extra is missing.
        map.put("spellbuyProductId",
                getIntent().getIntExtra("spellbuyProductId", 0));
        HttpHelper.postStringResult("http://api.example"
                + "/fenledex_snatch/v1/product/productDetailsList", map, this);
    }

    private String page, sscNumber;
    private String latestLottery;
    private String randomNumber;
    private String sscPeriod;
    private String dateSum;

    @Override
    public void onResponse(String response) {
        LogUtils.i("---------------------------------------" + response);
        // Parsing is nested: result sits inside page, and randomNumber and sscPeriod sit inside
        // latestLottery.
        page = JsonUtils.getFieldValue(response, "page");
        LogUtils.i("---------------------------------------" + page);
        latestLottery = JsonUtils.getFieldValue(response, "latestLottery");
        randomNumber = JsonUtils.getFieldValue(latestLottery, "randomNumber");
        sscPeriod = JsonUtils.getFieldValue(latestLottery, "sscPeriod");
        // E.g. sscNumber "A" with sscPeriod "12" shows "A(第12期)".
        tv_resullt.setText(sscNumber + "(第" + sscPeriod + "期)");
        jsjg.setText(randomNumber);
        LogUtils.i("---------------------------------------" + latestLottery);
        String result = JsonUtils.getFieldValue(page, "result");
        // The field is replaced with the freshly parsed list, which is then passed to the adapter
        // for reloading.
        JSDetailslist = (List<JSDetails>) JsonUtils.parseJsonToList(result,
                new TypeToken<List<JSDetails>>() {
                }.getType());
        System.out.println(JSDetailslist.size() + "JSDetailslist");
        adapter.reloadListView(JSDetailslist, true);
    }

    @Override
    public void onError(Request request, Exception e) {
    }

}
