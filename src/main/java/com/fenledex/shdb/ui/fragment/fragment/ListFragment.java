/*
 * Shows the user's cart as a swipeable list with per-row counts, a money total and a settle
 * button. The cart is fetched by a token-bearing POST to getMycart on attach, on pull-to-refresh,
 * from doRefresh and whenever the polling handler finds reloadCart set. onResponse replaces the
 * goods list, reloads the adapter and calls setMoney, which refreshes the total, the server count
 * and the MainActivity badge. Row buttons and the count field change counts only in memory,
 * through listener callbacks into the fragment. Those counts reach the server through
 * updateProduct on pull-to-refresh with a non-empty list or on settling, while a delete is posted
 * to deleteProduct at once.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.activity.OrderDetailsActivity;
import com.fenledex.shdb.base.BaseFragment;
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
 * 清单界面
 */
public class ListFragment extends BaseFragment implements RequestListener {

	/**
	 * These static view fields, like tv_sum, tv_all and title_middle, are reassigned by each
	 * initView, so they point at the views of the last instance whose initView ran.
	 */
	public static TextView id_emptytext;
	private String hasNext;
	private String result;
	/**
	 * Cart count as the server reports it, not a local sum. While it is "0" the badge is hidden
	 * and settling is blocked, and it stays "0" until a successful fetch or delete.
	 */
	private String totalCount = "0";
	public static TextView tv_sum;
	public static TextView tv_all;

	public static int reloadCart = 0;

	private SwipeListView listView;
	private AllDeviceAdapter adapter;
	/**
	 * Rows shown by the adapter. onResponse replaces this reference with a freshly parsed list,
	 * and the inner callbacks read it through the field, so they see the replacement.
	 */
	private List<ListFragmentGoods> listFragmentGoods = new ArrayList<ListFragmentGoods>();
	private Button bt_settle;
	private RelativeLayout rt_settle;
	private View id_empty;
	private Button id_emptybutton;
	public static TextView title_middle;
	private TextView title_right;
	private ImageView id_emptyimage;
	/**
	 * Sum of singlePrice × count, rebuilt from zero by each setMoney call and sent as the money
	 * extra when settling.
	 */
	private int totalMoney = 0;
	/**
	 * Request body reused for every getMycart call; each call overwrites its token and phoneType
	 * keys.
	 */
	private Map<Object, Object> map = new HashMap<Object, Object>();
	private String token;
	public PullToRefreshScrollView pull_refresh_scrollview;
	private String num;
	private String productId;
	private String number;
	private String error_no;
	/**
	 * Body for updateProduct, cleared and refilled on each call together with productCounts.
	 */
	private HashMap<Object, Object> mapChange = new HashMap<Object, Object>();
	private int productCount;
	private HashMap<Object, Object> mapremove = new HashMap<Object, Object>();
	private AdapterView.OnItemClickListener itemlistener;
	private OnAlertClickListener listener;
	private TextView tv_addcar;
	private Map<Object, Object> productCounts = new HashMap<Object, Object>();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list_content;
	}

	@Override
	protected void initView() {
		// The token read here is the one addOrRemoveRefresh sends; ghttpData reads it again before
		// each fetch.
		token = ConfigUtils.get("token");
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_all = (TextView) findViewById(R.id.tv_all);
		// Badge view held by MainActivity; setMoney shows or hides it and sets its text.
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
		title_middle.setText("清单");
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setText("编辑");
		listView = (SwipeListView) findViewById(R.id.listView);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		listView.setSwipeOpenOnLongPress(true);
		listView.setSmoothScrollbarEnabled(true);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshAllScrollView();
	}

	// 根据各商品数量计算总金额
	public void setMoney() {
		// Starts from zero so repeated calls don't accumulate. For example, rows of price 1 ×
		// count 3 and price 10 × count 2 give 3 + 20 = 23; a row with an empty count adds nothing.
		totalMoney = 0;
		for (int i = 0; i < listFragmentGoods.size(); i++) {
			String imoney = listFragmentGoods.get(i).getCount();
			if (!TextUtils.isEmpty(imoney)) {
				int parseInt = Integer.parseInt(imoney);
				totalMoney = listFragmentGoods.get(i).getSinglePrice() * parseInt + totalMoney;
			}
		}
		tv_all.setText(totalMoney + "");
		// The count label and the badge show the server's totalCount, so local count edits don't
		// change them until the next fetch or delete.
		tv_sum.setText(totalCount);
		// 设置购物车角标上显示的数量
		if ("0".equals(totalCount)) {
			tv_addcar.setVisibility(View.GONE);
		} else {
			tv_addcar.setVisibility(View.VISIBLE);
		}
			tv_addcar.setText(totalCount);
	}
	public void ghttpData() {
		// Re-read on every fetch, so a token stored after initView is sent.
		token = ConfigUtils.get("token");
		map.put("token", token);
		map.put("phoneType", CacheUtils.get("phoneType"));
		// The reply arrives in this fragment's onResponse or onError.
		HttpHelper.postString("https://api.snatch.example/snatch_api/v1/user/getMycart", map, ListFragment.this);
	}
	@Override
	protected void initData() {
		super.initData();
		id_emptybutton.setOnClickListener(this);
		id_emptytext.setText("这里什么都没有,赶快弄出一点动静吧");
		// The adapter starts on the same list object as the fragment. reloadListView copies
		// element references, so a setCount through either list changes the same goods object.
		adapter = new AllDeviceAdapter(getActivity(), listFragmentGoods);
		listView.setAdapter(adapter);
		// The empty view, with its text and button, shows whenever the adapter has no rows.
		listView.setEmptyView(id_empty);
		adapter.setDelListener(new OnBtnClickListener() {
			@Override
			public void onClick(int position) {
				// Only the request is posted here, so the setMoney below still counts the row; it
				// drops out of the total when the deleteProduct reply succeeds.
				removeRefresh(position);
				listView.closeOpenedItems();
				setMoney();
			}
			private void removeRefresh(final int position) {
				String id = listFragmentGoods.get(position).getProductId();
				mapremove.put("token", ConfigUtils.get("token"));
				mapremove.put("products", id);
				mapremove.put("phoneType", CacheUtils.get("phoneType"));
				HttpHelper.postString("https://api.snatch.example/snatch_api/v1/user/deleteProduct", mapremove,
						new RequestListener() {
							private String data;
							private String error_no;

							@Override
							public void onResponse(String pResponse) {
								error_no = JsonUtils.getFieldValue(pResponse,"error_no");
								if ("0".equals(error_no)) {
									// The row is removed only on error_no "0", at the position
									// captured when the button was pressed. The reply's data field
									// then becomes the new totalCount.
									listFragmentGoods.remove(position);
									adapter.reloadListView(listFragmentGoods,
											true);
									data = JsonUtils.getFieldValue(pResponse,
											"data");
									totalCount = data;
									setMoney();
								}
							}

							@Override
							public void onError(Request pRequest, Exception pE) {

							}
						});
			}

		});
		adapter.setAddListener(new OnAddClickListener() {
			@Override
			public void onAddClick(int position) {
				// The count is capped at the remaining amount, productPrice − currentBuyCount. For
				// example, 100 − 95 = 5, so a count of 5 stays 5. An empty currentBuyCount counts as
				// 0, as in getView; productPrice must hold an integer.
				String count = listFragmentGoods.get(position).getCount();
				int Allcount = Integer.parseInt(listFragmentGoods
						.get(position).getProductPrice());
				String have = listFragmentGoods.get(position).getCurrentBuyCount();
				int lastcount = Allcount
						- (TextUtils.isEmpty(have) ? 0 : Integer.parseInt(have));
				if (!TextUtils.isEmpty(count)) {
					int currentcount = Integer.parseInt(count);
					currentcount++;
					if (currentcount > lastcount) {
						currentcount = lastcount;
					}
					listFragmentGoods.get(position).setCount(
							currentcount + "");
					String sss = listFragmentGoods.get(position)
							.getCount();
					System.out.println(sss + "sss");
				}
				adapter.reloadListView(listFragmentGoods, true);
				setMoney();

			}

		});
		adapter.setRemoveListener(new OnRemoveClickListener() {
			private int i;
			@Override
			public void onRemoveClick(int position) {
				// Decrements the count but never below 1: 3 becomes 2, and 1 stays 1. The new
				// count is also cached under GoodCarCount; an empty count stays empty and caches
				// "0".
				String count = listFragmentGoods.get(position).getCount();
				if (!TextUtils.isEmpty(count)) {
					int currentcount = Integer.parseInt(count);
					if (currentcount > 1) {
						i = currentcount - 1;
					} else {
						i = 1;
					}
					listFragmentGoods.get(position).setCount(i + "");
					CacheUtils.put("GoodCarCount", i + "");
				} else {
					CacheUtils.put("GoodCarCount", 0 + "");
				}
				adapter.reloadListView(listFragmentGoods, true);
				setMoney();
			}
		});
		// 下拉刷新数据
		refreshData();
	}

	public void refreshData() {
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Local counts are pushed with updateProduct before the cart is fetched
						// again, and only when there are rows to push.
						if (listFragmentGoods.size() > 0) {
							addOrRemoveRefresh();
						}
						ghttpData();
						// The indicator is closed as soon as the requests are posted, not when
						// their replies arrive.
						pull_refresh_scrollview.onRefreshComplete();
					}
				});
	}

	/**
	 * Sends every row's count to updateProduct as a productId → count map with type "2". An empty
	 * count is sent as 0, and a repeated productId keeps the count of the last such row. The reply
	 * only sets the fragment's error_no field, to "error" on failure.
	 */
	private void addOrRemoveRefresh() {
		System.out.println("ListFragmentGoods更新商品数量" + listFragmentGoods.size());
		productCounts.clear();
		mapChange.clear();
		for (int i = 0; i < listFragmentGoods.size(); i++) {
			productId = listFragmentGoods.get(i).getProductId();
			number = listFragmentGoods.get(i).getCount();
			System.out.println(number+"listFragmentGoods.position");
			if (!TextUtils.isEmpty(number)) {
				productCount = Integer.parseInt(number);
			}else{
				productCount=0;
			}
			productCounts.put(productId, productCount);
		}
		mapChange.put("token", token);
		mapChange.put("products", productCounts);
		mapChange.put("type", "2");
		mapChange.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString("https://api.snatch.example/snatch_api/v1/user/updateProduct", mapChange,
				new RequestListener() {
					@Override
					public void onResponse(String pResponse) {
						System.out.println(pResponse + "ok");
						error_no = JsonUtils.getFieldValue(pResponse,"error_no");
					}

					@Override
					public void onError(Request pRequest, Exception pE) {
						error_no = "error";
					}
				});
	}

	@Override
	protected void processClick(View v) {
		super.processClick(v);
		switch (v.getId()) {
			// Settling is allowed only when the server count is not "0". The money extra is the totalMoney
			// value from the last setMoney call. The local counts are pushed after the order
			// screen is started.
			case R.id.bt_settle:
				//生成订单操作
				if (!totalCount.equals("0")) {
					Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
					intent.putExtra("money", totalMoney + "");
					intent.putExtra("totalCount", totalCount);
					UIUtils.startActivity(intent);
					addOrRemoveRefresh();
				}
				break;

			case R.id.id_emptybutton :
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

	@Override
	public void onResume() {
		super.onResume();
		handler.removeMessages(8);
		handler.sendEmptyMessage(8);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ghttpData();
	}
	@Override
	public void onResponse(String pResponse) {
		LogUtils.i(pResponse);
		String error_no = JsonUtils.getFieldValue(pResponse, "error_no");
		if ("0".equals(error_no)) {
			// The goods array sits at data.result, with totalCount and hasNext beside it in data.
			String data = JsonUtils.getFieldValue(pResponse, "data");
			result = JsonUtils.getFieldValue(data, "result");
			totalCount = JsonUtils.getFieldValue(data, "totalCount");
			hasNext = JsonUtils.getFieldValue(data, "hasNext");
			// A new list replaces the old one here. From now on the adapter's list and the
			// fragment's list are separate objects holding the same goods.
			listFragmentGoods = (List<ListFragmentGoods>) JsonUtils
					.parseJsonToList(result,
							new TypeToken<List<ListFragmentGoods>>() {
							}.getType());
			adapter.reloadListView(listFragmentGoods, true);
			setMoney();
		} else if ("10017".equals(error_no)) {
			// Stops the reloadCart polling loop before clearing the cart, so a pending poll cannot fetch
			// the cart again.
			handler.removeMessages(8);
			VerificationUtil.isToken(getActivity());
			MainActivity main = new MainActivity();
			main.setCallBack(new MainActivity.ICallBack() {

				@Override
				public void postExec() {
					MainActivity.rb_main_mine.setChecked(true);
				}
			});
			main.doSth();
			listFragmentGoods.clear();
			adapter.reloadListView(listFragmentGoods, true);
			// The badge is hidden directly, since setMoney does not run for this reply.
			tv_addcar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onError(Request pRequest, Exception pE) {
		// Dismisses the progress HUD on the activity; the shown list stays as it was.
		SVProgressHUD.dismiss(getActivity());
	}

	/**
	 * Builds one row per goods item and forwards the delete, add and remove buttons to the
	 * listeners that initData sets, while the count field and the tv_bw label change counts
	 * themselves. Row state lives in the goods objects, not in the views.
	 */
	public class AllDeviceAdapter extends BaseAdapter {

		private List<ListFragmentGoods> data = new ArrayList<ListFragmentGoods>();
		private Context context;
		private LayoutInflater inflater;
		private OnBtnClickListener listener;
		public Button btn_del;
		private OnAddClickListener addlistener;
		private OnRemoveClickListener removelistener;
		private OnChangeClickListener changelistener;
		/**
		 * These view fields are overwritten by each getView, so they refer to the last row built.
		 */
		public TextView tv_name;
		public TextView tv_all;
		public TextView tv_last;
		public EditText tv_pnum;
		public ImageButton ib_add;
		public ImageButton ib_remove;
		private int sum;
		private int bought;
		private int leave;
		public ImageView iv_lucky;
		private TextView tv_bw;
		private ImageLoader imageloader = ImageLoader.getInstance();
		public String etCount;
		private String pnum;
		private TextView tv_ppnum;
		private int goodCount;
		private int pleave=0;
		private LinearLayout id_front;

		public AllDeviceAdapter(Context context, List<ListFragmentGoods> data) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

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
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so each row
			// gets fresh listeners for its own position.
			View view = inflater.inflate(R.layout.item_list_listview, null);
			btn_del = (Button) view.findViewById(R.id.devicelist_del);
			id_front = (LinearLayout) view.findViewById(R.id.id_front);
			iv_lucky = (ImageView) view.findViewById(R.id.iv_lucky);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_all = (TextView) view.findViewById(R.id.tv_all);
			tv_last = (TextView) view.findViewById(R.id.tv_last);
			tv_bw = (TextView) view.findViewById(R.id.tv_bw);
			// 商品数量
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
			// Remaining shares shown in tv_last: productPrice − currentBuyCount, for example 100 −
			// 40 = 60.
			leave = sum - bought;
			tv_all.setText(all);
			tv_last.setText(leave + "");

			tv_name.setText(data.get(position).getProductName());
			imageloader.displayImage(data.get(position).getHeadImage(),
					iv_lucky, ImageLoaderOptions.options);
			btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onClick(position);
					}
				}
			});
			ib_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != addlistener) {
						addlistener.onAddClick(position);
					}
				}
			});

			ib_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != removelistener) {
						removelistener.onRemoveClick(position);
					}
				}
			});

			// EditText中的数量修改同步到商品数据，超出剩余份数时取剩余份数
			tv_pnum.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (!TextUtils.isEmpty(s)) {
						// This also runs for the stored count, because the setText at the end of
						// getView fires this watcher. That pass calls setMoney too.
						int inputCount = Integer.parseInt(s + "");
						int allCount = Integer.parseInt(listFragmentGoods.get(
								position).getProductPrice());
						String boughtCount = listFragmentGoods.get(
								position).getCurrentBuyCount();
						if (!TextUtils.isEmpty(boughtCount)) {
							pleave = allCount - Integer.parseInt(boughtCount);
						}
						// With 5 left and 8 typed, both lists get "5". s is reassigned so that the
						// final setCount stores the capped value, and the reload rebinds the rows
						// to show it.
						if (inputCount > pleave) {
							data.get(position).setCount(pleave+"");
							s = pleave + "";
							adapter.reloadListView(listFragmentGoods, true);
						}else{
							data.get(position).setCount(s+"");
						}
						listFragmentGoods.get(
									position).setCount(s + "");
					}
					System.out.println(listFragmentGoods.get(
							position).getCount());
					setMoney();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					 // Clearing the field stores a count of 1, so an empty input is never kept as
					 // an empty count; a typed count was stored, capped, by onTextChanged.
					 if (!TextUtils.isEmpty(s)) {
						 Integer.parseInt(s+"");
					}else{
						listFragmentGoods.get(
							 position).setCount("1");
					}
					 System.out.println(listFragmentGoods.get(
							 position).getCount()+"afterTextChanged");
				}
				
			});

			// 点击后数量设为剩余份数
			tv_bw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int allCount = Integer.parseInt(listFragmentGoods.get(
							position).getProductPrice());
					String boughtCount = listFragmentGoods.get(
							position).getCurrentBuyCount();
					if (!TextUtils.isEmpty(boughtCount)) {
						pleave = allCount - Integer.parseInt(boughtCount);
					}
					// Example: productPrice 100 and currentBuyCount 60 give a count of 40.
					data.get(position).setCount(pleave+"");
					adapter.reloadListView(listFragmentGoods, true);
					System.out.println(position+"position");
				}
			});

			// Set last, after the watcher is attached, so the stored count passes through the same
			// cap and total update.
			String spcount = data.get(position).getCount();
			tv_pnum.setText(spcount);

			return view;
		}

		/**
		 * With isClear true the rows are replaced by datas, and with false they are appended. The
		 * ListView height is then set from its children through SetListViewHeight.
		 */
		public void reloadListView(List<ListFragmentGoods> datas, boolean isClear) {
			if (isClear)
				data.clear();
			data.addAll(datas);
			notifyDataSetChanged();
			SetListViewHeight.setListViewHeightBaseOnChildren(listView);
		}
	}

	public interface OnRemoveClickListener {
		void onRemoveClick(int position);
	}

	public interface OnChangeClickListener {
		void onChangeClick(int position);
	}

	public interface OnAddClickListener {
		void onAddClick(int position);
	}

	public interface OnBtnClickListener {
		void onClick(int position);
	}

	public interface OnAlertClickListener {
		void OnAlertClick();
	}

	/**
	 * Stores the alert callback in the fragment's own listener field, separate from the adapter's
	 * delete listener.
	 */
	public void setAlertListener(OnAlertClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Polls the static reloadCart flag by re-posting message 8 to itself every half second. When another
	 * screen sets reloadCart to 1, the cart is fetched once and the flag is reset to 0. The loop starts in
	 * onResume, in place of any loop still running, and runs until message 8 is removed, in
	 * onDestroyView or on the 10017 response.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (reloadCart == 1) {
				System.out.println("refre++++++");
				ghttpData();
				reloadCart = 0;
			}
			handler.sendEmptyMessageDelayed(8, 500);

		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeMessages(8);
	}
	
	/**
	 * Fetches the cart again; the reply goes through onResponse like any other fetch.
	 */
	public void doRefresh() {
		ghttpData();
	}
}
