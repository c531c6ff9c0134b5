/*
 * Shows the outcome of a payment as a list of purchased items and routes the user back to the home
 * tab or to purchase records. The launching Intent's TYPE extra selects the data: 1 parses the
 * data extra into PayResult rows, and 2 parses orderInfoList into OrderInfoList rows and shows
 * payExplain. Both lists use the same row layout through their own CommonAdapter. Leaving hides
 * MainActivity's tv_addcar, registers a callback that checks the home radio button, calls doSth
 * and sets static reloadCart flags.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.OrderInfoList;
import com.fenledex.shdb.bean.PayResult;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.ui.fragment.fragment.ListFragment;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 支付结果页面
 */
public class PayResultActivity extends BaseActivity {


    private TextView tv_going;
    private TextView tv_takepart;
    private TextView title_middle;
    private RelativeLayout back;
    private ListView customlistview;
    private List<PayResult> payResultlist = new ArrayList<>();
    private CommonAdapter<PayResult> adapter;
    /**
     * Instance created with new when this activity is built; each home-bound exit path registers
     * an ICallBack on it and then calls doSth.
     */
    final MainActivity main = new MainActivity();
    private List<OrderInfoList> orderList = new ArrayList<>();
    private CommonAdapter<OrderInfoList> orderAdapter;
    private String data;
    private int type;
    private TextView tv_result;
    private String orderInfoList;
    private String payExplain;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payok_fragment;
    }

    @Override
    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        tv_result = (TextView) findViewById(R.id.tv_result);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        customlistview = (ListView) findViewById(R.id.customlistview);
        customlistview.setDividerHeight(1);
        tv_going = (TextView) findViewById(R.id.tv_going);
        tv_takepart = (TextView) findViewById(R.id.tv_takepart);
    }

    @Override
    protected void initData() {
        ViewUtils.setOnClickListeners(this, tv_going, tv_takepart);
        title_middle.setText("支付结果");
        back.setOnClickListener(this);
        // TYPE defaults to 0 when absent; any value other than 1 or 2 attaches no adapter, so the
        // list stays empty.
        type = getIntent().getIntExtra("TYPE", 0);
        if (type == 1) {//单独购买的时候界面显示
            data = getIntent().getStringExtra("data");
            LogUtils.i(data);
            // data must be a JSON array of PayResult objects; initAdapter runs after this
            // assignment so the adapter is built with the parsed list rather than the empty
            // initial one.
            payResultlist = JsonUtils.parseJsonToList(data, new TypeToken<List<PayResult>>() {
            }.getType());

            initAdapter();
            customlistview.setAdapter(adapter);
        } else if (type == 2) {//进入购物车之后的界面
            orderInfoList = getIntent().getStringExtra("orderInfoList");
            orderList = JsonUtils.parseJsonToList(orderInfoList, new TypeToken<List<OrderInfoList>>() {
            }.getType());
            // payExplain is shown as the result text only in the cart case; in the single-purchase
            // case tv_result keeps its layout text.
            payExplain = getIntent().getStringExtra("payExplain");
            tv_result.setText(payExplain);
            initOrderAdapter();
            customlistview.setAdapter(orderAdapter);
        }
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        // This runs for every click before the switch, so the cart view on MainActivity is hidden
        // whichever button was pressed.
        MainActivity.tv_addcar.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.back://finish当前页面
                // The page is finished first; the callback then selects the home tab, and the
                // static reloadCart flags of ListFragment and ListFragmentDetails are both set to
                // 1.
                finish();
                main.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_HomePage.setChecked(true);
                    }
                });
                main.doSth();
                ListFragment.reloadCart = 1;
                ListFragmentDetails.reloadCart=1;
                break;
            // Opens the purchase record screen and sets only ListFragment.reloadCart;
            // ListFragmentDetails.reloadCart is left unchanged, and the home tab is not selected.
            case R.id.tv_takepart://跳到购买记录页面
                Intent intent = new Intent(this, RecordActivity.class);
                startActivity(intent);
                finish();
                ListFragment.reloadCart = 1;
                break;
            // Same steps as the back button: finish, select the home tab through the callback and
            // set both reloadCart flags.
            case R.id.tv_going://跳到首页
                finish();
                main.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_HomePage.setChecked(true);
                    }
                });
                main.doSth();
                ListFragment.reloadCart = 1;
                ListFragmentDetails.reloadCart=1;
                break;
        }
    }

    //单独购买（进入支付提交之后的界面）
    private void initAdapter() {
        adapter = new CommonAdapter<PayResult>(PayResultActivity.this, payResultlist, R.layout.item_payresult_list) {
            @Override
            public void convert(ViewHolder helper, PayResult item, int position) {
                ImageView iv_image = helper.getView(R.id.iv_image);
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_number = helper.getView(R.id.tv_number);
                tv_name.setText(item.getProductName());
                // The row's participation count comes from buyCount here, and from productNum in
                // the cart adapter.
                tv_number.setText("参与人次:" + item.getBuyCount());
                ImageLoader.getInstance().displayImage(item.getHeadImage(), iv_image, ImageLoaderOptions.pager_options);
            }
        };
    }

    //加入购物车是进入支付提交之后的界面
    private void initOrderAdapter() {
        orderAdapter = new CommonAdapter<OrderInfoList>(PayResultActivity.this, orderList, R.layout.item_payresult_list) {
            @Override
            public void convert(ViewHolder helper, OrderInfoList item, int position) {
                ImageView iv_image = helper.getView(R.id.iv_image);
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_number = helper.getView(R.id.tv_number);
                tv_name.setText(item.getProductName());
                tv_number.setText("参与人次:" + item.getProductNum());
                ImageLoader.getInstance().displayImage(item.getHeadImage(), iv_image, ImageLoaderOptions.pager_options);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first KEYCODE_BACK event of a press is handled, so holding the key does not
        // repeat the work, and only ListFragmentDetails.reloadCart is set. The event still goes to
        // super, so the default back handling runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            MainActivity.tv_addcar.setVisibility(View.GONE);
            main.setCallBack(new MainActivity.ICallBack() {
                @Override
                public void postExec() {
                    MainActivity.rb_main_HomePage.setChecked(true);
                }
            });
            main.doSth();
            ListFragmentDetails.reloadCart=1;
        }
        return super.onKeyDown(keyCode, event);
    }

}
