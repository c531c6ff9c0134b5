/*
 * Adds a product to the cart from a list and then updates the cart badge. addcarok optionally
 * animates the icon and sends a single product-to-count entry, with the token and type, to
 * updateProduct. On success it calls refreshBadge, which fetches the cart and writes totalCount
 * into MainActivity's static badge view. The badge request is sent only from the success branch,
 * so it always follows a successful add.
 */
package com.fenledex.shdb.global;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入购物车：商品列表上的购物车图标把商品加入购物车，并刷新底部购物车角标
 */
public class AddGoodsCar {
	/**
	 * Base path shared by both user endpoints; the method name is appended per call.
	 */
	private static final String URL = "http://a.shop.example/fenledex_snatch/v1/user/";

	/**
	 * Adds count units of the product to the cart (user/updateProduct; type "1" adds). Runs anim on
	 * cartIcon when both are given. On success shows "已加入购物车" and refreshes the cart badge
	 * MainActivity.tv_addcar; an expired login (10017) goes to LoginActivity.
	 */
	public static void addcarok(final Activity act, ImageView cartIcon, String count, Animation anim,
			String productId, String type) {
		if (cartIcon != null && anim != null)
			cartIcon.startAnimation(anim);
		Map<Object, Object> products = new HashMap<Object, Object>();
		// count must parse as an int, or NumberFormatException is thrown here before any request.
		// The products map holds only this one product, keyed by its id.
		products.put(productId, Integer.parseInt(count));
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("token", ConfigUtils.get("token"));
		map.put("products", products);
		map.put("type", type);
		map.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postString(URL + "updateProduct", map, new RequestListener() {
			@Override
			public void onResponse(String response) {
				String error_no = JsonUtils.getFieldValue(response, "error_no");
				if ("0".equals(error_no)) {
					SVProgressHUD.showSuccessWithStatus(act, "已加入购物车");
					refreshBadge();
				} else if ("10017".equals(error_no)) {
					VerificationUtil.isToken(act);
				} else {
					SVProgressHUD.showErrorWithStatus(act, JsonUtils.getFieldValue(response, "error_info"));
				}
			}

			@Override
			public void onError(Request request, Exception e) {
			}
		});
	}

	/** 购物车角标显示user/getMycart的totalCount（为0时隐藏），同MainActivity */
	private static void refreshBadge() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("token", ConfigUtils.get("token"));
		map.put("phoneType", CacheUtils.get("phoneType"));
		HttpHelper.postStringResult(URL + "getMycart", map, new RequestListener() {
			@Override
			public void onResponse(String data) {
				String totalCount = JsonUtils.getFieldValue(data, "totalCount");
				TextView badge = MainActivity.tv_addcar;
				// Skips the update when MainActivity has no badge view set or the cart total came
				// back empty.
				if (badge == null || TextUtils.isEmpty(totalCount))
					return;
				// A total of 0 hides the badge, while "3" shows it with the text 3; a non-numeric
				// total throws here.
				badge.setVisibility(Integer.parseInt(totalCount) > 0 ? View.VISIBLE : View.GONE);
				badge.setText(totalCount);
			}

			@Override
			public void onError(Request request, Exception e) {
			}
		});
	}
}
