/*
 * Shows paged product search results for a keyword passed in by the starting Intent. getHttpData
 * posts the keyword and current page to the search endpoint, onResponse parses the result array
 * and hands it to the list adapter, and the pull-to-refresh listener drives the page counter:
 * pull-down resets it to 1, pull-up advances it while the server's hasNext is "true". Each row
 * shows an image, name, totals and a progress bar, with taps for add-to-cart and for the detail
 * screen. The empty view shows whenever the list has no rows, and onError turns it into a
 * network-failure message.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.SearchResult;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.AddGoodsCar;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 商品搜索结果界面
 * 
 */

public class SearchResultActivity extends BaseActivity implements
        RequestListener, AdapterView.OnItemClickListener {

    /**
     * Holds only the latest page parsed in onResponse; the adapter is built over resultList
     * instead.
     */
    private List<SearchResult> searchResultList = new ArrayList<SearchResult>();
    /**
     * Backing list given to the adapter in initData; onError also appends searchResultList to it.
     */
    private List<SearchResult> resultList = new ArrayList<SearchResult>();
    private CommonAdapter<SearchResult> adapter = null;
    /**
     * Page number sent as pageNo; starts at 1 and is changed only by the refresh listener.
     */
    private int currentpage = 1;
    /**
     * Raw hasNext string from the last response; stays null until the first reply, so a pull-up
     * before then sends nothing.
     */
    private String hasNext;
    private RelativeLayout back;
    private TextView title_middle;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private CustomListviewInScrollView customlistview;
    private TextView id_emptytext;
    private View emptyView;
    private ImageView id_emptyimage;
    private Button id_emptybutton;
    /**
     * Shared by every row's image click, so repeated putExtra calls overwrite the same two keys.
     */
    private Intent intent = new Intent();
    private ImageView iv_add;
    private ListView listview;
    /**
     * Reused for every request; each getHttpData call overwrites the same keys, so pageNo always
     * reflects currentpage at call time.
     */
    private Map<Object, Object> map = new HashMap<>();

    //下拉刷新的Scrollview监听事件
    private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshlistener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        // 下拉刷新
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            // Going back to page 1 makes the next reply carry pageNo "1", which onResponse treats
            // as the first page.
            currentpage = 1;
            getHttpData();
            pull_refresh_scrollview.onRefreshComplete();
        }

        // 上拉加载更多
        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            // Page advances only when the last reply said "true": on page 2 with hasNext "true"
            // the next request asks for page 3, while "false" or null keeps the page and sends
            // nothing.
            if ("true".equals(hasNext)) {
                currentpage = currentpage + 1;
                getHttpData();
            }
            // Ends the refresh animation right away, whether or not a request was sent.
            pull_refresh_scrollview.onRefreshComplete();
        }
    };

    //绑定布局
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lucky_content;
    }

    //先初始化VIEW，给VIEW设置默认属性，并与OnClick绑定，绑定点击事件
    @Override
    protected void initView() {
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        customlistview = (CustomListviewInScrollView) findViewById(R.id.customlistview);
        title_middle = (TextView) findViewById(R.id.title_middle);
        id_emptytext = (TextView) findViewById(R.id.id_emptytext);
        id_emptybutton = (Button) findViewById(R.id.id_emptybutton);
        id_emptyimage = (ImageView) findViewById(R.id.id_emptyimage);
        id_emptyimage.setBackgroundResource(R.drawable.no_award);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        //listview 的分隔线颜色和高
        customlistview.setDivider(new ColorDrawable(getResources().getColor(R.color.text_grayb)));
        //最好写成dimension
        customlistview.setDividerHeight(1);
        customlistview.setFooterDividersEnabled(true);
        customlistview.setHeaderDividersEnabled(false);
        customlistview.setOnItemClickListener(this);

        id_emptybutton.setOnClickListener(this);
        title_middle.setText("搜索结果");
        id_emptytext.setText("什么也没搜到哦,出去逛逛吧...");
        //初始化下拉刷新的样式
        new CustomRefreshStyle(pull_refresh_scrollview);
        // Static call that relies on the instance created on the previous line for the scroll view
        // it styles.
        CustomRefreshStyle.refreshAllScrollView();
        //listview设置适配器的时候，把emptyView直接传进去
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        // Built over resultList; convert fills one row from one SearchResult.
        adapter = new CommonAdapter<SearchResult>(UIUtils.getContext(),
                resultList, R.layout.item_search_listview) {

            @Override
            public void convert(ViewHolder helper, SearchResult item,
                                int position) {
                ImageView iv_searchimage = helper
                        .getView(R.id.iv_searchimage);
                ImageLoader.getInstance().displayImage(item.getHeadImage(), iv_searchimage, ImageLoaderOptions.pager_options);

                TextView tv_name = helper.getView(R.id.tv_name);
                tv_name.setText(item.getProductName());
                TextView tv_all = helper.getView(R.id.tv_all);
                TextView tv_already = helper
                        .getView(R.id.tv_already);

                String price = item.getProductPrice();
                tv_all.setText("总需:"+price);
                //总需
                String count = item.getCurrentBuyCount();
                int id = item.getSpellbuyProductId();
                //已参与
                tv_already.setText("已参与:"+count);

                ProgressBar my_progress = helper
                        .getView(R.id.my_progress);

                // The bar is set only when both strings are non-empty; each is parsed as an int,
                // so a price of "100" and a count of "35" give max 100 and progress 35.
                if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(count)) {
                    my_progress.setMax(Integer.parseInt(price));
                    my_progress.setProgress(Integer.parseInt(count));
                }

                iv_add = helper.getView(R.id.iv_add);
                iv_add.setOnClickListener(new View.OnClickListener() {
                    private ImageView image;
                    private Animation rotate;
                    private String proId;

                    @Override
                    public void onClick(View v) {
                        // Gets this row's view back from the adapter, passing the row's current
                        // convert view, and uses its iv_add image as the animation target.
                        image = (ImageView) adapter.getView(position,
                                helper.getConvertView(), null).findViewById(
                                R.id.iv_add);
                        //添加购物车 旋转动画
                        rotate = AnimationUtils.loadAnimation(
                                UIUtils.getContext(), R.anim.rotate_anim);
                        // Product id is read from resultList at the row's position when tapped,
                        // not when the row was bound.
                        proId = resultList.get(position).getProductId();

                        AddGoodsCar.addcarok(SearchResultActivity.this,
                                image, "10", rotate, proId, "1");
                    }
                });

                //搜索结果界面跳到详情页面

                iv_searchimage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // id was captured when the row was bound, so the detail screen gets that
                        // row's spellbuyProductId; "boolean" is always false from here.
                        intent.putExtra("spellbuyProductId", id);
                        intent.putExtra("boolean",false);
                        UIUtils.startActivity(AwardDetailActivity.class, intent);
                        // The results screen closes once the detail screen is started.
                        finish();
                    }
                });

            }

        };
        // Empty view is attached before any rows exist so it shows while resultList is empty.
        customlistview.setEmptyView(emptyView);
        customlistview.setAdapter(adapter);

        //绑定listview之后，再设置下拉刷新
        pull_refresh_scrollview.setOnRefreshListener(refreshlistener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HUD stays up until onResponse or onError dismisses it.
        SVProgressHUD.showWithStatus(this, null);

        getHttpData();

    }

    private void getHttpData() {
        map.put("phoneType", CacheUtils.get("phoneType"));
        map.put("pageNo", currentpage);
        // Fixed page size of 8 rows per request.
        map.put("pageSize", 8);
        map.put("orderBy", "hot");
        map.put("order", "desc");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching Intent must carry extras with a "keyword" string; getExtras() returns null
        // when an Intent has no extras at all.
        String keyword = (String) extras.get("keyword");
        map.put("keyword", keyword);
        HttpHelper.postStringResult("http://api.lottery.example/snatch/v1/product/searchList", map,
                this);
    }

    //请求成功
    @Override
    public void onResponse(String response) {
        // Stored for the next pull-up; any value other than "true" stops paging.
        hasNext = JsonUtils.getFieldValue(response, "hasNext");
        String result = JsonUtils.getFieldValue(response,
                "result");
        //判断pageNo是否等于1
        String pageno = JsonUtils.getFieldValue(response, "pageNo");
        //解析这些东西
        searchResultList = (List<SearchResult>) JsonUtils.parseJsonToList(
                result, new TypeToken<List<SearchResult>>() {
                }.getType());

        //设置适配器更新操作
        if (pageno.equals("1")) {
            // The flag is true only when the reply's pageNo is "1", so the first load and every
            // pull-down refresh are marked as the first page; later pages pass false.
            adapter.reloadListView(searchResultList, true);
        } else {
            adapter.reloadListView(searchResultList, false);
        }
        // Dismissed only after the adapter has the new rows.
        SVProgressHUD.dismiss(this);
    }

    //请求失败
    @Override
    public void onError(Request request, Exception e) {
        SVProgressHUD.dismiss(this);

        resultList.addAll(searchResultList);
        // Rewrites the empty view as a network error and hides its button, so an empty list after
        // a failure reads as a connection problem.
        id_emptyimage.setBackgroundResource(R.drawable.nonet);
        id_emptytext.setText("网络好像不正常啦");
        id_emptybutton.setVisibility(View.GONE);

    }

    //listview点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    //按钮等点击事件
    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            // Back arrow only closes this screen.
            case R.id.back:
                finish();
                break;
            case R.id.id_emptybutton:
                // Closes the results first, then hands MainActivity.doSth a callback whose
                // postExec checks the static rb_main_goods button.
                finish();
                MainActivity main = new MainActivity();
                main.setCallBack(new MainActivity.ICallBack() {

                    @Override
                    public void postExec() {
                        MainActivity.rb_main_goods.setChecked(true);
                    }
                });
                main.doSth();
                break;

            default:
                break;
        }
    }

}
