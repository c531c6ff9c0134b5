/*
 * Shows the user's cart as a swipeable list inside a pull-to-refresh scroll view, loading it from
 * the server with the stored token and phone type. The activity is the listener for that load:
 * onResponse parses the "result" array inside "data" into goodsList, reloads the adapter and calls
 * setMoney, which recomputes the total price and writes totalCount to this screen and to
 * MainActivity's badge. Each adapter row calls back into listeners set in initData to delete a row
 * or raise or lower its count; each callback mutates goodsList and recomputes totals. Locally
 * edited counts go back to the server in one batch from addOrRemoveRefresh, on pause and on
 * settle. While visible, a Handler ticks every 20 ms and reloads whenever the static reloadCart
 * flag is 1.
 */
package com.fenledex.shdb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.ListFragmentGoods;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.SetListViewHeight;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with setOnClickListener(this) for the settle, back and empty-state buttons;
 * those clicks are dispatched by id in processClick.
 */
public class ListFragmentDetails extends BaseActivity implements RequestListener {
    private TextView tv_addcar;
    /**
     * These views are static so other code can reach them without an instance; each initView
     * rebinds them to the newest layout.
     */
    public static TextView tv_all;
    public static TextView tv_sum;
    private Button bt_settle;
    private RelativeLayout rt_settle;
    private View id_empty;
    private Button id_emptybutton;
    private ImageView id_emptyimage;
    public static TextView id_emptytext;
    private RelativeLayout back;
    public static TextView title_middle;
    /**
     * Polled by handler on every tick: a value of 1 makes the next tick reload the cart, and the
     * handler then sets it back to 0. It starts at 1, so the first tick after start reloads.
     */
    public static int reloadCart=1;
    private TextView title_right;
    /**
     * 滑动listview
     */
    private SwipeListView listView;
    public PullToRefreshScrollView pull_refresh_scrollview;
    private AdapterView.OnItemClickListener itemlistener;
    /**
     * totalCount starts as "0" so setMoney and the settle check have a value before the first
     * response; afterwards it holds the server's count as text.
     */
    private String hasNext, error_no, result,
            number, productId, totalCount = "0", num, token;
    /**
     * totalMoney is rebuilt from scratch by every setMoney call and handed to the order screen as
     * text.
     */
    private int productCount, totalMoney;
    /**
     * Rows are addressed by index both here and in the adapter, so positions must match;
     * onResponse replaces this reference with a freshly parsed list.
     */
    private List<ListFragmentGoods> goodsList = new ArrayList<ListFragmentGoods>();
    private AllDeviceAdapter adapter;
    private OnAlertClickListener listener;
    /**
     * Remaining units computed by the row watcher and the fill button and shared by all rows; when
     * currentBuyCount is empty it keeps whatever value it last had.
     */
    private int pleave=0;
    /**
     * Request-body maps are reused across calls; each put overwrites the same keys. map feeds the
     * load, mapremove the delete, and mapChange the batch update, with productCounts mapping
     * product id to count.
     */
    private Map<Object, Object> mapChange = new HashMap<Object, Object>();
    private Map<Object, Object> map = new HashMap<Object, Object>();
    private Map<Object, Object> productCounts = new HashMap<Object, Object>();
    private Map<Object, Object> mapremove = new HashMap<Object, Object>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_content;
    }

    @Override
    protected void initView() {
        // Read here for the batch update; ghttpData reads it again before each load.
        token = ConfigUtils.get("token");
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_all = (TextView) findViewById(R.id.tv_all);
        // The badge belongs to MainActivity; setMoney and the expired-token branch write to it, so
        // it has to be set before any response arrives.
        tv_addcar = MainActivity.tv_addcar;
        rt_settle = (RelativeLayout) findViewById(R.id.rt_settle);
        rt_settle.setVisibility(View.VISIBLE);
        bt_settle = (Button) findViewById(R.id.bt_settle);
        id_empty = findViewById(R.id.id_empty);
        id_emptybutton = (Button) id_empty.findViewById(R.id.id_emptybutton);
        id_emptytext = (TextView) id_empty.findViewById(R.id.id_emptytext);
        id_emptyimage = (ImageView) id_empty.findViewById(R.id.id_emptyimage);
        bt_settle.setOnClickListener(this);
        title_middle = (TextView) findViewById(R.id.title_middle);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title_middle.setText("清单");
        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText("编辑");
        listView = (SwipeListView) findViewById(R.id.listView);
        @SuppressWarnings("unused")
        DisplayMetrics metrics = new DisplayMetrics();
        // 设置为长按时滑动
        listView.setSwipeOpenOnLongPress(true);
        listView.setSmoothScrollbarEnabled(true);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // The style object is built only for its constructor's effect on the view; the instance is
        // not kept.
        new CustomRefreshStyle(pull_refresh_scrollview);
        CustomRefreshStyle.refreshAllScrollView();
    }

    /**
     * Sums singlePrice times count over every row whose count text is non-empty and skips the
     * rest. Example: price 1 with count "3", price 2 with count "5" and a row with no count give
     * 1×3 + 2×5 = 13. The item count shown is totalCount as received, not recomputed from the
     * rows.
     */
    public void setMoney() {
        totalMoney=0;
        for (int i = 0; i < goodsList.size(); i++) {
            String countText = goodsList.get(i).getCount();
            if (!TextUtils.isEmpty(countText)){
            int count = Integer.parseInt(countText);
            totalMoney = goodsList.get(i).getSinglePrice() * count + totalMoney;
            }
        }
        tv_all.setText(totalMoney+"");
        tv_sum.setText(totalCount);
        // Only the exact text "0" hides the badge; any other text shows it.
        if (totalCount.equals("0")) {
            tv_addcar.setVisibility(View.GONE);
        } else {
            tv_addcar.setVisibility(View.VISIBLE);
        }
        tv_addcar.setText(totalCount);
    }

    /**
     * Re-reads the token on every call so a fresh login is used. The response goes to this
     * activity's onResponse. It is called from initData, onResume, pull-down, the polling handler
     * and doRefresh, so loads can overlap.
     */
    public void ghttpData() {
        token = ConfigUtils.get("token");
        map.put("token", token);
        map.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.example/snatch/v1/user/getMycart", map, this);
    }

    @Override
    protected void initData() {
        ghttpData();
        id_emptybutton.setOnClickListener(this);
        id_emptytext.setText("这里什么都没有,赶快弄出一点动静吧");
        // 创建Adapter
        adapter = new AllDeviceAdapter(this, goodsList);
        // The empty-state view is shown whenever the adapter reports zero rows.
        listView.setEmptyView(id_empty);
        listView.setAdapter(adapter);
        // 设置菜单项点击监听器
        adapter.setDelListener(new OnBtnClickListener() {// 删除条目
            @Override
            public void onClick(int position) {
                removeRefresh(position);// 删除购物车
                listView.closeOpenedItems();// 关闭菜单
                setMoney();
            }

            // The row is removed by the position captured at click time. totalCount is replaced by
            // the response's "data" field.
            private void removeRefresh(final int position) {
                String id = goodsList.get(position).getProductId();
                System.out.println(id + "id");
                mapremove.put("token", ConfigUtils.get("token"));
                // Carries a single product id per request.
                mapremove.put("products", id);
                mapremove.put("phoneType", CacheUtils.get("phoneType"));

                HttpHelper.postString("http://api.example/snatch/v1/user/deleteProduct", mapremove, new RequestListener() {
                    private String data;
                    private String error_no;

                    @Override
                    public void onResponse(String response) {
                        error_no = JsonUtils.getFieldValue(response, "error_no");
                        // Only error_no "0" changes anything; other codes, and onError, leave the
                        // list and totals as they were.
                        if (error_no.equals("0")) {
                            goodsList.remove(position);
                            adapter.reloadListView(goodsList, true);
                            data = JsonUtils.getFieldValue(response, "data");
                            totalCount = data;
                            setMoney();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                    }
                });
            }

        });
        // Caps the count at lastcount, which is productPrice minus currentBuyCount, with empty
        // currentBuyCount counted as 0. Example: price "10", bought "7" gives lastcount 3; a count
        // of "3" becomes 4 and is clamped back to 3. An empty count is left untouched, and "0" is
        // cached instead.
        adapter.setAddListener(new OnAddClickListener() {
            @Override
            public void onAddClick(int position) {
                String count = goodsList.get(position).getCount();
                int Allcount = Integer
                        .parseInt(goodsList.get(position).getProductPrice());
                String have = goodsList.get(position).getCurrentBuyCount();
                int lastcount = Allcount - (TextUtils.isEmpty(have) ? 0 : Integer.parseInt(have));
                System.out.println(count + "count");
                if (!TextUtils.isEmpty(count)) {
                    int currentcount = Integer.parseInt(count);
                    int i = currentcount + 1;
                    if (i > lastcount) {
                        i = lastcount;// 判断是否已经是最大分数了
                    }
                    goodsList.get(position).setCount(i + "");
                    String sss = goodsList.get(position).getCount();
                    System.out.println(sss + "sss");
                    // Only the most recently edited count is kept under "GoodCarCount".
                    CacheUtils.put("GoodCarCount", i + "");
                } else {
                    CacheUtils.put("GoodCarCount", "0");
                }
                adapter.reloadListView(goodsList, true);
                setMoney();
            }
        });
        // Lowers the count by one but never below 1: "5" becomes 4, while "2" and "1" both become
        // 1. The running value is kept in the listener's own field i.
        adapter.setRemoveListener(new OnRemoveClickListener() {
            private int i;
            @Override
            public void onRemoveClick(int position) {
                String count = goodsList.get(position).getCount();
                if (!TextUtils.isEmpty(count)) {
                    int currentcount = Integer.parseInt(count);
                    if (currentcount > 2) {
                        i = currentcount - 1;
                    } else {
                        i = 1;
                    }
                    goodsList.get(position).setCount(i + "");
                    CacheUtils.put("GoodCarCount", i + "");
                } else {
                    CacheUtils.put("GoodCarCount", "0");
                }
                adapter.reloadListView(goodsList, true);
                setMoney();
            }
        });
        // Only installs the pull-down listener; it does not load anything itself.
        refreshData();
    }

    public void refreshData() {
        // The refresh indicator is closed as soon as the request is sent, without waiting for the
        // response.
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                ghttpData();
                pull_refresh_scrollview.onRefreshComplete();
            }
        });
    }

    /**
     * Rebuilds productCounts as product id to count, sending 0 for an empty count; if two rows
     * share an id, the later row's count wins. The outcome is only recorded in error_no, and the
     * list is not reloaded.
     */
    private void addOrRemoveRefresh() {
        productCounts.clear();
        mapChange.clear();
        for (int i = 0; i < goodsList.size(); i++) {
            // productId, number and productCount are fields reused here as loop scratch values.
            productId = goodsList.get(i).getProductId();
            number = goodsList.get(i).getCount();
            if (!TextUtils.isEmpty(number)){
            productCount = Integer.parseInt(number);
            }else{
                productCount = 0;
            }

            productCounts.put(productId, productCount);
        }

        mapChange.put("token", token);
        mapChange.put("products", productCounts);
        mapChange.put("type", "2");
        mapChange.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.example/snatch/v1/user/updateProduct", mapChange,
                new RequestListener() {
                    @Override
                    public void onError(Request request, Exception e) {
                        error_no = "error";
                    }

                    @Override
                    public void onResponse(String response) {

                        error_no = JsonUtils.getFieldValue(response, "error_no");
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
            // Settling is allowed only when totalCount is not exactly "0". It passes money and
            // count as strings, opens the order screen, finishes this one and then sends the batch
            // update. Finishing also leads to onPause, which sends the batch again while the list
            // has rows.
            case R.id.bt_settle:
                if (!totalCount.equals("0")) {
                    Intent intent = new Intent(this,
                            OrderDetailsActivity.class);
                    intent.putExtra("money", totalMoney + "");
                    intent.putExtra("totalCount", totalCount);
                    UIUtils.startActivity(intent);
                    finish();
                    addOrRemoveRefresh();
                }
                break;
            // The empty-state button just closes the screen.
            case R.id.id_emptybutton:
                finish();
                break;
            default:
                break;
        }
    }

    // 每20毫秒轮询一次, hh为1时重新加载购物车
    public Handler handler = new Handler() {
        // Each tick queues the next message 8 after 20 ms, so the loop runs until
        // removeMessages(8) in onStop or in the expired-token branch. onResume sends the first
        // message.
        public void handleMessage(Message msg) {
            if (reloadCart == 1) {
                ghttpData();
                reloadCart = 0;
            }
            handler.sendEmptyMessageDelayed(8, 20);

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the polling chain and loads the cart; because reloadCart may still be 1, the first
     * tick can trigger a second load.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessage(8);
        ghttpData();
    }

    /**
     * On "0", parses data.result into a new list, stores totalCount and hasNext, reloads the rows
     * and recomputes totals. On "10017", stops polling, calls VerificationUtil.isToken, empties
     * the list, hides the badge and closes the screen. Other codes leave the list unchanged.
     */
    @Override
    public void onResponse(String response) {
        LogUtils.i(response);
        String error_no = JsonUtils.getFieldValue(response, "error_no");
        if (error_no.equals("0")) {
            String data = JsonUtils.getFieldValue(response, "data");
            result = JsonUtils.getFieldValue(data, "result");
            totalCount = JsonUtils.getFieldValue(data, "totalCount");
            hasNext = JsonUtils.getFieldValue(data, "hasNext");
            // The count is cached under the key "0".
            CacheUtils.put("0", totalCount);
            goodsList = (List<ListFragmentGoods>) JsonUtils.parseJsonToList(
                    result, new TypeToken<List<ListFragmentGoods>>() {
                    }.getType());
            adapter.reloadListView(goodsList, true);
            setMoney();
        } else if (error_no.equals("10017")) {
            handler.removeMessages(8);
            VerificationUtil.isToken(ListFragmentDetails.this);
            goodsList.clear();
            adapter.reloadListView(goodsList, true);
            tv_addcar.setVisibility(View.GONE);
            finish();
        }
        // Runs for every error code, redrawing the rows from whatever goodsList now holds.
        adapter.reloadListView(goodsList, true);
    }

    /**
     * A failed load only dismisses the progress HUD; list and totals stay as they were.
     */
    @Override
    public void onError(Request request, Exception e) {
        SVProgressHUD.dismiss(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        // An empty cart sends no batch update.
        if (goodsList.size() > 0) {
            addOrRemoveRefresh();
        }
    }

    /**
     * Inner adapter that reads its own data list and the outer goodsList by the same position. The
     * public view fields are overwritten on every getView, so they always point at the most
     * recently bound row.
     */
    public class AllDeviceAdapter extends BaseAdapter {

        private List<ListFragmentGoods> data = new ArrayList<ListFragmentGoods>();
        private LayoutInflater inflater;
        private ImageLoader imageloader = ImageLoader.getInstance();
        private Context context;
        private OnBtnClickListener listener;
        private OnAddClickListener addlistener;
        private OnRemoveClickListener removelistener;
        private OnChangeClickListener changelistener;
        public ImageView iv_lucky;
        public TextView tv_last, tv_name, tv_all;
        public String etCount;
        private int goodCount;
        public Button btn_del;
        private TextView tv_ppnum, tv_bw;
        private String pnum;
        private int sum, bought,leave;
        public EditText tv_pnum;
        public ImageButton ib_add, ib_remove;
        private LinearLayout id_front;

        /**
         * Keeps the list reference it is given rather than a copy.
         */
        public AllDeviceAdapter(Context context, List<ListFragmentGoods> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        // 填入删除事件监听器
        public void setDelListener(OnBtnClickListener listener) {
            this.listener = listener;
        }

        public void setRemoveListener(OnRemoveClickListener removelistener) {
            this.removelistener = removelistener;
        }

        public void setAddListener(OnAddClickListener addlistener) {
            this.addlistener = addlistener;
        }

        public void setChangeListener(OnChangeClickListener changelistener) {
            this.changelistener = changelistener;
        }

        @Override
        public int getCount() {
            // 返回设备大小，如果为空就返回0；
            return data == null ? 0 : data.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no row views are
            // recycled.
            View view = inflater.inflate(R.layout.item_list_listview, null);
            btn_del = (Button) view.findViewById(R.id.devicelist_del);
            id_front = (LinearLayout) view.findViewById(R.id.id_front);
            iv_lucky = (ImageView) view.findViewById(R.id.iv_lucky);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_all = (TextView) view.findViewById(R.id.tv_all);
            tv_last = (TextView) view.findViewById(R.id.tv_last);
            tv_bw = (TextView) view.findViewById(R.id.tv_bw);
            tv_pnum = (EditText) view.findViewById(R.id.tv_pnum);
            ib_remove = (ImageButton) view.findViewById(R.id.ib_remove);
            ib_add = (ImageButton) view.findViewById(R.id.ib_add);

            tv_name.setText(data.get(position).getProductName());
            String all = data.get(position).getProductPrice();
            String have = data.get(position).getCurrentBuyCount();
            if (!TextUtils.isEmpty(all)) {
                sum = Integer.parseInt(all);
            }
            if (!TextUtils.isEmpty(have)) {
                bought = Integer.parseInt(have);
            }
            leave = sum - bought;
            tv_all.setText(all);
            tv_last.setText(leave+"");
            // 获取图片事儿
            tv_name.setText(data.get(position).getProductName());
            imageloader.displayImage(data.get(position).getHeadImage(), iv_lucky,
                    ImageLoaderOptions.options);
            btn_del.setOnClickListener(new View.OnClickListener() {// 删除
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(position);
                }
            });
            ib_add.setOnClickListener(new View.OnClickListener() {// 加
                @Override
                public void onClick(View v) {
                    if (addlistener != null) {
                        addlistener.onAddClick(position);
                    }
                }
            });
            ib_remove.setOnClickListener(new View.OnClickListener() {// 减
                @Override
                public void onClick(View v) {
                    if (removelistener != null) {
                        removelistener.onRemoveClick(position);
                    }
                }
            });
            // If the typed count exceeds pleave, the row is reset, the list is reloaded and s
            // becomes pleave; otherwise the typed number is stored. Example: price "10", bought
            // "7" gives pleave 3; typing 5 makes s "3". Because the watcher is attached before the
            // count is set below, that setText also fires it on every bind.
            tv_pnum.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s)) {
                        int inputCount = Integer.parseInt(s+"");
                        int allCount = Integer
                                .parseInt(goodsList.get(position).getProductPrice());
                        String boughtCount =goodsList.get(position).getCurrentBuyCount();
                        if (!TextUtils.isEmpty(boughtCount)) {
                            pleave =allCount-Integer.parseInt(boughtCount);
                        }
                        if (inputCount>pleave) {
                            data.get(position).setCount(leave+"");
                            adapter.reloadListView(goodsList, true);
                            s=pleave+"";
                        }else{
                            data.get(position).setCount(s + "");
                        }
                    }
                    // This runs even when s is empty, storing that as the count; setMoney then
                    // skips the row.
                    goodsList.get(position).setCount(s + "");
                    setMoney();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        int pnum = Integer.parseInt(s+"");
                    }

                }
            });

            // Fills the row with all remaining units: price "10", bought "7" sets the count to 3.
            // If currentBuyCount is empty, pleave keeps its previous value. Totals are recomputed
            // when the reload rebinds the row and its watcher fires.
            tv_bw.setOnClickListener(new View.OnClickListener() {// 一键补完
                @Override
                public void onClick(View v) {
                    int allCount = Integer
                            .parseInt(goodsList.get(position).getProductPrice());
                    String boughtCount =goodsList.get(position).getCurrentBuyCount();
                    if (!TextUtils.isEmpty(boughtCount)) {
                        pleave =allCount-Integer.parseInt(boughtCount);
                    }
                    data.get(position).setCount(pleave+"");
                    adapter.reloadListView(goodsList, true);
                    System.out.println(position + "position");
                }
            });

            // The count is applied last, after the watcher is attached, so it passes through the
            // clamp and setMoney.
            String spcount = data.get(position).getCount();
            tv_pnum.setText(spcount);
            return view;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        // 刷新数据
        public void reloadListView(List<ListFragmentGoods> datas, boolean isClear) {
            if (isClear) {
                data.clear();
            }
            data.addAll(datas);
            notifyDataSetChanged();
            SetListViewHeight.setListViewHeightBaseOnChildren(listView);
        }

    }

    public void setAlertListener(OnAlertClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlertClickListener {
        public void OnAlertClick();
    }

    /**
     * 按钮点击事件--删除
     */
    public interface OnBtnClickListener {
        /**
         * 接口中的点击每一项的中按钮的方法,在Adapter中的getView中的按钮监听时回调
         *
         * @param position 位置
         */
        void onClick(int position);
    }

    /**
     * 按钮点击事件--添加
     */
    public interface OnAddClickListener {
        /**
         * 接口中的点击每一项的中按钮的方法,在Adapter中的getView中的按钮监听时回调
         *
         * @param position 位置
         */
        void onAddClick(int position);
    }

    /**
     * 按钮点击事件--减少
     */
    public interface OnRemoveClickListener {
        /**
         * 接口中的点击每一项的中按钮的方法,在Adapter中的getView中的按钮监听时回调
         *
         * @param position 位置
         */
        void onRemoveClick(int position);
    }

    /**
     * 按钮点击事件--改变
     */
    public interface OnChangeClickListener {
        /**
         * 接口中的点击每一项的中按钮的方法,在Adapter中的getView中的按钮监听时回调
         *
         * @param position 位置
         */
        void onChangeClick(int position);
    }

    //刷新
    public void doRefresh() {
        ghttpData();
    }

    /**
     * Ends the polling chain; onResume starts a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(8);
    }
}
