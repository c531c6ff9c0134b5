/*
 * Shows a two-pane product browser: a list of categories on the left, fetched from the getSort
 * endpoint each time the fragment starts, and a paged grid of the chosen category's products on
 * the right. The fragment itself listens for the category reply and fills the left list, falling
 * back to the cached copy when the request fails. Drawing the highlighted category row, when its
 * products are not loaded yet, starts the first page fetch for that category and stores its typeId
 * in CacheUtils. Pull-down and last-item paging reuse that stored id. Grid rows show units bought
 * against the total needed, and each row can add its product to the cart or open its detail
 * screen.
 */
package com.fenledex.shdb.ui.fragment.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.base.BasicAdapter;
import com.fenledex.shdb.bean.AllGoodsClassifyResult;
import com.fenledex.shdb.bean.OneClasifyResult;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.AddGoodsCar;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshGridView;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页商品的归类(页数加1)
 *
 */
public class GoodsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		RequestListener {
	private PullToRefreshListView id_listviewleft;
	private PullToRefreshGridView pullToRefreshGridView;
	private TextView title_middle;
	private CommonAdapter<OneClasifyResult> adapter;
	private ProgressBar my_progress;
	private TextView tv_all;
	private TextView tv_leave;
	private GridView gridview;
	private int iii;
	private MyListAdapter myAdapter;
	private TextView tv_listview;
	private View view_background;
	private String headImage;
	private String productName;
	private Animation rotate_anim; // 进行旋转的动画
	private ImageView iv_goodsimage;
	private TextView id_productName;
	private PullToRefreshBase.OnLastItemVisibleListener listener;
	private String productId;
	private String proId;
	private ImageView iv_goodcar;
	/**
	 * Selected category as a list click position; MyListAdapter compares it with the adapter index
	 * plus one, so the default of 1 selects the first category.
	 */
	private int currentPosition = 1;
	/**
	 * resultList holds the latest parsed categories; resultListAll is the list handed to
	 * MyListAdapter and is only refilled in place with clear and addAll, never reassigned.
	 */
	private List<AllGoodsClassifyResult> resultList = new ArrayList<>();
	private List<AllGoodsClassifyResult> resultListAll = new ArrayList<>();
	/**
	 * oneClasifyListAll is the list given to the grid adapter when it is built; oneClasifyList
	 * holds the page most recently parsed from a reply.
	 */
	private List<OneClasifyResult> oneClasifyListAll = new ArrayList<>();
	private List<OneClasifyResult> oneClasifyList = new ArrayList<>();
	private Map<Object, Object> mapclasify = new HashMap<>();
	private Map<Object, Object> mapgoods = new HashMap<>();
	/**
	 * Page number sent by gethttpData: reset to 1 for a new category or a pull-down, and
	 * incremented by paging.
	 */
	private int currentpage = 1;
	/**
	 * Text of the last hasNext field read from a product reply. Paging asks for another page only
	 * when it equals "true", so nothing loads past the first page until a reply says so.
	 */
	private String hasNext = "false";
	/** The category whose products the grid holds, or null until one is to be loaded. */
	private String loadedTypeId;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_goods_content;
	}

	@Override
	protected void initView() {
		id_listviewleft = (PullToRefreshListView) findViewById(R.id.id_listviewleft);
		id_listviewleft.setOnItemClickListener(this);
		id_listviewleft.getRefreshableView().setFooterDividersEnabled(false);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView_right);
		gridview = pullToRefreshGridView.getRefreshableView();
		gridview.setSelector(getActivity().getResources().getDrawable(
				R.color.white));
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("商品");
		new CustomRefreshStyle(pullToRefreshGridView);
		CustomRefreshStyle.refreshAllGridView();
		new CustomRefreshStyle(id_listviewleft);
		CustomRefreshStyle.refreshNullListView();
		// Loaded once and shared by every add-to-cart request made through setAddCarListener.
		rotate_anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_anim);
	}

	@Override
	protected void initData() {
		super.initData();

		// The category adapter wraps resultListAll, which the category callbacks refill in place
		// before notifying it.
		myAdapter = new MyListAdapter(resultListAll);
		id_listviewleft.setAdapter(myAdapter);
		adapter = new CommonAdapter<OneClasifyResult>(UIUtils.getContext(),
				oneClasifyListAll, R.layout.item_gridview_right) {
			@Override
			public void convert(final ViewHolder helper,
					final OneClasifyResult item, final int position) {
				// convert writes each bound row's views and values into fragment fields, so after
				// binding these fields refer to the last row drawn, not to any given position.
				productId = item.getProductId();
				iv_goodcar = (ImageView) helper.getView(R.id.iv_goodcar);
				iv_goodsimage = (ImageView) helper
						.getView(R.id.iv_goodsimage);
				id_productName = (TextView) helper
						.getView(R.id.id_productName);
				my_progress = (ProgressBar) helper.getView(R.id.my_progress);
				tv_all = (TextView) helper.getView(R.id.tv_all);
				tv_leave = (TextView) helper.getView(R.id.tv_leave);
				headImage = item.getHeadImage();
				productName = item.getProductName();
				ImageLoader.getInstance().displayImage(headImage,
						iv_goodsimage, ImageLoaderOptions.pager_options);
				id_productName.setText(item.getProductName());
				// 总需
				int max=Integer.parseInt(item.getProductPrice());
				my_progress.setMax(max);
				tv_all.setText("总需:" + item.getProductPrice());
				// 剩余
				int boughtCount=Integer.parseInt(item.getCurrentBuyCount());
				my_progress.setProgress(boughtCount);
				tv_leave.setText("剩余:" + (max - boughtCount));
				iv_goodcar.setOnClickListener(new View.OnClickListener() {
					private Animation rotate;
					private ImageView image;
					@Override
					public void onClick(View v) {

						// The click rebinds the row at position into this holder's view to find
						// its cart icon, and loads a new rotation animation for each click. The
						// product id is read from oneClasifyListAll by position, not from the
						// productId field, which holds the last bound row.
						image = (ImageView) adapter.getView(position,
								helper.getConvertView(), null).findViewById(
								R.id.iv_goodcar);
						rotate = AnimationUtils.loadAnimation(
								UIUtils.getContext(), R.anim.rotate_anim);
						proId = oneClasifyListAll.get(position).getProductId();
						AddGoodsCar
								.addcarok(getActivity(), image, "10", rotate,proId,"1");
					}
				});
			}
		};

		pullToRefreshGridView.setAdapter(adapter);
		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen gets spellbuyProductId as an int extra only when the item has
				// a non-empty one. The head image travels through CacheUtils rather than the
				// intent.
				OneClasifyResult one = adapter
						.getItem(position);
				String spellbuyProductId = one.getSpellbuyProductId();
				Intent intent = new Intent();
				if (!TextUtils.isEmpty(spellbuyProductId)) {
					int ProductId = Integer.parseInt(spellbuyProductId);
					intent.putExtra("spellbuyProductId", ProductId);
				}
				intent.putExtra("boolean", false);
				CacheUtils.put("headImage", one.getHeadImage());
				UIUtils.startActivity(AwardDetailActivity.class, intent);
				// iv_goodcar is the icon of the last bound row, which need not be the clicked one.
				iv_goodcar.setClickable(true);
			}
		});
// Only registers the pull-down and last-item listeners. The first product request comes from
// drawing the selected category row.
refreshdata();
		adapter.setAddCarListener(new CommonAdapter.OnAddClickListener() {
			@Override
			public void onClick(int position) {
				// The product and the cart icon are those of position, not of the last bound row.
				View row = gridview.getChildAt(position - gridview.getFirstVisiblePosition());
				// getChildAt returns null when position is scrolled out of view, and null is then
				// passed as the icon.
				AddGoodsCar.addcarok(getActivity(), row == null ? null : (ImageView) row.findViewById(R.id.iv_goodcar), "10",
						rotate_anim,oneClasifyListAll.get(position).getProductId(),"1");
			}
		});
	}

	private void refreshdata() {
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                                // The refresh indicator is closed at once rather than after the
                                // reply. Only a pull from the header resets to page 1 and reloads
                                // the stored type, once a category has been loaded and stored.
                                pullToRefreshGridView.onRefreshComplete();
                                if (pullToRefreshGridView.isHeaderShown() && !TextUtils.isEmpty(CacheUtils.get("typeId"))) {
                                    currentpage=1;
                                    gethttpData(CacheUtils.get("typeId"));
                                }
                        }
                });

		PullToRefreshBase.OnLastItemVisibleListener listener = new PullToRefreshBase.OnLastItemVisibleListener() {
                        @Override
                        public void onLastItemVisible() {
                            // hasNext reflects the last successful product reply, because error
                            // replies and failed requests leave it unchanged.
                            if (hasNext.equals("true")) {
                                  currentpage++;
                                  gethttpData(CacheUtils.get("typeId"));
                            } else {
                                UIUtils.showToast("没有更多数据了");
                            }
                        }
                };

		pullToRefreshGridView.setOnLastItemVisibleListener(listener);

	}

	/**
	 * Requests one page of ten products for typeId, sorted by hot in descending order, with
	 * currentpage as the page number. mapgoods is reused across calls, and every key is
	 * overwritten on each call. typeId must be an integer string, since parseInt throws otherwise;
	 * paging passes CacheUtils.get("typeId") without checking it.
	 */
	private void gethttpData(String typeId) {
		mapgoods.put("phoneType", CacheUtils.get("phoneType"));
		mapgoods.put("pageNo", currentpage);
		mapgoods.put("pageSize", 10);
		mapgoods.put("sort", Integer.parseInt(typeId));
		mapgoods.put("orderBy", "hot");
		mapgoods.put("order", "desc");
		HttpHelper.postString("http://api.snatch.example/snatch/v1/product/list",
				mapgoods, new RequestListener() {

					@Override
					public void onResponse(String response) {
						SVProgressHUD.dismiss(getActivity());
						if (JsonUtils.getFieldValue(response, "error_no")
								.equals("0")) {
							String data = JsonUtils.getFieldValue(response,
									"data");
							String result = JsonUtils.getFieldValue(data,
									"result");
							hasNext = JsonUtils.getFieldValue(data,
											"hasNext");
							JsonUtils.getFieldValue(data,
									"pageNo");
							oneClasifyList = JsonUtils
									.parseJsonToList(
											result,
											new TypeToken<List<OneClasifyResult>>() {
											}.getType());
							// The flag is true only for page 1. That covers a new category and a
							// pull-down as well as the first load.
							if (currentpage == 1) {
								adapter.reloadListView(oneClasifyList, true);
							} else {
								adapter.reloadListView(oneClasifyList, false);
							}
						} else {
							String error_info = JsonUtils.getFieldValue(
									response, "error_info");
							UIUtils.showToast(error_info);
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						SVProgressHUD.dismiss(getActivity());
						// On failure the grid is filled from the GoodslistData cache entry when it
						// exists. Its rows are added to whatever the grid already holds, and
						// hasNext and currentpage stay as they were.
						String result = CacheUtils
								.getNull("GoodslistData");
						if (!TextUtils.isEmpty(result)) {
							oneClasifyList = JsonUtils
									.parseJsonToList(
											result,
											new TypeToken<List<OneClasifyResult>>() {
											}.getType());
							oneClasifyListAll.addAll(oneClasifyList);
							adapter.notifyDataSetChanged();
						}
					}
				});

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing the grid and resetting loadedTypeId makes the redraw below fetch page 1 for the
		// clicked category in MyListAdapter.getView, even when the same category is clicked again.
		currentPosition = position;
		oneClasifyListAll.clear();
		loadedTypeId = null;

		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();  	
			// Categories are requested with type 1 on every start. The reply comes back to this
			// fragment's own onResponse or onError, while product replies go to the listener
			// inside gethttpData.
			mapclasify.put("phoneType", CacheUtils.get("phoneType"));
			mapclasify.put("type", 1);
			HttpHelper.postString("http://api.snatch.example/snatch/v1/product/getSort", mapclasify, this);
		
	}

	@Override
	public void onResponse(String response) {
		SVProgressHUD.dismiss(getActivity());
		// On success the raw category array is cached under GoodsData so onError can reuse it.
		if (JsonUtils.getFieldValue(response, "error_no").equals("0")) {
			String data = JsonUtils.getFieldValue(response, "data");
			String result = JsonUtils.getFieldValue(data, "result");
			CacheUtils.put("GoodsData", result);
			resultList = JsonUtils.parseJsonToList(result,
					new TypeToken<List<AllGoodsClassifyResult>>() {
					}.getType());

		}
		// This check also runs for an error reply, comparing against the previous resultList. The
		// shown list is refilled only when the count differs, so a reply with the same number of
		// categories leaves the rows unchanged.
		if (resultListAll.size() != resultList.size()) {
			resultListAll.clear();
			resultListAll.addAll(resultList);
			myAdapter.notifyDataSetChanged();
		}
		}

	@Override
	public void onError(Request request, Exception e) {
		SVProgressHUD.dismiss(getActivity());
		// The cached categories go through the same count rule as onResponse when the request
		// fails.
		String result = CacheUtils.getNull("GoodsData");
		if (!TextUtils.isEmpty(result)) {
			resultList = JsonUtils.parseJsonToList(result,
					new TypeToken<List<AllGoodsClassifyResult>>() {
					}.getType());
			if (resultListAll.size() != resultList.size()) {
				resultListAll.clear();
				resultListAll.addAll(resultList);
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		oneClasifyListAll.clear();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Draws category rows: the selected row is white with red text and the others are gray with
	 * black text. Drawing the selected row starts the product load for its category.
	 */
	public class MyListAdapter extends BasicAdapter<AllGoodsClassifyResult> {

		public MyListAdapter(List<AllGoodsClassifyResult> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// view_background and tv_listview are fragment fields, overwritten each time a row is
			// drawn.
			ViewHolder viewHolder = ViewHolder.get(UIUtils.getContext(),
					convertView, parent, R.layout.item_listview, position);
			View convertView1 = viewHolder.getConvertView();
			view_background = convertView1
					.findViewById(R.id.view_background);
			tv_listview = (TextView) convertView1.findViewById(R.id.tv_listview);

			AllGoodsClassifyResult resultlist = mList.get(position);
			tv_listview.setText(resultlist.getTypeName());
			// currentPosition is a list click position, one more than the adapter index, so
			// adapter position 0 is selected when currentPosition is 1.
			if (currentPosition == position + 1) {
				view_background.setBackgroundColor(UIUtils.getResources()
						.getColor(R.color.white));
				tv_listview.setTextColor(UIUtils.getColor(R.color.bigred));
				// The selected row's category is loaded when the row is drawn and the grid does not
				// hold it yet. A category click clears the grid and redraws the list, so this branch
				// fetches page 1 for the new type; later redraws of the row fetch nothing. The stored
				// typeId is what pull-to-refresh and paging reuse.
				if (!TextUtils.equals(loadedTypeId, resultlist.getTypeId())) {
					loadedTypeId = resultlist.getTypeId();
					currentpage = 1;
					gethttpData(resultlist.getTypeId());
					CacheUtils.put("typeId", resultlist.getTypeId());
				}
			} else {
				view_background.setBackgroundColor(UIUtils.getResources()
						.getColor(R.color.bg_gray));
				tv_listview.setTextColor(UIUtils.getColor(R.color.black));
			}
			return convertView1;
		}
	}

}
