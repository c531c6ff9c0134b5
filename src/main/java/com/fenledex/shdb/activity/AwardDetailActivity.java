/*
 * Shows one prize round as a fragment hosted by CommonActivity, filling views it finds both in its
 * own layout and in static views the host exposes. onActivityCreated calls gethttpData, whose
 * response reaches onResponse and then putData. putData stores goodsDetails, id and productId,
 * sets up views for the round's spStatus, starts the image banner and requests the first page of
 * participants. Those ids are later read by the click handlers: buy now (a quantity popup guarded
 * by a TextWatcher), add to cart (addRefresh) and the navigation buttons. A Handler runs the
 * banner auto-scroll (what 2) and the delayed refetch after a countdown (what 0); onDestroy clears
 * both.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.base.BasePagerAdapter;
import com.fenledex.shdb.bean.GoodsDetails;
import com.fenledex.shdb.bean.LastPublic;
import com.fenledex.shdb.bean.ProductPartici;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.interf.HeadScroll;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.SetListViewHeight;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;
import cn.iwgang.countdownview.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for the round-details request (onResponse/onError) and for taps on
 * participant rows; views registered with setOnClickListener(this) are routed through
 * processClick.
 */
public class AwardDetailActivity extends BaseFragment implements RequestListener, AdapterView.OnItemClickListener {
    private ViewPager viewPager;
    private Button bt_buynow, bt_addshoping;
    private ListView id_listrecord;
    private ImageView iv_status;
    private TextView tv_all;
    private TextView tv_zx;
    private TextView tv_has;
    private TextView tv_name;
    private RelativeLayout rt_lucky;
    private TextView tv_luckynum;
    private TextView tv_people;
    private TextView tv_partno;
    private TextView tv_opentime;
    private TextView tv_buytime;
    private ImageView iv_userface;
    private RelativeLayout id_lastpublic;
    private RelativeLayout id_sunform;
    private CacheUtils mapgoods;
    private TextView tv_startcommon, tv_newsp;
    private TextView id_start;
    private Button bt_goshoping;
    private LinearLayout lt_goshoping;
    private String luckynumber;
    private String time;
    private String sscNumber;
    private String name;
    private String buycount;
    private String datasum;
    private RelativeLayout rt_linebuy, rt_gonew;
    private GoodsDetails goodsDetails;
    private RelativeLayout rt_progress;
    private View include_count;

    private CommonActivity.TitleBar titleBar;
    private TextView titleMiddle;
    private List<ProductPartici> prolist = new ArrayList<ProductPartici>();
    private CommonAdapter<ProductPartici> padapter;
    private TextView calculation_details;
    /**
     * Server-supplied text flag; the pull-up refresh loads another participant page only when it
     * equals "true".
     */
    private String hasNext = "false";
    private TextView tv_jsdetails;
    private ImageView ib_add;
    private ImageView ib_remove;
    private TextView ib_add10;
    private View include_viewpager;
    private PopupWindow popup;
    private ImageView iv_image;
    private ImageView id_imageshoping;
    private String carnumber;
    /**
     * Quantity parsed from the popup text or fixed by addcarok, then passed to addRefresh.
     */
    private int nub;
    private String productDetail;
    private Intent intent;
    private Intent intent2;
    private Intent intent3;
    private EditText tv_pnum;
    private boolean newestRound;
    private TextView tv_zzkj;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private String result;
    /**
     * Round id: first read from the launching intent in gethttpData, then replaced by the
     * spellbuyProductId in the response and used for the participant list and calculation details.
     */
    private int id;
    private CountdownView countdownView;
    private String latestLottery;
    private long startTime;
    private ImageView id_imageview;
    private TextView username;
    private TextView tv_buycount;
    private TextView ip_location;
    private TextView ip_address;
    /**
     * Product id from the response; it is the key in the cart map and the extra sent to the
     * last-winner and share-order screens, so it is 0 until the first response arrives.
     */
    private int productId;
    private String spStatus;
    private View jingzhi;
    private ProgressBar my_progress;
    private View move;
    private View.OnTouchListener listener;
    private long time2;
    private long spellbuyEndTime;
    private ImageView id_imageview_getaward;
    private int headerOffset  = 474;
    int[] location = new int[2];
    int[] location2 = new int[2];
    private float xx;
    private float yy;
    private int spellbuyProductId;
    /**
     * Dims the whole host window behind the buy popup: 0.5 when it opens, and both dismiss paths
     * (OK and cancel) reset it to 1.0.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    @Override
    protected void initView() {
        move = findViewById(R.id.move);
        // The sticky header lives in the host activity and starts hidden; initVisiBle shows it
        // once the scroll passes headerOffset.
        jingzhi = CommonActivity.jingzhi;
        jingzhi.setVisibility(View.GONE);
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        id_imageshoping = titleBar.id_imageshoping;
        id_imageshoping.setVisibility(View.VISIBLE);
        titleMiddle.setText("奖品详情");

        viewPager = (ViewPager) findViewById(R.id.vp_goods_header);
        id_listrecord = (ListView) findViewById(R.id.id_listrecord);
        id_lastpublic = (RelativeLayout) findViewById(R.id.id_lastpublic);
        id_lastpublic.setOnClickListener(this);
        id_sunform = (RelativeLayout) findViewById(R.id.id_sunform);
        id_sunform.setOnClickListener(this);
        calculation_details = (TextView) findViewById(R.id.calculation_details);
        calculation_details.setOnClickListener(this);
        // The pull-to-refresh scroll view also belongs to the host, so its refresh listener and
        // head-scroll callback are set on a shared view.
        pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
        //底部栏
        rt_linebuy = CommonActivity.rt_linebuy;
        rt_gonew = CommonActivity.rt_gonew;
        bt_buynow = (Button) rt_linebuy.findViewById(R.id.bt_buynow);
        bt_buynow.setOnClickListener(this);
        bt_addshoping = (Button) rt_linebuy.findViewById(R.id.bt_addshoping);
        bt_addshoping.setOnClickListener(this);
        bt_goshoping = (Button) rt_gonew.findViewById(R.id.bt_goshoping);
        lt_goshoping = (LinearLayout) rt_gonew.findViewById(R.id.lt_goshoping);
        tv_newsp = (TextView) rt_gonew.findViewById(R.id.tv_newsp);
        bt_goshoping.setOnClickListener(this);
        //底部栏完毕
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_has = (TextView) findViewById(R.id.tv_has);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_zx = (TextView) findViewById(R.id.tv_zx);
        my_progress = (ProgressBar) findViewById(R.id.my_progress);
        rt_lucky = (RelativeLayout) findViewById(R.id.rt_lucky);
        id_start = (TextView) findViewById(R.id.id_start);
        // Found inside the sticky header rather than this layout, so the start date also shows
        // while that header is visible.
        tv_startcommon = (TextView) jingzhi.findViewById(R.id.tv_startcommon);
        tv_luckynum = (TextView) findViewById(R.id.tv_luckynum);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_partno = (TextView) findViewById(R.id.tv_partno);
        tv_opentime = (TextView) findViewById(R.id.tv_opentime);
        iv_userface = (ImageView) findViewById(R.id.iv_userface);
        id_imageshoping.setOnClickListener(this);
        rt_progress = (RelativeLayout) findViewById(R.id.rt_progress);
        include_count = findViewById(R.id.include_count);
        countdownView = (CountdownView) findViewById(R.id.cv_countdownViewTest2);
        tv_jsdetails = (TextView) findViewById(R.id.tv_jsdetails);
        tv_jsdetails.setVisibility(View.INVISIBLE);
        tv_zzkj = (TextView) findViewById(R.id.tv_zzkj);
        tv_jsdetails.setOnClickListener(this);
        // One intent is reused for every banner click, so its imageurl extra is overwritten each
        // time.
        intent3 = new Intent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prize_detail;
    }

    @Override
    protected void processClick(View v) {
        // intent2 is rebuilt on every click so it carries the current productId, which is 0 if no
        // response has arrived yet.
        super.processClick(v);
        intent2 = new Intent();
        intent2.putExtra("productId", productId);
        switch (v.getId()) {
            // These buttons exist only after the buy popup has been inflated and clickCar has
            // registered them. The lower bound is 1: at 1, a tap leaves the value at 1.
            case R.id.ib_remove:
                if (currentno>=2){
                    currentno--;
                }
                tv_pnum.setText(currentno + "");
                break;
            case R.id.ib_add:
                // There is no upper bound here; setText triggers the watcher, which clamps to
                // nowlast. For example, with nowlast 7 and currentno 7, a tap gives 8, then the
                // watcher writes "7" and sets currentno back to 7.
                currentno++;
                tv_pnum.setText(currentno + "");
                break;
            case R.id.calculation_details:
                initIntent();
                break;
            case R.id.id_lastpublic:
                UIUtils.startActivity(LastPublicActivity.class, intent2);
                break;
            case R.id.ib_add10:
                // Same clamp path as ib_add: with nowlast 20 and currentno 15, the result 25 is
                // cut back to 20 by the watcher.
                currentno += 10;
                tv_pnum.setText(currentno + "");
                break;
            case R.id.id_sunform:
                UIUtils.startActivity(SunFormActivity.class, intent2);
                break;
            case R.id.id_imageshoping:
                getActivity().finish();
                // Closes this screen and runs doSth on a MainActivity instance whose callback
                // checks the wallet tab radio button.
                MainActivity main = new MainActivity();
                main.setCallBack(new MainActivity.ICallBack() {
                    @Override
                    public void postExec() {
                        MainActivity.rb_main_wallet.setChecked(true);
                    }
                });
                main.doSth();
                break;
            case R.id.bt_buynow:
                // Remaining shares = total price − joined count; both must be numeric strings or
                // parseInt throws. Example: 100 and 95 give nowlast 5, so the default quantity
                // becomes 5. Once lowered, currentAllno keeps that value in the field for later
                // popups.
                price = goodsDetails.getSpellbuyPrice();
                nowcount = goodsDetails.getSpellbuyCount();
                int total = Integer.parseInt(price);
                int joined = Integer.parseInt(nowcount);
                nowlast = total - joined;
                if (nowlast<10) {
                    currentAllno=nowlast;
                }
                backgroundAlpha(0.5f);
                View popupview = View.inflate(getActivity(), R.layout.item_buypopupwindow, null);
                tv_pnum = (EditText) popupview.findViewById(R.id.tv_pnum);
                // The text is set before the watcher is attached, so this first value is not
                // clamped by the watcher; it was already limited by the nowlast check above.
                tv_pnum.setText(currentAllno+"");
                ib_remove = (ImageView) popupview.findViewById(R.id.ib_remove);
                ib_add = (ImageView) popupview.findViewById(R.id.ib_add);
                ib_add10 = (TextView) popupview.findViewById(R.id.ib_add10);
                // The +/- buttons work from currentno, which starts at 10 and keeps its value
                // between popups. Setting the initial text here does not change it.
                clickCar();
                // Width -1 is MATCH_PARENT; height is a fixed 240dp converted to pixels.
                popup = new PopupWindow(popupview, -1, UIUtils.dip2px(240));
                ImageView ib_cancle = (ImageView) popupview.findViewById(R.id.ib_cancle);
                iv_image = (ImageView) popupview.findViewById(R.id.iv_image);
                ImageLoader.getInstance().displayImage(goodsDetails.getHeadImage(), iv_image, ImageLoaderOptions.headicon_corneroptions);
                Button bt_ok = (Button) popupview.findViewById(R.id.bt_ok);
                tv_pnum.addTextChangedListener(watcher);
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field falls back to quantity 1. Type 2 sends the same cart
                        // update as add-to-cart but shows no success toast.
                        carnumber = tv_pnum.getText() + "";
                        if (!TextUtils.isEmpty(carnumber)){
                            nub = Integer.parseInt(carnumber);
                        }else {
                            nub=1;
                        }
                        addRefresh(nub,2);
                        popup.dismiss();
                        backgroundAlpha(1.0f);
                        // The sleep blocks the UI thread for half a second after the popup closes
                        // and before the cart list screen opens.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getActivity(), ListFragmentDetails.class);
                        intent.putExtra("HH",1);
                        UIUtils.startActivity(intent);
                    }
                });
                ib_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        backgroundAlpha(1.0f);
                    }
                });
                // Focusable so the EditText in the popup can receive keyboard input.
                popup.setFocusable(true);
                popup.setAnimationStyle(R.style.mypopwindow_anim_style);
                popup.showAtLocation(bt_buynow, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bt_addshoping:
                addcarok();
                break;
            case R.id.bt_goshoping:
                // Finishes this screen and relaunches it with ProductId and boolean=true, so
                // gethttpData takes the newest-round branch for the same product.
                getActivity().finish();
                int spid = goodsDetails.getFkProductId();
                Intent intent2 = new Intent();
                intent2.putExtra("ProductId", spid);
                intent2.putExtra("boolean", true);
                UIUtils.startActivity(AwardDetailActivity.class, intent2);
                break;
            default:
                break;
        }

    }

    /**
     * sscNumber and datasum are only set in the ended-round branch of putData; for other states
     * these extras are null.
     */
    private void initIntent() {
        Intent inten = new Intent(getActivity(), CalculationDetailsActivity.class);
        inten.putExtra("spellbuyProductId", id);
        inten.putExtra("sscNumber", sscNumber);
        inten.putExtra("datasum", datasum);
        UIUtils.startActivity(inten);
    }

    /**
     * Plays the loaded animation on the cart icon and adds a fixed quantity of 10. Type 1 makes
     * addRefresh show the success toast.
     */
    private void addcarok() {
            id_imageshoping.startAnimation(translate_anim);
        carnumber = "10";
        nub = Integer.parseInt(carnumber);
        addRefresh(nub,1);
    }

    /**
     * mapp is a field that is never cleared, so entries build up across calls keyed by productId
     * as text: adding the same product again replaces its quantity, while other products' entries
     * are sent again. The request's type field is always "1"; the type parameter only decides
     * whether the toast appears. Error 10017 opens the login screen, and failures are ignored.
     */
    private void addRefresh(final int number, final int type) {
        mapp.put(productId+"",number);
        mapadd.put("token", ConfigUtils.get("token"));
        mapadd.put("products",mapp);
        mapadd.put("type","1");
        mapadd.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("https://api.shop.example/v1/user/updateProduct", mapadd, new RequestListener() {
            @Override
            public void onResponse(String response) {
                System.out.println(response+"ok");
                String error_no = JsonUtils.getFieldValue(response, "error_no");
                if ("0".equals(error_no)){
                    if(type ==1){
                        SVProgressHUD.showSuccessWithStatus(getActivity(), "已加入购物车");
                    }
                }else if (error_no.equals("10017")) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Sends the popup's quantity buttons to this fragment's processClick, where they change
     * currentno.
     */
    private void clickCar() {
        ib_remove.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_add10.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The animation addcarok plays on the cart icon; it is loaded from the rotate_anim
        // resource despite the field name.
        translate_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        // Keeps the list from taking focus inside the scroll view.
        id_listrecord.setFocusable(false);
        // Binds one participant row. The row views are kept in fields, so after binding they point
        // only at the most recently bound row.
        padapter = new CommonAdapter<ProductPartici>(UIUtils.getContext(), prolist, R.layout.item_listview_record) {
            @Override
            public void convert(ViewHolder helper, ProductPartici item, int position) {
                id_imageview = (ImageView) helper.getView(R.id.id_imageview);
                String userface = item.getUserFace();
                ImageLoader.getInstance().displayImage(userface, id_imageview, ImageLoaderOptions.headicon_options);
                username = (TextView) helper.getView(R.id.username);
                tv_buycount = (TextView) helper.getView(R.id.tv_buycount);
                ip_location = (TextView) helper.getView(R.id.ip_location);
                ip_address = (TextView) helper.getView(R.id.ip_address);
                tv_buytime = (TextView) helper.getView(R.id.tv_buytime);
                username.setText(item.getUserName());
                tv_buytime.setText(item.getBuyDate());
                tv_buycount.setText(item.getBuyCount() + "");
                ip_location.setText(item.getIp_location() + ":");
                ip_address.setText(item.getIp_address());
            }
        };
        id_listrecord.setAdapter(padapter);
        id_listrecord.setOnItemClickListener(this);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down resets to page 1 and refetches the round details; putData then
                // requests participant page 1 again. onRefreshComplete is called at once, before
                // any response arrives.
                if (pull_refresh_scrollview.isHeaderShown()) {
                    currentpage = 1;
                    gethttpData();
                    pull_refresh_scrollview.onRefreshComplete();
                } else if (pull_refresh_scrollview.isFooterShown()) {
                    // Pull-up asks for the next page only when the last response said hasNext is
                    // "true"; otherwise it just ends the refresh gesture.
                    if (hasNext.equals("true")) {
                        currentpage++;
                        gethttpDataParticy(id);
                    }
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });
    }

    private List<String> imagelist = new ArrayList<String>();
    private List<String> detailsUrlList;
    private List<View> dotList = new ArrayList<>();

    /**
     * A new adapter is built for each response. Starting at size×10000 lets the user swipe
     * backwards at once: with 3 images the start is item 30000, and 30000 % 3 = 0 shows the first
     * image. With no images it starts at 0.
     */
    private void makeImage() {
        headerAdapter = new GoodsDetailHeaderAdapter(imagelist);
        viewPager.setAdapter(headerAdapter);
        viewPager.setCurrentItem(imagelist.size() * 10000);
    }

    protected void initHeader() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlights the dot at position % count. When dotList is empty the loop body
                // never runs, so no modulo by zero occurs.
                for (int i = 0; i < dotList.size(); i++) {
                    View view = dotList.get(i);
                    if (i == position % dotList.size()) {
                        view.setBackgroundResource(R.drawable.dot_focus);
                    } else {
                        view.setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pages over the image URL list without end. getCount reports Integer.MAX_VALUE and each page
     * maps to an image by position modulo the list size.
     */
    public class GoodsDetailHeaderAdapter extends BasePagerAdapter<String> {
        public ImageView imageView;
        private String imagurl;

        public GoodsDetailHeaderAdapter(List<String> list) {
            super(list);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            imageView = (ImageView) View.inflate(UIUtils.getContext(), R.layout.layout_goods_header, null);
            // An empty image list gives an empty URL rather than a modulo-by-zero error.
            if (mList.size() > 0) {
                imagurl = mList.get(position % mList.size());
            } else {
                imagurl = "";
            }
            ImageLoader.getInstance().displayImage(imagurl, imageView,
                    ImageLoaderOptions.pager_options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jingzhi.setVisibility(View.GONE);
                    // Every banner page opens the same first product-detail URL, whichever image
                    // was tapped.
                    intent3.putExtra("imageurl", detailsUrlList.get(0));
                    UIUtils.startActivity(WebViewImageActivity.class, intent3);
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

    private GoodsDetailHeaderAdapter headerAdapter;
    /**
     * Participant page number: reset to 1 on pull-down and increased on pull-up.
     */
    private int currentpage = 1;
    /**
     * Quantity changed by the popup's +/- buttons; it starts at 10.
     */
    private int currentno = 10;
    /**
     * Initial quantity shown when the buy popup opens; set to the remaining count when fewer than
     * 10 shares are left.
     */
    private int currentAllno = 10;
    /**
     * Server time in milliseconds from the details response; used as the countdown's start
     * reference.
     */
    private String timeStamp = "0";
    /**
     * Shares still open (price − joined), computed on each buy-now tap; the watcher uses it as the
     * upper limit.
     */
    private int nowlast;
    private String nowcount = "0";
    private Map<Object, Object> map = new HashMap<Object, Object>();
    private Map<Object, Object> mapall = new HashMap<Object, Object>();
    private Map<Object, Object> mapp = new HashMap<Object, Object>();
    private HashMap<Object, Object> mapadd = new HashMap<Object, Object>();
    private String productStatus= "0";

    /**
     * Clamps typed quantities to the remaining share count. Writing the clamped text re-enters
     * onTextChanged with a value equal to nowlast, which passes, so the loop stops after one
     * round.
     */
    private TextWatcher watcher = new TextWatcher() {
        private int inputCount;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)){
                inputCount = Integer.parseInt(s + "");
                if (inputCount >nowlast) {
                    String s1 = nowlast + "";
                    tv_pnum.setText(s1);
                    currentno = nowlast;
                }
            }else if (s.equals("")){
                currentno = 1 ;
                tv_pnum.setText("1");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * What 2 moves the banner one page and schedules itself again every 3 s, so the loop runs
     * until the message is removed. What 0 refetches the round details after a countdown ends.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    handler.sendEmptyMessageDelayed(2, 3000);
                    break;
                case 0:
                    gethttpData();
                    break;
            }
        }
    };
    private String price = "0";
    private Animation translate_anim;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First data load; every later refresh also goes through gethttpData.
        gethttpData();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ElseUserActivity.class);
        // Uses the list position directly as an index into the adapter's data, which matches
        // because the list has no header rows.
        int userId = padapter.getDataList().get(position).getUserId();
        intent.putExtra("userId", userId + "");
        startActivity(intent);
    }

    /**
     * The "boolean" intent extra picks the request. False looks up a specific round by
     * spellbuyProductId; true asks for the newest round of a product by ProductId. Both responses
     * reach this fragment's onResponse.
     */
    private void gethttpData() {
        map.put("phoneType", CacheUtils.get("phoneType"));
        newestRound = getActivity().getIntent().getBooleanExtra("boolean",false);
        if (!newestRound) {
            id = getActivity().getIntent().getIntExtra("spellbuyProductId",0);
            map.put("spellbuyProductId", id);
            HttpHelper.postStringResult("https://api.shop.example/v1/product/details", map, this);
        } else {
             id = getActivity().getIntent().getIntExtra("ProductId", 0);
            System.out.println(id+"id");
            map.put("productId", id);
            HttpHelper.postStringResult("https://api.shop.example/v1/product/newestDetails", map, this);
        }
    }

    /**
     * Requests 10 participants per page for the given round. The first page is passed with true
     * and later pages with false. prolist is replaced by just the latest page. Afterwards the list
     * height is recomputed from its rows, because the list sits inside the scroll view.
     */
    private void gethttpDataParticy(int id) {
        mapall.put("phoneType", CacheUtils.get("phoneType"));
        mapall.put("spellbuyProductId", id);
        mapall.put("pageNo", currentpage);
        mapall.put("pageSize", 10);
        HttpHelper.postStringResult("https://api.shop.example/v1/product/participateList", mapall, new RequestListener() {
            @Override
            public void onResponse(String response) {
                String result = JsonUtils.getFieldValue(response, "result");
                hasNext = JsonUtils.getFieldValue(response, "hasNext");
                prolist = JsonUtils.parseJsonToList(result, new TypeToken<List<ProductPartici>>() {}.getType());
                if (currentpage == 1) {
                    padapter.reloadListView(prolist, true);
                } else {
                    padapter.reloadListView(prolist, false);
                }
                SetListViewHeight.setListViewHeightBaseOnChildren(id_listrecord);
            }
            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner auto-scroll loop and a pending refetch when the fragment is destroyed.
        handler.removeMessages(2);
        handler.removeMessages(0);
    }

    @Override
    public void onResponse(String response) {
        // The raw response is cached under a fixed key before parsing, so the latest round
        // replaces any earlier one.
        CacheUtils.put("AwardDetailData", response);
        putData(response);
    }
    @Override
    public void onError(Request request, Exception e) {

    }

    /**
     * Parses the details and sets up the screen. It must run after initView, since it writes to
     * the views and host-bar fields found there.
     */
    private void putData(String response) {
        LogUtils.i(response);
        result = JsonUtils.getFieldValue(response, "spellbuyProductJSON");
        timeStamp = JsonUtils.getFieldValue(response, "timeStamp");
        // A missing timestamp becomes 0, so the countdown below is measured from time 0.
        if (timeStamp.equals("")) {
            timeStamp = "0";
        }
        startTime = Long.parseLong(timeStamp);
        goodsDetails = JsonUtils.parseJsonToBean(result, GoodsDetails.class);
        // Replaces the id taken from the intent with the round id from the response, then loads
        // participant page 1 for it.
        id = goodsDetails.getSpellbuyProductId();
        spellbuyEndTime = goodsDetails.getSpellbuyEndTime();
        gethttpDataParticy(id);
        productId = goodsDetails.getFkProductId();
        tv_name.setText("(第"+goodsDetails.getProductPeriod()+"期)"+goodsDetails.getProductName()+goodsDetails.getProductTitle());
        tv_all.setText("总需:" + goodsDetails.getSpellbuyPrice());
        tv_zx.setText("总需:" + goodsDetails.getSpellbuyPrice() + "人次");
        tv_has.setText("已参与:" + goodsDetails.getSpellbuyCount());
        id_start.setText(goodsDetails.getSpellbuyStartDate());
        tv_startcommon.setText(goodsDetails.getSpellbuyStartDate());
        //图片
        imagelist = goodsDetails.getImageList();
        detailsUrlList = goodsDetails.getProductDetailUrl();
        // The progress bar is scaled to the price. For example, price "100" and count "37" draw 37
        // of 100. Both values must parse as integers.
        my_progress.setMax(Integer.parseInt(goodsDetails.getSpellbuyPrice()));
        my_progress.setProgress(Integer.parseInt(goodsDetails.getSpellbuyCount()));
        spStatus = goodsDetails.getSpStatus();
        productStatus = goodsDetails.getStatus();
        productDetail = goodsDetails.getProductDetail();
        //spStatus
        if (!TextUtils.isEmpty(spStatus)) {
            switch (Integer.parseInt(spStatus)) {
                case 0://进行中
                    rt_linebuy.setVisibility(View.VISIBLE);
                    include_count.setVisibility(View.GONE);
                    rt_progress.setVisibility(View.VISIBLE);
                    rt_lucky.setVisibility(View.GONE);
                    // headerOffset is the scroll offset in dp past which the sticky header jingzhi appears.
                    // Each state sets its own value because its header block has a different
                    // height; 474 is the starting value.
                    headerOffset = 375;
                    iv_status.setBackgroundResource(R.drawable.going);
                    tv_zx.setVisibility(View.GONE);
                    break;
                case 1://结束
                    // For a delisted product, this block sets the message and hides the
                    // go-shopping row; the lines after it set the shared visibilities again either
                    // way.
                    if ("2".equals(productStatus)) {
                        rt_gonew.setVisibility(View.VISIBLE);
                        include_count.setVisibility(View.GONE);
                        rt_progress.setVisibility(View.GONE);
                        rt_lucky.setVisibility(View.VISIBLE);
                        tv_newsp.setText("此商品已下架");
                        lt_goshoping.setVisibility(View.GONE);
                    }
                    rt_gonew.setVisibility(View.VISIBLE);
                    rt_linebuy.setVisibility(View.GONE);
                    tv_zx.setVisibility(View.VISIBLE);
                    include_count.setVisibility(View.GONE);
                    rt_progress.setVisibility(View.GONE);
                    rt_lucky.setVisibility(View.VISIBLE);
                    headerOffset = 495;
                    // The latest lottery result supplies the winner details and the sscNumber and
                    // dateSum that initIntent passes to the calculation screen.
                    latestLottery = JsonUtils.getFieldValue(response, "latestLottery");
                    sscNumber = JsonUtils.getFieldValue(latestLottery, "sscNumber");
                    LastPublic lastPublic = JsonUtils.parseJsonToBean(latestLottery, LastPublic.class);
                    luckynumber = lastPublic.getRandomNumber();
                    name = lastPublic.getUserName();
                    buycount = lastPublic.getBuyNumberCount();
                    time = lastPublic.getAnnouncedTime();
                    datasum = lastPublic.getDateSum();
                    ImageLoader.getInstance().displayImage(lastPublic.getUserFace(), iv_userface, ImageLoaderOptions.headicon_corneroptionshead);
                    tv_luckynum.setText(luckynumber);
                    tv_people.setText(name);
                    tv_partno.setText(buycount);
                    tv_opentime.setText(time);
                    iv_status.setBackgroundResource(R.drawable.knowed);
                    // The winner's avatar opens that user's profile using the userId from the
                    // lottery result.
                    iv_userface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, ElseUserActivity.class);
                            String userId = lastPublic.getUserId();
                            intent.putExtra("userId", userId);
                            startActivity(intent);
                        }
                    });
                    break;
                case 2://倒计时揭晓
                    if ("2".equals(productStatus)) {
                        rt_gonew.setVisibility(View.VISIBLE);
                        include_count.setVisibility(View.GONE);
                        rt_progress.setVisibility(View.GONE);
                        rt_lucky.setVisibility(View.VISIBLE);
                        tv_newsp.setText("此商品已下架");
                        lt_goshoping.setVisibility(View.GONE);
                    }
                    rt_gonew.setVisibility(View.VISIBLE);
                    rt_linebuy.setVisibility(View.GONE);
                    tv_zx.setVisibility(View.VISIBLE);
                    include_count.setVisibility(View.VISIBLE);
                    // Milliseconds left = end time − server time. For example, an end of 1,000,000
                    // and a server time of 940,000 start a 60,000 ms countdown. Any value down to
                    // five minutes past the end still goes to the countdown view; older ends show
                    // the drawing-in-progress text instead.
                    time2 = spellbuyEndTime - startTime;
                    if (time2>-1000*60*5) {
                        countdownView.start(time2);
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            // When the countdown reaches zero, the timer is replaced by the
                            // waiting label and a what-0 message is queued, so the details are
                            // fetched again and redrawn in their new state.
                            @Override
                            public void onEnd(CountdownView cv)
                            {
                                tv_zzkj.setVisibility(View.VISIBLE);
                                countdownView.setVisibility(View.GONE);
                                // 5秒后重新拉取详情
                                handler.sendEmptyMessageDelayed(0, 5 * 1000);
                            }
                        });
                    }else {
                        countdownView.setVisibility(View.GONE);
                        tv_zzkj.setVisibility(View.VISIBLE);
                        tv_zzkj.setText("福彩开奖中");
                    }
                    rt_progress.setVisibility(View.GONE);
                    // Set after the delisted block, so in this state the winner panel stays hidden
                    // even for a delisted product.
                    rt_lucky.setVisibility(View.GONE);
                    headerOffset = 450;
                    iv_status.setBackgroundResource(R.drawable.knowing);
                    break;
            }
            // Runs only when spStatus is present. A status other than 0–2 keeps the earlier
            // headerOffset.
            initVisiBle(headerOffset);
        }
        makeImage();
        if (imagelist.size() > 1) {
            // Removing pending what-2 messages first keeps repeat responses (for example a
            // pull-down refresh) from starting a second, faster scroll loop. A single image never
            // auto-scrolls.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }
    /**
     * Registers a scroll callback that shows the sticky header once the scroll value in pixels
     * passes y dp. For example, y = 375 in the open-round state is compared against dip2px(375).
     */
    private void initVisiBle(final int y) {
        pull_refresh_scrollview.getHeadScroll(new HeadScroll() {
            @Override
            public void setHeadScrollHeight(int value) {
                if (value > UIUtils.dip2px(y)) {
                    jingzhi.setVisibility(View.VISIBLE);
                } else {
                    jingzhi.setVisibility(View.GONE);
                }
            }
        });
    }
}
