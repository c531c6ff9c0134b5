/*
 * Builds the home screen: an endless image carousel with dots, a vertical ticker of recent
 * purchases, a three-cell latest-announced grid with countdowns, and a paged product grid filtered
 * by four tabs. onCreate starts the four POST requests, and each response replaces its list and
 * refreshes the matching view or adapter. One shared Handler drives carousel auto-advance (message
 * 0) and a delayed reload of the latest-announced grid (message 4). The tab state currentpage and
 * type is shared by two mirrored radio groups, the pull-to-refresh listener and gethttpData.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.activity.ChirpsActivity;
import com.fenledex.shdb.activity.GroupHallActivity;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.activity.NewestActivity;
import com.fenledex.shdb.activity.NoticeListActivity;
import com.fenledex.shdb.activity.SearchActivity;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.base.BasePagerAdapter;
import com.fenledex.shdb.bean.HomePageProId;
import com.fenledex.shdb.bean.HomePageScrollText;
import com.fenledex.shdb.bean.LuckyPageListData;
import com.fenledex.shdb.bean.OneClasifyResult;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.AddGoodsCar;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.global.MyGridView;
import com.fenledex.shdb.global.Sentence;
import com.fenledex.shdb.global.VerticalScrollTextView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.interf.HeadScroll;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.DateHelper;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.ViewUtils;
import com.squareup.okhttp.Request;
import cn.iwgang.countdownview.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own RequestListener for the product-page request and as the lower grid's item click
 * listener. The latest-announced request uses the callBack field instead, and the carousel and
 * ticker requests use anonymous listeners.
 */
@SuppressLint("HandlerLeak")
public class HomePageFragment extends BaseFragment implements RequestListener, AdapterView.OnItemClickListener {
	int[] location = new int[2]; 
	int[] location2 = new int[2]; 

	/**底部导航栏点击id*/
	private LinearLayout lt_newest;
	private LinearLayout lt_gift;
	private LinearLayout lt_group;
	private LinearLayout lt_button;
	private FrameLayout id_frame;
	private RelativeLayout item_gridview_online;
	private TextView tv_marque;
	/**横线滚动*/
	private  View line1;
	private  View line2;
	/**left*/
	private RadioGroup radiogroupA;
	private RadioButton rb_zr;
	private RadioButton rb_tj;
	private RadioButton rb_zx;
	private RadioButton rb_xn;
	/**right*/
	private RadioGroup radiogroupB;
	private RadioButton zr;
	private RadioButton tj;
	private RadioButton zx;
	private RadioButton xn;
	/**
	 * Server time in milliseconds, taken from the luckList response. Countdowns are computed
	 * against it rather than the device clock, and it stays 0 until the first such response.
	 */
	private long starttime;
	/**search*/
	private ImageView search;
	private ImageView timealert;
	/**
	 * Public static, so these fields point at the views of the most recently initialised instance.
	 * jingzhi starts GONE, is toggled by scroll height and is hidden on carousel taps.
	 */
	public static View jingzhi;
	public static View move;
	private RadioButton rb_main_goods;
	/**公告滚动*/
	private RelativeLayout common_title;
	private int height;
	private VerticalScrollTextView vscrolltext;
	/**
	 * A quarter of the screen width, one slot per tab. Both underline views are sized to it and
	 * shifted by multiples of it.
	 */
	private int line_width;
	private int mLastY;
	private View.OnTouchListener listener;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_homepage_content;
	}
	private RadioButton qm;
	private RadioButton sc;
	private RadioButton rb_qm;
	private RadioButton rb_sc;
	/**幻灯片页面*/
	private GoodsHeaderAdapter idadapter;
	private ViewPager viewPager;
	private LinearLayout ll_dots;
	private CommonAdapter<LuckyPageListData> onlineAdapter;
	private CommonAdapter<OneClasifyResult> adapter;
	/**ScrollView刷新*/
	private PullToRefreshScrollView pull_refresh_scrollview;
	private TextView tv_more;
	private GridView gridView_online;
	private GridView gridView_below;
	/**
	 * Binds views and sizes both underline views to a quarter of the display width, e.g. 1080 px
	 * gives 270 px each. requestLayout is needed because the existing layout params are edited in
	 * place, not set anew.
	 */
	protected void initView() {
		move = findViewById(R.id.move);
		jingzhi = findViewById(R.id.jingzhi);
		jingzhi.setVisibility(View.GONE);
		/**公告滚动页面*/
		common_title = (RelativeLayout) findViewById(R.id.common_title);
		/**幻灯片页面*/
		ll_dots= (LinearLayout) findViewById(R.id.ll_dots);
		viewPager= (ViewPager) findViewById(R.id.vp_goods_header);
		pull_refresh_scrollview= (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		//最新揭晓
		gridView_online = (GridView) findViewById(R.id.gridView_online); 
		gridView_online.setFocusable(false);
		// A transparent ColorDrawable as selector removes the default pressed highlight on grid
		// cells.
		gridView_online.setSelector(new ColorDrawable(0));
		gridView_below = (MyGridView) findViewById(R.id.gridView_below); 	
		gridView_below.setOnItemClickListener(this);
		gridView_below.setSelector(new ColorDrawable(0));
		id_frame = (FrameLayout) findViewById(R.id.id_frame);
		item_gridview_online = (RelativeLayout) findViewById(R.id.item_gridview_online);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_marque = (TextView) findViewById(R.id.tv_marque);
		radiogroupA= (RadioGroup) findViewById(R.id.radiogroupA);
		radiogroupB= (RadioGroup) findViewById(R.id.radiogroupB);
		//---------------radioButton---------------//
		rb_zr= (RadioButton) findViewById(R.id.rb_zr);
		rb_tj= (RadioButton) findViewById(R.id.rb_tj);
		rb_zx= (RadioButton) findViewById(R.id.rb_zx);
		rb_xn= (RadioButton) findViewById(R.id.rb_xn);
		zr= (RadioButton) findViewById(R.id.zr);
		tj= (RadioButton) findViewById(R.id.tj);
		zx= (RadioButton) findViewById(R.id.zx);
		xn= (RadioButton) findViewById(R.id.xn);
		search = (ImageView) findViewById(R.id.search);
		timealert = (ImageView) findViewById(R.id.timealert);
		vscrolltext = (VerticalScrollTextView) findViewById(R.id.tv_marque);
		//---------------bottom navibar initview---------------//
		lt_newest = (LinearLayout) findViewById(R.id.lt_newest);
		lt_gift = (LinearLayout) findViewById(R.id.lt_gift);
		lt_group = (LinearLayout) findViewById(R.id.lt_group);
		lt_button = (LinearLayout) findViewById(R.id.lt_button);
		// Clicks on these views are handled by the switch in processClick.
		ViewUtils.setOnClickListeners(this, lt_newest,lt_gift,lt_group,lt_button,timealert,search,tv_more);
		line_width = getActivity().getWindowManager().getDefaultDisplay().getWidth()/4;

		line1 = findViewById(R.id.line1);
		line1.getLayoutParams().width=line_width;
		line1.requestLayout();
		
		line2 = findViewById(R.id.line2);
		line2.getLayoutParams().width=line_width;
		line2.requestLayout();
	
	}
	
	protected void initHeader() {
		// The pager reports positions in a huge virtual range, so the dot to light is position
		// modulo the dot count. E.g. page 30004 with 3 dots lights dot 1 and greys the others.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for(int i=0; i<dotList.size(); i++){
					View view = dotList.get(i);
					if(i == position%dotList.size()){
						view.setBackgroundResource(R.drawable.dot_white);
					}else{
						view.setBackgroundResource(R.drawable.dot_gray);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	//轮播自动翻页与最新揭晓刷新
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				handler.sendEmptyMessageDelayed(0, 4000);
				break;
			case 4:
				gethttpDataNew();
				refreshScheduled = 0;
				break;
			default:
				break;
			}		
		}	
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the carousel, product page, latest-announced and ticker requests once per
		// fragment creation. Later reloads come from pull-down, pull-up and tab changes.
		getHomePageId();
		gethttpData();
		gethttpDataNew();
		gethttpDataScroll();
	}
	@Override
    public void onStart() {
        super.onStart();
        // The first carousel advance waits 3000 ms; after that, case 0 keeps a 4000 ms cadence.
        handler.sendEmptyMessageDelayed(0, 3000);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removing both message kinds stops the auto-advance loop and any queued latest-announced
        // reload while the fragment is stopped. onStart restarts only the carousel loop.
        handler.removeMessages(0);
        handler.removeMessages(4);
    }
	/**
	 * Indicator dots, one per carousel image, rebuilt by initDot. onPageSelected indexes this list
	 * modulo its size.
	 */
	private List<View> dotList=new ArrayList<View>();
	private List<String> list1 = new ArrayList<String>();
	private List<OneClasifyResult> oneClasifyList1 = new ArrayList<OneClasifyResult>();
	private List<OneClasifyResult> oneClasifyList1All = new ArrayList<OneClasifyResult>();
	/**
	 * Page number of the lower grid. It is reset to 1 on tab change and pull-down, and incremented
	 * on pull-up.
	 */
	private int currentpage = 1;
	/**
	 * The server's paging flag kept as text. Only the exact string true allows pull-up to request
	 * another page.
	 */
	private String hasNext="false";
	/**
	 * Tab code 1 to 4. It is sent as the request's type and also decides where the underline sits.
	 */
	private  String type = "1";
	private TextView tvred;
	/**
	 * Carousel entries from getAd. Their image URLs feed list, and their product ids are read when
	 * a slide is tapped. Pull-down refetches them only while this list is empty.
	 */
	public List<HomePageProId> proidlist = new ArrayList<HomePageProId>();
	private List<String> list = new ArrayList<String>();
	private List<HomePageScrollText> scrollTextList = new ArrayList<HomePageScrollText>();
	private List<LuckyPageListData> luckylist = new ArrayList<LuckyPageListData>();

	private int ONLINE=1;
	/**
	 * Request bodies kept as fields and reused, so each call overwrites the same keys. pageNo in
	 * maplist always reflects currentpage at call time.
	 */
	private Map<Object,Object> maphome = new HashMap<Object,Object>();
	private Map<Object,Object> maplist = new HashMap<Object,Object>();
	private Map<Object,Object> mapnew = new HashMap<Object,Object>();
	/**
	 * Fetches the recent-purchase feed for the ticker, with a fresh millisecond timestamp on each
	 * call, and rebuilds the ticker from the parsed list. A failure leaves the previous ticker
	 * text in place.
	 */
	private void gethttpDataScroll() {//scrollTextList
		Map<Object,Object> mapscroll = new HashMap<Object,Object>();
		mapscroll.put("timeStamp",System.currentTimeMillis()+"");
		HttpHelper.postStringResult("http://snatch.example/v1/product/getNowBuyProduct", mapscroll, new RequestListener() {
			@Override
			public void onResponse(String response) {
				scrollTextList =  JsonUtils.parseJsonToList(response, new TypeToken<List<HomePageScrollText>>(){}.getType());	
				initMarque();
			}
			@Override
			public void onError(Request request, Exception e) {
			}

		});
	}
	/**
	 * Recreates size dots of 7 dp with 4 dp side margins, the first one white to match the first
	 * slide shown. Clearing both the layout and dotList keeps their indexes in step for
	 * onPageSelected.
	 */
	private void initDot(int size) {
		ll_dots.removeAllViews();
		dotList.clear();
		for (int i = 0; i < size; i++) {
			View view = new View(UIUtils.getContext());
			if(i == 0){
				view.setBackgroundResource(R.drawable.dot_white);
			}else{
				view.setBackgroundResource(R.drawable.dot_gray);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(7), UIUtils.dip2px(7));
			params.setMargins(UIUtils.dip2px(4), 0, UIUtils.dip2px(4), 0);
			ll_dots.addView(view, params);
			
			dotList.add(view);
		}
	}
	
	/**
	 * Collects the non-empty image URLs from proidlist into list, skipping entries without an
	 * image. It then rebuilds the dots and the pager adapter from that list.
	 */
	private void makeImage() {
		list.clear();
		for (int i = 0; i < proidlist.size(); i++) {
			String img = proidlist.get(i).getProImg();
			if (!TextUtils.isEmpty(img)) {
				list.add(img);
			}
		}
		if(list.size()>0){
			viewPager.setAdapter(idadapter);
			// Starts at size times 10000, a multiple of the image count, so the first slide shown
			// is image 0 with many pages to swipe in both directions. E.g. 3 images start at item
			// 30000, and 30000 mod 3 is 0.
			viewPager.setCurrentItem(list.size()*10000);
		}
		initDot(list.size());
		idadapter = new GoodsHeaderAdapter(list);
	}
	/**
	 * Requests carousel ads with the stored token. Both outcomes dismiss the progress HUD, and a
	 * successful response replaces proidlist and rebuilds the carousel.
	 */
	private void getHomePageId() {
		
		maphome.put("token", ConfigUtils.get("token"));
		HttpHelper.postStringResult("http://snatch.example/v1/product/getAd", maphome, new RequestListener() {
			@Override
			public void onResponse(String response) {
				SVProgressHUD.dismiss(getActivity());
				proidlist = JsonUtils.parseJsonToList(response, new TypeToken<List<HomePageProId>>(){}.getType());		
				makeImage();	
			}

			@Override
			public void onError(Request request, Exception e) {
				SVProgressHUD.dismiss(getActivity());
			}

		});
	}
	@Override
	protected void initData() {
		super.initData();
		initHeader();
		initVisiBle();
		makeImage();//get image
		/**first time*/
		ConfigUtils.putTime("time");
		String.valueOf(ConfigUtils.getTime("time"));
		DateHelper.getCurrentDate();
		/**刷新样式*/
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshAllScrollView();
	 
		// type starts as 1, so the first tab in both groups is enlarged and checked. The radio
		// listeners are attached further down, so this initial check sends no request.
		if(type.equals("1")){
			//left
			rb_zr.setTextSize(14);
			rb_tj.setTextSize(12);
			rb_zx.setTextSize(12);
			rb_xn.setTextSize(12);
			//right
			zr.setTextSize(14);
			tj.setTextSize(12);
			zx.setTextSize(12);
			xn.setTextSize(12);
			rb_zr.setChecked(true);
			zr.setChecked(true);
		}
		//---------------最新揭晓---------------//
		onlineAdapter = new CommonAdapter<LuckyPageListData>(UIUtils.getContext(),luckylist,R.layout.item_gridview_online) {
			private String endtime;
			private long time;
			private long etime;
			private int status;
			private ImageView iv_online;
			private CountdownView countdownView;
			private TextView tv_proname;
			private TextView tv_red;

			@Override
			public void convert(final ViewHolder helper, final LuckyPageListData item,final int position) {
				iv_online = (ImageView) helper.getView(R.id.iv_online);
				tv_red = ((TextView) helper.getView(R.id.tv_red));
				countdownView = ((CountdownView) helper.getView(R.id.cv_countdownViewTest2));
				tv_proname = (TextView) helper.getView(R.id.tv_proname);
				ImageLoader.getInstance().displayImage(item.getProductImg(), iv_online, ImageLoaderOptions.pager_options); 
				tv_proname.setText(item.getProductName());
				status = item.getSpStatus();	
				if(status==1){
					countdownView.setVisibility(View.GONE);
					tv_red.setVisibility(View.VISIBLE);
					tv_red.setText("获奖者:"+item.getUserName());
				}else{
					tv_red.setVisibility(View.VISIBLE);
					tv_red.setText("福彩开奖中");
					endtime = item.getSpellbuyEndTime();
					// spellbuyEndTime must be a numeric millisecond string; a null or non-numeric
					// value makes parseLong throw here.
					etime = Long.parseLong(endtime);//最新揭晓截止时间
					time = etime-starttime;//与服务器时间比较
					// time is the remaining time relative to server time. The countdown is used
					// while it is above minus five minutes. E.g. an end 120000 ms after server
					// time gives 120000 and shows a countdown, while one 400000 ms before gives
					// minus 400000 and keeps the text.
					if(time>-60000*5){
						countdownView.setVisibility(View.VISIBLE);
						tv_red.setVisibility(View.GONE);
						countdownView .setTag("test2");
						countdownView .start(time);	
						// When a countdown ends, the cell switches to the drawing text. If no
						// reload is pending, one reload is posted 4000 ms later. refreshScheduled
						// lets several countdowns that end together share that one reload, and
						// case 4 clears it.
						countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
							@Override
							public void onEnd(CountdownView cv) {
								View view = onlineAdapter.getView(position, helper.getConvertView(), null);
								tvred = (TextView) view.findViewById(R.id.tv_red);
								tvred.setVisibility(View.VISIBLE);
								tvred.setText("正在开奖!");
								countdownView.setVisibility(View.GONE);
								//刷新最新揭晓
								if(refreshScheduled==0){
								handler.sendEmptyMessageDelayed(4, 4000);
								refreshScheduled = 1;
								}
							}
						});
					}
				}
			}		
		};

		// Cells of the paged product grid: image, name, a progress bar of bought count against
		// price, the remaining count and an add-to-cart button.
		adapter = new CommonAdapter<OneClasifyResult>(UIUtils.getContext(), oneClasifyList1All,R.layout.item_gridview_below) {
			private String headImage;
			private String productName;
			private TextView id_productName;
			private ImageView iv_goodcar;
			private ImageView iv_goodsimage;
			private TextView tv_all;
			private TextView tv_leave;
			private ProgressBar my_progress;

			@Override
			public void convert(final ViewHolder helper, OneClasifyResult item ,final int position) {
				iv_goodsimage = (ImageView) helper.getView(R.id.iv_imagehome);
				iv_goodcar = (ImageView) helper.getView(R.id.iv_goodcar);
				id_productName = (TextView) helper.getView(R.id.tv_namehome);
				my_progress = (ProgressBar) helper.getView(R.id.my_progress);
				tv_all = (TextView) helper.getView(R.id.tv_allhome);
				tv_leave = (TextView) helper.getView(R.id.tv_leave);

				headImage = item.getHeadImage();
				productName = item.getProductName();
				ImageLoader.getInstance().displayImage(headImage, iv_goodsimage, ImageLoaderOptions.pager_options); 
				id_productName.setText(item.getProductName());
				// Price and current buy count arrive as strings and must parse as integers, or
				// parseInt throws. E.g. price 100 and bought 37 give a bar at 37 of 100 and
				// "剩余:63".
				int max = Integer.parseInt(item.getProductPrice());
				my_progress.setMax(max);
				tv_all.setText("总需:"+ item.getProductPrice());			
				int boughtCount = Integer.parseInt(item.getCurrentBuyCount());		
				my_progress.setProgress(boughtCount);
				tv_leave.setText("剩余:"+(max-boughtCount));
				/**add goods*/
				iv_goodcar.setOnClickListener(new View.OnClickListener() {	
					private ImageView image;
					private Animation rotate;
					private String proId;
					private View view;
					@Override
					public void onClick(View v) {
						view = adapter.getView(position, helper.getConvertView(), null);
						 image = (ImageView) view.findViewById(R.id.iv_goodcar);
						 rotate = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.rotate_anim);
						proId = oneClasifyList1All.get(position).getProductId();//类表上的一条数据
						AddGoodsCar.addcarok(getActivity(), image, "10", rotate, proId, "1");
						
					}
				});

			}

		};
		// The pull listener is attached only after both adapters exist, since the refresh
		// callbacks reload them.
		gridView_online.setAdapter(onlineAdapter);
		gridView_below.setAdapter(adapter);
		refreshdata();
		//---------------分类切换---------------//
		radiogroupA.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//刷新页面
				switch (checkedId) {
				case R.id.rb_zr:
					//刷新页面
					currentpage = 1;
					type="1";
					//left
					rb_zr.setTextSize(14);
					rb_tj.setTextSize(12);
					rb_zx.setTextSize(12);
					rb_xn.setTextSize(12);
					//right				  				
					zr.setTextSize(14);
					tj.setTextSize(12);
					zx.setTextSize(12);
					xn.setTextSize(12);
					//右边选中
					zr.setChecked(true);
					gethttpData();
					break;
				case R.id.rb_tj:
					//刷新页面
					currentpage = 1;
					type = "2";//推荐
					rb_tj.setTextSize(14);
					rb_zr.setTextSize(12);
					rb_zx.setTextSize(12);
					rb_xn.setTextSize(12);
					tj.setTextSize(14);
					zr.setTextSize(12);			
					zx.setTextSize(12);
					xn.setTextSize(12);
					tj.setChecked(true);
					gethttpData();
					break;
				case R.id.rb_zx:
					//刷新页面
					currentpage = 1;
					type= "3";//最新
					rb_zx.setTextSize(14);
					rb_zr.setTextSize(12);
					rb_tj.setTextSize(12);
					rb_xn.setTextSize(12);
					zx.setTextSize(14);
					zr.setTextSize(12);			
					tj.setTextSize(12);
					xn.setTextSize(12);
					zx.setChecked(true);
					gethttpData();
					break;
				case R.id.rb_xn:
					//刷新页面
					currentpage = 1;
					type = "4";//新手
					rb_xn.setTextSize(14);
					rb_zx.setTextSize(12);
					rb_zr.setTextSize(12);
					rb_tj.setTextSize(12);
					xn.setTextSize(14);
					zx.setTextSize(12);			
					zr.setTextSize(12);  
					tj.setTextSize(12);
					xn.setChecked(true);
					gethttpData();
					break;
				default:
					break;

				}
				// Tab code 1 to 4 becomes slot 0 to 3; e.g. type 3 moves both underlines by 2
				// times line_width. Zero duration makes the move an immediate jump.
				setRedLine(Integer.parseInt(type)-1);
			}	
			private void setRedLine(int i) {
				ViewPropertyAnimator.animate(line1).translationX(line_width * i).setDuration(0);
				ViewPropertyAnimator.animate(line2).translationX(line_width * i).setDuration(0);
			}
		});


		// Mirror of the first group's listener with the roles swapped. Both listeners must keep
		// the same tab codes and text sizes, or the two bars will show different states.
		radiogroupB.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//刷新页面
				switch (checkedId) {
				case R.id.zr:
					currentpage = 1;
					type="1";
					//left		
					rb_zr.setTextSize(14);
					rb_tj.setTextSize(12);
					rb_zx.setTextSize(12);
					rb_xn.setTextSize(12);
					//right				  				
					zr.setTextSize(14);
					tj.setTextSize(12);
					zx.setTextSize(12);
					xn.setTextSize(12);
					//左边选中
					rb_zr.setChecked(true);
					gethttpData();
					break;
				case R.id.tj:
					//刷新页面
					currentpage = 1;
					type="2";//推荐
					rb_tj.setTextSize(14);
					rb_zr.setTextSize(12);
					rb_zx.setTextSize(12);
					rb_xn.setTextSize(12);
					tj.setTextSize(14);
					zr.setTextSize(12);			
					zx.setTextSize(12);
					xn.setTextSize(12);
					rb_tj.setChecked(true);
					gethttpData();
					break;
				case R.id.zx:
					//刷新页面
					currentpage = 1;
					type="3";//最新
					rb_zx.setTextSize(14);
					rb_zr.setTextSize(12);
					rb_tj.setTextSize(12);
					rb_xn.setTextSize(12);
					zx.setTextSize(14);
					zr.setTextSize(12);			
					tj.setTextSize(12);
					xn.setTextSize(12);
					rb_zx.setChecked(true);
					gethttpData();
					break;
				case R.id.xn:	
					//刷新页面	
					currentpage = 1;
					type="4";//新手
					rb_xn.setTextSize(14);
					rb_zx.setTextSize(12);
					rb_zr.setTextSize(12);
					rb_tj.setTextSize(12);
					xn.setTextSize(14);
					zx.setTextSize(12);			
					zr.setTextSize(12);  
					tj.setTextSize(12);
					rb_xn.setChecked(true);
					gethttpData();
					break;
				default:
					break;

				}
				setRedLine(Integer.parseInt(type)-1);

			}
			private void setRedLine(int i) {
				ViewPropertyAnimator.animate(line2).translationX(line_width * i).setDuration(0);
				ViewPropertyAnimator.animate(line1).translationX(line_width * i).setDuration(0);
			}
		});

		//---------------点击进入详情---------------//
		  
		gridView_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LuckyPageListData one = onlineAdapter
						.getItem(position);
				int	spellbuyProductId = one.getSpellbuyProductId(); //商品id
				Intent intent = new Intent();
				intent.putExtra("boolean", false);
				intent.putExtra("spellbuyProductId", spellbuyProductId);
				UIUtils.startActivity(AwardDetailActivity.class, intent);
			}
		});
		
	}
	/**
	 * Shows jingzhi once the scroll view reports a head scroll beyond 406 dp, and hides it again
	 * below that.
	 */
	private void initVisiBle() {
		pull_refresh_scrollview.getHeadScroll(new HeadScroll() {
			@Override
			public void setHeadScrollHeight(int value) {
				if(value>UIUtils.dip2px(406)){
					jingzhi.setVisibility(View.VISIBLE);
				}else{
					jingzhi.setVisibility(View.GONE);
				}

			}
		});
		
	}
	/**
	 * Builds one ticker sentence per recent purchase from the buyer, a time cut from buyDate and
	 * the product name, then hands the list to the vertical scroll view. Index i serves as both
	 * the sentence id and its insertion slot.
	 */
	private void initMarque() {
		/** initiate sentences*/
		ArrayList<Sentence> lst = new ArrayList<Sentence>();
		for (int i = 0; i < scrollTextList.size(); i++) {
			String buyDate = scrollTextList.get(i).getBuyDate();
			String productName = scrollTextList.get(i).getProductName();		
			String name = productName.substring(0,productName.lastIndexOf(""));
			// Keeps buyDate from its first space up to four characters before its end. A buyDate
			// with no space makes indexOf return -1, and substring then throws.
			String buyTime = buyDate.substring(buyDate.indexOf(" "),buyDate.length()-4);
			Sentence sen = new Sentence(i, scrollTextList.get(i).getBuyer()+" 今天"+buyTime+"参与"+name);
			lst.add(i, sen);
		}
		vscrolltext.setList(lst);
		vscrolltext.updateUI();
	}



	/**
	 * Routes clicks from the views registered in initView: search, the notification icon, the more
	 * link and the navigation entries.
	 */
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
		case R.id.search: 
			UIUtils.startActivity(new Intent(UIUtils.getContext(),SearchActivity.class));
			break;
		case R.id.timealert://通知图标
			UIUtils.startActivity(NoticeListActivity.class);

			break;
	
		case R.id.tv_more:			
			MainActivity main = new MainActivity();
			main.setCallBack(new MainActivity.ICallBack() {
				@Override
				public void postExec() {
					MainActivity.rb_main_lucky.setChecked(true);
				}
			});
			main.doSth();
			break;
		/**--------------横条导航栏--------------**/
		case R.id.lt_newest:
			//去最新揭晓页面
			UIUtils.startActivity(NewestActivity.class);
			break;
			
		case R.id.lt_group:			
			Intent intentgroup = new Intent(getActivity(),GroupHallActivity.class);
			UIUtils.startActivity(intentgroup);
			break;

		case R.id.lt_button:			
			Intent intentchirps = new Intent(getActivity(),ChirpsActivity.class);
			UIUtils.startActivity(intentchirps);
			break;
		default:
			break;
		}
	}

	/**
	 * Lower-grid tap. The id arrives as a string and is added as an int extra only when non-empty,
	 * so an empty id opens the detail screen without spellbuyProductId. A non-numeric id makes
	 * parseInt throw.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		OneClasifyResult one = adapter.getItem(position);
		String spellbuyProductId = one.getSpellbuyProductId();
		Intent intent = new Intent();
		intent.putExtra("boolean", false);
		if(!(TextUtils.isEmpty(spellbuyProductId))){
		int ProductId = Integer.parseInt(spellbuyProductId);
		intent.putExtra("spellbuyProductId", ProductId);
		}
		UIUtils.startActivity(AwardDetailActivity.class, intent);
	}
	/**是否已安排刷新最新揭晓*/
	private int refreshScheduled = 0;
	/**
	 * Requests one page of 10 products for the current tab in descending order. The fragment
	 * itself is the listener, so the result lands in onResponse below.
	 */
	private void gethttpData() {
		maplist.put("phoneType",CacheUtils.get("phoneType"));
		maplist.put("pageNo", currentpage);
		maplist.put("pageSize",10);
		maplist.put("order","desc");
		maplist.put("type",type);
		HttpHelper.postStringResult("http://snatch.example/v1/product/productList", maplist, this);
	}
	
	/**
	 * Requests the first three latest-announced items. The response goes to callBack, not to the
	 * fragment's own onResponse.
	 */
	private void gethttpDataNew() {
		/**最新揭晓*/
		mapnew.put("phoneType",CacheUtils.get("phoneType"));
		mapnew.put("pageNo", 1);
		mapnew.put("pageSize",3);
		HttpHelper.postStringResult("http://snatch.example/v1/product/luckList", mapnew, callBack);
	}
	private RequestListener callBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			LogUtils.i(response+"AAA");
			/**服务器时间*/
			String timeStamp = JsonUtils.getFieldValue(response, "timeStamp");
			starttime = Long.parseLong(timeStamp);
			/**普通的最新揭晓*/
			String page = JsonUtils.getFieldValue(response, "page");
			String result = JsonUtils.getFieldValue(page, "result");
			luckylist =  JsonUtils.parseJsonToList(result, new TypeToken<List<LuckyPageListData>>(){}.getType());	
			onlineAdapter.reloadListView(luckylist, true);
		}

		@Override
		public void onError(Request request, Exception e) {
			
		}
	};
	/**
	 * Handles product pages: page 1 reloads the grid with true and later pages with false. The
	 * refresh indicator is closed here only when the page has items.
	 */
	@Override
	public void onResponse(String response) {
	   LogUtils.i(response);
		hasNext = JsonUtils.getFieldValue(response, "hasNext");
		JsonUtils.getFieldValue(response, "pageNo");	
		String result = JsonUtils.getFieldValue(response, "result");
		oneClasifyList1.clear();
		oneClasifyList1 = JsonUtils.parseJsonToList(result, new TypeToken<List<OneClasifyResult>>(){}.getType());
		if(currentpage==1){
			adapter.reloadListView(oneClasifyList1, true);
		}else{
			adapter.reloadListView(oneClasifyList1, false);
		}
		if(oneClasifyList1.size()>0){
			pull_refresh_scrollview.onRefreshComplete();
		}
		
	}
	@Override
	public void onError(Request request, Exception e) {
		pull_refresh_scrollview.onRefreshComplete();
		String result = CacheUtils.getNull("PageNoHmData");
		if(!TextUtils.isEmpty(result)){
			oneClasifyList1 = JsonUtils.parseJsonToList(result, new TypeToken<List<OneClasifyResult>>(){}.getType());
			adapter.notifyDataSetChanged();
		}
	}
	/**--------------ScrollView下拉刷新刷新--------------**/
	private Listener listener2 = new Listener();
	private void refreshdata() {
		pull_refresh_scrollview.setOnRefreshListener(listener2);
	}

	/**
	 * Pull-down resets to page 1 and reloads the latest-announced grid, the product page and the
	 * ticker, plus the carousel while it has no entries. Pull-up loads the next page only while
	 * hasNext is true, and otherwise shows a no-more-data hint.
	 */
	class Listener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			currentpage = 1;
			gethttpDataNew();
			gethttpData();
			gethttpDataScroll();
			if(proidlist.size()<1){
			getHomePageId();//调用一次
			}
			// The indicator is closed at once here instead of when the responses arrive.
			pull_refresh_scrollview.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			if (hasNext.equals("true")) {
				// currentpage is incremented before the request, so onResponse sees a value above
				// 1 and passes false to reloadListView.
				currentpage++;
				gethttpData();
			}else{
				SVProgressHUD.showInfoWithStatus(getActivity(), "没有更多数据了");
				pull_refresh_scrollview.onRefreshComplete();
			}

		}
	}
	/**
	 * Carousel pager adapter that reports Integer.MAX_VALUE pages and maps each position to an
	 * image by modulo. Together with the middle start set in makeImage, this gives endless swiping
	 * both ways.
	 */
	public class GoodsHeaderAdapter extends BasePagerAdapter<String> {
		private ImageLoader imageloader = ImageLoader.getInstance();
		public GoodsHeaderAdapter(List<String> list) {
			super(list);
			
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = (ImageView) View
					.inflate(UIUtils.getContext(), R.layout.layout_homegoods_header, null);

			// mList must be non-empty, since position modulo zero throws ArithmeticException.
			// makeImage sets the adapter only when list has images.
			imageloader.displayImage(mList.get(position%mList.size()), imageView, ImageLoaderOptions.pager_options);
			container.addView(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Reads the tapped slide's product id from proidlist at the same modulo index
					// and sends it as ProductId with boolean true. jingzhi is hidden before the
					// detail screen opens.
					final int productid = proidlist.get(position%mList.size()).getProductId();
					System.out.println(productid+"productid");
					jingzhi.setVisibility(View.GONE);//底下的遮罩隐藏
					Intent intent = new Intent();
					
					intent.putExtra("ProductId", productid);
					intent.putExtra("boolean", true);
					UIUtils.startActivity(AwardDetailActivity.class, intent);
				}
			});
			return imageView;
		}

	}
	
}
