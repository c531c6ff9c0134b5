/*
 * Feeds a ViewPager of header images: each page inflates an ImageView, loads the URL picked by
 * wrapping the page position over the list, and opens the image web-view screen when tapped.
 */
package com.fenledex.shdb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.WebViewImageActivity;
import com.fenledex.shdb.base.BasePagerAdapter;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.util.UIUtils;

import java.util.List;

/**
 * 产品细节页头轮播图适配器
 */
public class GoodsDetailHeaderAdapter extends BasePagerAdapter<String> {

	/**
	 * Replaced on every instantiateItem call, so it refers only to the most recently built page.
	 */
	public ImageView imageView;

	public GoodsDetailHeaderAdapter(List<String> list) {
		super(list);
	}

	@Override
	public int getCount() {
		// Reports an effectively endless count so paging never hits an end.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		imageView = (ImageView) View.inflate(UIUtils.getContext(), R.layout.layout_goods_header, null);
		// Wraps the position into list range, e.g. position 7 over 3 URLs loads entry 1.
		ImageLoader.getInstance().displayImage(mList.get(position % mList.size()), imageView, ImageLoaderOptions.pager_options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.startActivity(WebViewImageActivity.class);
			}
		});
		container.addView(imageView);
		return imageView;
	}
}
