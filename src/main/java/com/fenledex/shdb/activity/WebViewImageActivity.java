/*
 * Fragment that shows one product detail image and reloads it when the user pulls to refresh. The
 * image URL comes from the host activity's intent extra "imageurl". It borrows the host's title
 * bar and the static CommonActivity.pull_refresh_scrollview, so initView needs mActivity already
 * set and initData needs that scroll view already created.
 */
package com.fenledex.shdb.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;

/**
 * 详细商品图片
 *
 */
public class WebViewImageActivity extends  BaseFragment{

	private ImageView imageView;
	private Drawable bm;
	private TextView tv_title;
	private CommonActivity.TitleBar titleBar;
	private TextView titleMiddle;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_imagedetails;
	}

	@Override
	protected void initView() {
		 titleBar = mActivity.getTitleBar();
	     titleMiddle = titleBar.titleMiddle;
	     titleMiddle.setText("图文详情");
	     tv_title = (TextView)findViewById(R.id.tv_title);
		 imageView = (ImageView)findViewById(R.id.webView);
	}

	
	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		super.initData();
		// The scroll view is a static field of CommonActivity, so the style and listener set here
		// apply to that shared view.
		final PullToRefreshScrollView pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
		new CustomRefreshStyle(pull_refresh_scrollview);
		CustomRefreshStyle.refreshNullScrollView();
		
		final String imageurl = getActivity().getIntent().getStringExtra("imageurl");
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		final ImageLoader loader = ImageLoader.getInstance();
		// Loads through the ImageLoader singleton, which must already be configured when this
		// runs.
		loader.displayImage(imageurl, imageView);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling requests the same URL again, then closes the indicator straight away.
				loader.displayImage(imageurl, imageView);
				pull_refresh_scrollview.onRefreshComplete();
			}
		});
		
	}
}
