/*
 * Shows one shared post, passed in as a SunFormData extra, with its images, a like count and a
 * paged list of comments, and lets the user like the post or add a comment. initView reads the
 * extra and builds the post header view. onStart then requests the post details and page 1 of the
 * comments. Each of the four RequestListener fields parses its JSON reply and pushes counters or
 * comment rows into SunDetailsDadapter, whose rows are fixed: position 0 is the header, 1 a
 * like/comment bar, and 2 onward the comments. Every request is built in one shared parameter map.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenledex.shdb.bean.SunDetailsData;
import com.fenledex.shdb.bean.SunFormData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.global.MyGridView;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.interf.HeadScroll;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.AroundCircleView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both pull directions of the scroll view arrive at onRefresh, which tells them apart by checking
 * whether the footer or the header is showing.
 */
public class MySunDetailsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	/**
	 * Inflated once in addView and handed out by the adapter as row 0, so the header always uses
	 * this one instance.
	 */
	private View sunform_listview;
	private TextView tv_commodity_name;
	private TextView tv_commodity_content;
	private ImageView id_imageview;
	private CustomListviewInScrollView lv_single;
	private ImageView iv_details;
	private PullToRefreshScrollView sc_single;
	private LinearLayout container;
	private TextView id_name;
	private TextView id_time;
	private TextView tv_try;
	private MyGridView id_gridview;
	private TextView tv_details_number;
	private TextView tv_comment_number;
	private LinearLayout ll_gone;
	private TextView item_tv_details_number;
	private TextView item_tv_comment_number;
	private EditText et_suggest_content;
	private Button btn_send;
	private TextView title_middle;
	private View back;
	/**
	 * onDestroy sets this to null, and three of the callbacks return early when it is null, so
	 * replies that arrive late are dropped.
	 */
	private SunDetailsDadapter sunDetailsDadapter;

	/**
	 * Raw string from the last comment page; a footer pull loads more only when it equals "true".
	 */
	private String hasNext;
	/**
	 * The next comment page to request. It is reset to 1 before page 1 is fetched and is
	 * incremented after each successful page, so after page 1 arrives it is 2 and the next footer
	 * pull asks for page 2.
	 */
	private int pageNo = 1;
	/**
	 * Lets row 1 write the starting reply count only the first time it is bound; after that the
	 * text is left alone unless isCommented is set.
	 */
	boolean showReplyCount = true;
	/**
	 * Ensures commentCount is seeded from replyCount only on the first successful comment.
	 */
	private boolean isReplyCount = true;
	private SunFormData sunFromdata;
	/**
	 * Shared by every request. Each builder clears it first so that keys from the previous request
	 * are not sent along.
	 */
	private Map<Object, Object> sunDetailsMap = new HashMap<Object, Object>();
	List<SunDetailsData> sunDetailsList = new ArrayList<SunDetailsData>();

	/**
	 * Starts as the extra's replyCount turned into a string and is replaced by the like reply's
	 * value; it is parsed as an int when the first comment succeeds.
	 */
	private String replyCount;

	private String replyCountStr;
	/**
	 * Like count from the details or like reply; row 1 shows 0 while it is null.
	 */
	private String upCountStr;
	/**
	 * Running comment total kept on this screen, incremented once per successful comment.
	 */
	private int commentCount;
	private boolean isCommented;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sun_details;
	}

	/**
	 * Runs each time the screen becomes visible again, including on return from ViewPagerActivity
	 * or ReplyActivity, so the details and page 1 are fetched again. pageNo is reset first so that
	 * sunDetailsCallBack replaces the list instead of appending to it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		httpDetails();
		pageNo = 1;
		httpSingle(pageNo);
	}

	/**
	 * Needs sunFromdata, which initView sets. It also saves the post uid as a string in
	 * ConfigUtils under "uid".
	 */
	private void httpDetails() {
		sunDetailsMap.clear();
		sunDetailsMap.put("shareId", sunFromdata.uid);
		ConfigUtils.put("uid", sunFromdata.uid + "");
		sunDetailsMap.put("userId", sunFromdata.userId);
		sunDetailsMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/shareShow/userPostInfo", sunDetailsMap,
				detailsCallBack);
	}

	/**
	 * The intent must carry a SunFormData under "sunFromdata", because this method, addView and
	 * every request dereference it.
	 */
	@Override
	protected void initView() {
		Intent intent = getIntent();
		sunFromdata = (SunFormData) intent.getSerializableExtra("sunFromdata");
		ll_gone = (LinearLayout) findViewById(R.id.ll_gone);
		tv_details_number = (TextView) findViewById(R.id.tv_details_number);
		tv_comment_number = (TextView) findViewById(R.id.tv_comment_number);
		iv_details = (ImageView) findViewById(R.id.iv_details);

		replyCount = sunFromdata.replyCount + "";
		LogUtils.i("replyCount" + replyCount);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		btn_send = (Button) findViewById(R.id.btn_send);

		title_middle = (TextView) findViewById(R.id.title_middle);
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title_middle.setText("晒单详情");

		sc_single = (PullToRefreshScrollView) findViewById(R.id.sc_single);	
		lv_single = (CustomListviewInScrollView) findViewById(R.id.lv_single);
		new CustomRefreshStyle(sc_single);
		CustomRefreshStyle.refreshScrollView();

		// Must run before the adapter is created, since the adapter returns sunform_listview as
		// row 0.
		addView();

		sunDetailsDadapter = new SunDetailsDadapter();
		lv_single.setAdapter(sunDetailsDadapter);
	}

	/**
	 * Asks for 10 comments per page. sunDetailsCallBack decides between replace and append from
	 * the pageNo field, not from this parameter.
	 */
	private void httpSingle(int pageNo) {
		sunDetailsMap.clear();
		sunDetailsMap.put("shareId", sunFromdata.uid);
		sunDetailsMap.put("pageNo", pageNo);
		sunDetailsMap.put("pageSize", 10);
		sunDetailsMap.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/shareShow/shareCommentList", sunDetailsMap,
				sunDetailsCallBack);
	}

	/**
	 * @Des <pre>
	 * 布局填充
	 * <pre>
	 */
	private void addView() {
		sunform_listview = View.inflate(MySunDetailsActivity.this,
				R.layout.item_sunform_listview, null);
		id_gridview = (MyGridView) sunform_listview
				.findViewById(R.id.id_gridview);
		tv_try = (TextView) sunform_listview.findViewById(R.id.tv_try);
		id_name = (TextView) sunform_listview.findViewById(R.id.id_name);
		id_time = (TextView) sunform_listview.findViewById(R.id.id_time);
		id_imageview = (ImageView) sunform_listview
				.findViewById(R.id.id_imageview);
		tv_commodity_name = (TextView) sunform_listview
				.findViewById(R.id.tv_commodity_name);
		tv_commodity_content = (TextView) sunform_listview
				.findViewById(R.id.tv_commodity_content);
		container = (LinearLayout) sunform_listview
				.findViewById(R.id.container);
		id_imageview = (ImageView) sunform_listview
				.findViewById(R.id.id_imageview);

		id_name.setText(sunFromdata.userName + "");
		id_time.setText(sunFromdata.shareDate + "");
		tv_commodity_name.setText(sunFromdata.shareTitle + "");
		tv_commodity_content.setText(sunFromdata.shareContent + "");

		ImageLoader.getInstance().displayImage(sunFromdata.userFace,
				id_imageview, ImageLoaderOptions.headicon_options);

		// The grid shows the shareImages220 list, while a tap opens ViewPagerActivity with the
		// shareImagesBig list.
		List<String> list = sunFromdata.shareImages220;
		id_gridview.setAdapter(new CommonAdapter<String>(UIUtils.getContext(),
				list, R.layout.item_sunform_gridview) {
			@Override
			public void convert(ViewHolder helper, final String item, int position) {
				ImageView image_gridview = (ImageView) helper.getView(R.id.id_imageview);
				ImageLoader.getInstance().displayImage(item, image_gridview,ImageLoaderOptions.options);

				image_gridview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UIUtils.getContext(),ViewPagerActivity.class);
    					// The cast succeeds only if shareImagesBig is an ArrayList at runtime;
    					// otherwise it throws ClassCastException.
    					intent.putStringArrayListExtra("shareImagesBig", (ArrayList<String>)sunFromdata.shareImagesBig);
						startActivity(intent);
						sunDetailsList.clear();
					}
				});
			}
		});
		tv_try.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		iv_details.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		back.setOnClickListener(this);
		et_suggest_content.setOnClickListener(this);
		sc_single.setOnRefreshListener(this);

		// Row 0 is the header view. Measuring it with spec 0 (UNSPECIFIED) gives its unconstrained
		// height, which is the threshold used for ll_gone below.
		final View view = sunDetailsDadapter.getView(0, null, lv_single);
		view.measure(0, 0);
		final int measuredHeight = view.getMeasuredHeight();
		sc_single.getHeadScroll(new HeadScroll() {

			@Override
			public void setHeadScrollHeight(int headScrollHeight) {
				// ll_gone is shown once the reported head scroll height is past the header's
				// height and hidden otherwise.
				if (headScrollHeight > measuredHeight) {
					ll_gone.setVisibility(View.VISIBLE);
				} else {
					ll_gone.setVisibility(View.GONE);
				}
			}
		});
		// Fills the screen-level like/comment strip from the extra; the like and comment callbacks
		// update it later.
		tv_details_number.setText(sunFromdata.upCount + "");
		tv_comment_number.setText("评论：" + sunFromdata.replyCount);
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		String commentText;

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.et_suggest_content:
			ShowKeyboard(et_suggest_content);
			break;

		// The text is trimmed, so input made only of whitespace is rejected before any request is
		// sent.
		case R.id.btn_send:
			commentText = et_suggest_content.getText().toString().trim();
			if (TextUtils.isEmpty(commentText)) {
				showCodeErr("评论不能为空！");
			} else {
				send(commentText);
				HideKeyboard(btn_send);
			}
			break;

		case R.id.iv_details:
			sendDetails();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a like. The stored token must be exactly 64 characters long; otherwise the user is
	 * asked to log in and nothing is sent. The like icon in row 1 calls this as well.
	 */
	private void sendDetails() {
		String token = ConfigUtils.get("token");
		if (token.length() == 64) {
			sunDetailsMap.clear();
			sunDetailsMap.put("shareId", sunFromdata.uid);
			sunDetailsMap.put("token", token);
			sunDetailsMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/user/upShareInfo", sunDetailsMap,
					infoCallBack);
		} else {
			showCodeErr("请登录后再试");
		}
	}

	/**
	 * The token is checked with VerificationUtil.isToken(String) here, not by length as in
	 * sendDetails.
	 */
	private void send(String commentText) {
		String token = ConfigUtils.get("token");
		if (VerificationUtil.isToken(token)) {
			sunDetailsMap.clear();
			sunDetailsMap.put("shareId", sunFromdata.uid);
			sunDetailsMap.put("token", token);
			sunDetailsMap.put("commentText", commentText);
			sunDetailsMap.put("phoneType", CacheUtils.get("phoneType"));
			HttpHelper.postString("http://api.shop.example/fenledex_snatch/v1/user/postComment", sunDetailsMap,
					commentCallBack);
		} else {
			showCodeErr("请登录后再试");
		}

	}

	// 下拉和上拉时执行
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A footer pull requests pageNo, which already points at the next page, and only when
		// hasNext is "true". A header pull restarts from page 1, which replaces the list.
		if (sc_single.isFooterShown()) {
			if ("true".equals(hasNext)) {
				httpSingle(pageNo);
			}
		} else if (sc_single.isHeaderShown()) {
			pageNo = 1;
			httpSingle(1);
		}

		// Runs as soon as the request is started, without waiting for the reply.
		sc_single.onRefreshComplete();
	}

	/**
	 * <pre>
	 * 晒单详情适配器
	 * 
	 * <pre>
	 */
	private class SunDetailsDadapter extends BaseAdapter {
		protected List<SunDetailsData> mDatas = new ArrayList<SunDetailsData>();

		/**
		 * With isClear the list is replaced, otherwise the new items are appended. For example,
		 * page 1 with 10 items gives 12 rows, and page 2 with 10 more gives 22.
		 */
		public void setReload(List<SunDetailsData> data, boolean isClear) {
			if (isClear) {
				mDatas.clear();
			}
			mDatas.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 2 : mDatas.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data directly, so getItem and getItemId are not used to bind them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			switch (sunDetailsDadapter.getItemViewType(position)) {
			// Row 0 returns the single header view; when a recycled view is passed in, that view
			// is returned unchanged.
			case 0:
				if (convertView == null)
					view = sunform_listview;
				break;

			// Binds the like count and wires the like icon to sendDetails. item_tv_details_number
			// and item_tv_comment_number are assigned only here, when this row is bound.
			case 1:
				if (convertView == null)
					view = View.inflate(MySunDetailsActivity.this,R.layout.item_details_line, null);
				else
					view = convertView;

				ImageView item_iv_details = (ImageView) view.findViewById(R.id.iv_details);
				item_iv_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDetails();
					}
				});

				// 点赞
				item_tv_details_number = (TextView) view.findViewById(R.id.tv_details_number);
				// Each time row 1 is bound, the screen-level like count view is hidden.
				tv_details_number.setVisibility(View.GONE);
				
				item_tv_comment_number = (TextView) view.findViewById(R.id.tv_comment_number);

				item_tv_details_number.setText((upCountStr==null?0:upCountStr)+"");
				if(showReplyCount){
    				item_tv_comment_number.setText("评论："+(replyCount==null?0:replyCount)+"");
    				showReplyCount = false;
				}
				
				// 评论
				if(isCommented){
    				item_tv_comment_number.setText("评论："+(  commentCount   )+"");
    				showReplyCount = false;
				}
				break;

			case 2:
				view = convertView;
				ViewDetails vd = null;
				if (view == null) {
					view = View.inflate(MySunDetailsActivity.this,R.layout.item_details_content, null);
					vd = new ViewDetails(view);
				} else {
					vd = (ViewDetails) view.getTag();
				}

				// Comment rows are offset by the two fixed rows, so position 5 shows mDatas index
				// 3.
				final SunDetailsData sunDetailsData = mDatas.get(position - 2);

				vd.tv_details_time.setText(sunDetailsData.createDate);
				vd.tv_details_name.setText(sunDetailsData.userName);
				vd.tv_details_content.setText(sunDetailsData.content);
				vd.tv_details_number.setText("回复：" + (sunDetailsData.reCount));	
				ImageLoader.getInstance().displayImage(sunDetailsData.userFace,vd.mine_head_portrait,ImageLoaderOptions.options);
				// Opens ReplyActivity for this comment and passes the SunDetailsData as an extra.
				vd.rl_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MySunDetailsActivity.this,ReplyActivity.class);
						intent.putExtra("sunDetailsData", sunDetailsData);		
						startActivity(intent);
						sunDetailsList.clear();
					}
				});
				break;
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must match getItemViewType, which returns only 0, 1 or 2.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else if (position == 1) {
				return 1;
			} else {
				return 2;
			}
		}

		/**
		 * @Des <pre>
		 * 晒单详情适配器优化
		 * <pre>
		 */
		class ViewDetails {
			private AroundCircleView mine_head_portrait;
			private TextView tv_details_name;
			private TextView tv_details_time;
			private TextView tv_details_content;
			private TextView tv_details_number;
			private RelativeLayout rl_next;

			public ViewDetails(View convertView) {
				mine_head_portrait = (AroundCircleView) convertView.findViewById(R.id.mine_head_portrait);
				tv_details_name = (TextView) convertView.findViewById(R.id.tv_details_name);
				tv_details_time = (TextView) convertView.findViewById(R.id.tv_details_time);
				tv_details_content = (TextView) convertView.findViewById(R.id.tv_details_content);
				tv_details_number = (TextView) convertView.findViewById(R.id.tv_details_number);
				rl_next = (RelativeLayout) convertView.findViewById(R.id.rl_next);
				convertView.setTag(this);
			}
		}

	}

	/**
	 * <pre>
	 * 晒单详情信息
	 * <pre>
	 */
	private RequestListener detailsCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			// On "0" the counts are stored and the adapter refreshed, so row 1 is bound again with
			// the new upCountStr.
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				
				replyCountStr = JsonUtils.getFieldValue(data, "replyCount");
				upCountStr = JsonUtils.getFieldValue(data, "upCount");		
				if (sunDetailsDadapter != null)
					sunDetailsDadapter.notifyDataSetChanged();
			} else if (error_no.equals("10017")) {
				VerificationUtil.isToken(MySunDetailsActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response,"error_info");
				showCodeErr(error_info);
			}
		}

		// Network failures are ignored: the screen keeps its current values and shows no message.
		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * <pre>
	 * 晒单详情评论列表
	 * <pre>
	 */
	private RequestListener sunDetailsCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			if (sunDetailsDadapter == null) // the screen was destroyed while the request ran
				return;
			LogUtils.i(response);
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");		
				// Kept for the next footer pull in onRefresh.
				hasNext = JsonUtils.getFieldValue(data, "hasNext");
				String result = JsonUtils.getFieldValue(data, "result");

				Type type = new TypeToken<List<SunDetailsData>>() {
				}.getType();
				sunDetailsList = (List<SunDetailsData>) JsonUtils.parseJsonToList(result, type);
				// Page 1 replaces the list and later pages append to it. pageNo then moves
				// forward; for example, a header pull sets it to 1, the reply replaces the rows,
				// and pageNo becomes 2.
				if (pageNo == 1) {
					sunDetailsDadapter.setReload(sunDetailsList, true);
				} else {
					sunDetailsDadapter.setReload(sunDetailsList, false);
				}
				pageNo++;
			} else if (error_no.equals("10017")) {
				VerificationUtil.isToken(MySunDetailsActivity.this);
			} else {
				String error_info = JsonUtils.getFieldValue(response,"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * <pre>
	 * 晒单详情点赞
	 * <pre>
	 */
	private RequestListener infoCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			if (sunDetailsDadapter == null) // the screen was destroyed while the request ran
				return;
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				String data = JsonUtils.getFieldValue(response, "data");
				// The like reply carries both counts, which update the screen-level strip and row
				// 1's comment text view.
				replyCount = JsonUtils.getFieldValue(data, "replyCount");
				String upCount = JsonUtils.getFieldValue(data, "upCount");
				tv_details_number.setText(upCount + "");
				// Stored so that the rebinding triggered below shows the new like count in row 1.
				upCountStr = upCount;
				tv_comment_number.setText("评论：" + replyCount);
				item_tv_comment_number.setText("评论：" + replyCount);
				sunDetailsDadapter.notifyDataSetChanged();
			} else if (error_no.equals("10017")){	
				VerificationUtil.isToken(MySunDetailsActivity.this);
			}else {
				String error_info = JsonUtils.getFieldValue(response,"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * <pre>
	 * 晒单详情评论
	 * <pre>
	 */
	private RequestListener commentCallBack = new RequestListener() {

		@Override
		public void onResponse(String response) {
			if (sunDetailsDadapter == null) // the screen was destroyed while the request ran
				return;
			String error_no = JsonUtils.getFieldValue(response, "error_no");
			if (error_no.equals("0")) {
				SVProgressHUD.showSuccessWithStatus(MySunDetailsActivity.this, "评论成功！");
				// On success the comment list is reloaded from page 1 and the input box is
				// cleared.
				pageNo = 1;
				httpSingle(1);
				et_suggest_content.setText("");

				if (isReplyCount) {
					// Seeded once from replyCount, which must be numeric or parseInt throws
					// NumberFormatException. For example, with replyCount "7" the first success
					// shows 8 and the second shows 9.
					commentCount = Integer.parseInt(replyCount);
					isReplyCount = false;
				}

				tv_comment_number.setText("评论："+(++commentCount));
				// From now on, row 1 shows commentCount each time it is bound.
				isCommented = true;
				sunDetailsDadapter.notifyDataSetChanged();
			} else if (error_no.equals("10017")) {	
				VerificationUtil.isToken(MySunDetailsActivity.this);
			}else {
				String error_info = JsonUtils.getFieldValue(response,"error_info");
				showCodeErr(error_info);
			}
		}

		@Override
		public void onError(Request request, Exception e) {

		}
	};

	/**
	 * <pre>
	 * 消除资源（及时清除引用）
	 * <pre>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sunDetailsList = null;
		sunDetailsMap = null;
		commentCallBack = null;
		infoCallBack = null;
		sunDetailsCallBack = null;
		sunDetailsDadapter = null;

		System.gc();
	}
}
