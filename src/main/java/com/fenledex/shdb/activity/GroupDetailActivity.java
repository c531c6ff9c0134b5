/*
 * Shows one group-buy product's detail page inside the shared title bar and pull-to-refresh host
 * that mActivity and CommonActivity provide. initView reads productId and spStatus from the
 * launching intent, and initData picks which panels are visible from spStatus. onActivityCreated
 * then posts productId to the group-details endpoint, and the response fills the name, title and
 * price and builds an endless image carousel. The Handler and the adapter share the imagelist and
 * detailUrl fields: the Handler moves the pager one page every three seconds, and the adapter maps
 * its virtual pages back onto imagelist and opens the first detail URL when a page is tapped.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.base.BasePagerAdapter;
import com.fenledex.shdb.bean.GroupProductsDetail;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.ViewUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends BaseFragment {
    private CommonActivity.TitleBar titleBar;
    private ImageView id_imageshoping;
    private TextView titleMiddle;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private TextView tv_name, tv_jj, tv_price, tv_last, tv_lowmode, tv_freemode, tv_lookdetails, tv_1, tv_11, tv_2, tv_22, tv_3, tv_33,
            tv_4, tv_44, tv_commit;
    private TextView id_imageview1, id_imageview2, id_imageview3, id_imageview4;
    /**
     * Both come from intent extras, with 0 and -1 as the defaults. A productId of 0 stops
     * gethttpData from sending any request, and an spStatus of -1 matches no branch in initData.
     */
    private int productId,spStatus; //页面传值的唯一标示
    private ViewPager viewPager;
    private GroupDetailHeaderAdapter headerAdapter;
    private LinearLayout ll_freemode, ll_pricemode, ll_sy;
    private EditText et_lowprice;
    /**
     * This map is reused for every request and cleared before each one, so keys from an earlier
     * call never leak into the next.
     */
    private Map<Object, Object> map = new HashMap<>();
    private List<String> imagelist = new ArrayList<String>();
    private List<String> detailUrl = new ArrayList<String>();
    /**
     * Message 2 drives the carousel. Each time it arrives it advances the pager by one page and
     * posts itself again after 3000 ms, so a single message keeps the loop running until
     * removeMessages(2) is called.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // Posting again here is what keeps the auto-scroll going. Without it the pager
                    // would advance only once.
                    handler.sendEmptyMessageDelayed(2, 3000);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private View include1,include2;
    private CheckBox cb_continue;
    private ImageView  iv_success;
    private Intent intent1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }


    @Override
    protected void initView() {
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        id_imageshoping = titleBar.id_imageshoping;
        id_imageshoping.setVisibility(View.VISIBLE);
        id_imageshoping.setBackgroundResource(R.drawable.treasure_mygroup);
        titleMiddle.setText("组团详情");
        pullToRefreshScrollView = CommonActivity.pull_refresh_scrollview;
        viewPager = (ViewPager) findViewById(R.id.vp_goods_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_jj = (TextView) findViewById(R.id.tv_jj);
        tv_price = (TextView) findViewById(R.id.tv_price);
        include1 = findViewById(R.id.include1);
        include2 = findViewById(R.id.include2);
        ll_sy = (LinearLayout) findViewById(R.id.ll_sy);
        tv_last = (TextView) findViewById(R.id.tv_last);
        ll_freemode = (LinearLayout) findViewById(R.id.ll_freemode);
        ll_pricemode = (LinearLayout) findViewById(R.id.ll_pricemode);
        tv_lookdetails = (TextView) findViewById(R.id.tv_lookdetails);
        //头像控件
        id_imageview1 = (TextView) findViewById(R.id.id_imageview1);
        id_imageview2 = (TextView) findViewById(R.id.id_imageview2);
        id_imageview3 = (TextView) findViewById(R.id.id_imageview3);
        id_imageview4 = (TextView) findViewById(R.id.id_imageview4);
        tv_lowmode = (TextView) findViewById(R.id.tv_lowmode);
        tv_freemode = (TextView) findViewById(R.id.tv_freemode);
        iv_success = (ImageView) findViewById(R.id.iv_success);
        cb_continue = (CheckBox) findViewById(R.id.cb_continue);
        et_lowprice = (EditText) findViewById(R.id.et_lowprice);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        //低价参团 头像区域
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_11 = (TextView) findViewById(R.id.tv_11);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_22 = (TextView) findViewById(R.id.tv_22);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_33 = (TextView) findViewById(R.id.tv_33);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_44 = (TextView) findViewById(R.id.tv_44);
        ViewUtils.setOnClickListeners(this, ll_freemode, ll_pricemode, tv_lookdetails, tv_commit, id_imageshoping);

        // The extras are read here, so gethttpData and initData depend on initView having run
        // first.
        intent1 = getActivity().getIntent();
        productId = intent1.getIntExtra("productId",0);
        spStatus = intent1.getIntExtra("spStatus",-1);
    }

    @Override
    protected void initData() {
        super.initData();
        // States 1 and 2 set the views the same way: include2 is shown, ll_sy is made invisible,
        // and the checkbox is unchecked and disabled. Only state 0 shows include1 and lets the
        // user tick "我要参团". Any other value leaves the layout's default visibility in place.
        if (spStatus==0){ //进入默认状态
            include1.setVisibility(View.VISIBLE);
            include2.setVisibility(View.GONE);
            ll_sy.setVisibility(View.VISIBLE);
            cb_continue.setText("我要参团");
            iv_success.setVisibility(View.INVISIBLE);
        }else   if (spStatus==1){  //已参团
            include2.setVisibility(View.VISIBLE);
            include1.setVisibility(View.GONE);
            ll_sy.setVisibility(View.INVISIBLE);
            cb_continue.setChecked(false);
            cb_continue.setEnabled(false);
            iv_success.setVisibility(View.INVISIBLE);
        }else  if (spStatus==2){ //已完成
            include2.setVisibility(View.VISIBLE);
            include1.setVisibility(View.GONE);
            ll_sy.setVisibility(View.INVISIBLE);
            cb_continue.setChecked(false);
            cb_continue.setEnabled(false);
            iv_success.setVisibility(View.INVISIBLE);
        }
    }

    ;

    protected void gethttpData() {
        map.clear();
        // phoneType comes from CacheUtils here, while HelperCenterActivity reads the same key from
        // ConfigUtils.
        map.put("phoneType", CacheUtils.get("phoneType"));//手机标示

        if (productId!=0){
            map.put("productId", productId);//商品唯一标示
            HttpHelper.postStringResult("http://api.example/fenledex_snatch/v1/product/groupDetails", map, callBack);
        }
    }

    /**
     * This listener unwraps the spellbuyProductJSON field into a GroupProductsDetail. It copies
     * the image and detail URL lists into the outer fields, which the adapter reads later, and
     * then sets the text views.
     */
    private RequestListener callBack = new RequestListener() {
        private String result;
        private GroupProductsDetail groupProductsDetail;

        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            result = JsonUtils.getFieldValue(response, "spellbuyProductJSON");
            groupProductsDetail = JsonUtils.parseJsonToBean(result, GroupProductsDetail.class);
            //轮播图的图片
            imagelist = groupProductsDetail.getImageList();
            detailUrl = groupProductsDetail.getProductDetailUrl();
            tv_name.setText(groupProductsDetail.getProductName());
            tv_jj.setText(groupProductsDetail.getProductTitle());
            // The price text is the ¥ sign followed by getSpellbuyPrice as it comes, with no
            // formatting.
            tv_price.setText("¥" + groupProductsDetail.getSpellbuyPrice());
            // The adapter is rebuilt only after imagelist has been replaced, so the carousel
            // always shows the latest response.
            makeImage();
            // Auto-scroll starts only when there are at least two images. Removing any pending
            // message first makes sure a repeated response cannot start a second loop that would
            // double the scroll speed.
            if (imagelist.size() > 1) {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 3000);
            }
        }

        // A failed request only ends the pull-to-refresh spinner. The views keep whatever they
        // showed before.
        public void onError(Request request, Exception e) {
            pullToRefreshScrollView.onRefreshComplete();
        }
    };


    /**
     * 轮播图片处理
     */

    private void makeImage() {
        headerAdapter = new GroupDetailHeaderAdapter(imagelist);
        viewPager.setAdapter(headerAdapter);
        // The pager starts far into its virtual range so the user can swipe left as well as right.
        // For example, with 3 images it starts at item 30000, and 30000 % 3 = 0 in
        // instantiateItem, so the first image shows first.
        viewPager.setCurrentItem(imagelist.size() * 10000);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.ll_freemode:
                // The two modes work as a toggle. Free mode disables the low-price input and
                // highlights the free label in red. Price mode, below, enables the input and
                // highlights the low-price label in orange.
                ll_freemode.setBackgroundResource(R.drawable.detail_label1);
                ll_pricemode.setBackgroundResource(R.drawable.detail_label5);
                et_lowprice.setEnabled(false);
                tv_lowmode.setTextColor(getResources().getColor(R.color.text_gray9));
                tv_freemode.setTextColor(getResources().getColor(R.color.bigred));
                break;
            case R.id.ll_pricemode:
                et_lowprice.setEnabled(true);
                ll_freemode.setBackgroundResource(R.drawable.detail_label5);
                ll_pricemode.setBackgroundResource(R.drawable.detail_label2);
                tv_lowmode.setTextColor(getResources().getColor(R.color.oriange));
                tv_freemode.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
            case R.id.id_imageshoping:      //跳转到我的组团
                UIUtils.startActivity(MyGroupActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 自定义适配器
     */
    public class GroupDetailHeaderAdapter extends BasePagerAdapter<String> {

        public GroupDetailHeaderAdapter(List<String> list) {
            super(list);
        }

        public ImageView imageView;
        private String imagurl;

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages is what lets makeImage jump to a position thousands of pages
            // in.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is inflated for every position. The imageView field holds only the
            // view most recently created.
            imageView = (ImageView) View.inflate(UIUtils.getContext(),
                    R.layout.layout_goods_header, null);
            if (mList.size() > 0) {
                // The modulo turns the virtual position into a real index. For example, position
                // 30004 with 3 images gives index 1.
                imagurl = mList.get(position % mList.size());
            } else {
                // With an empty list, an empty URL is passed to the image loader so that the page
                // can still be created.
                imagurl = "";
            }
            ImageLoader.getInstance().displayImage(imagurl, imageView, ImageLoaderOptions.pager_options);
            imageView.setOnClickListener(new View.OnClickListener() {

                private Intent intent = new Intent();

                @Override
                public void onClick(View v) {
                    // A tap does nothing until a response has filled detailUrl. After that it
                    // always opens the first detail URL, whichever image was tapped.
                    if (detailUrl.isEmpty())
                        return;
                    intent.putExtra("imageurl", detailUrl.get(0));
                    UIUtils.startActivity(WebViewImageActivity.class, intent);
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent only once the host activity exists, because the callback writes into
        // views and into the title bar's scroll view.
        gethttpData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the self-posting carousel message so that no page change runs after the
        // fragment is destroyed.
        handler.removeMessages(2);
    }
}
