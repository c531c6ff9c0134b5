/*
 * Shows a QR code for the user's invite link and lets the user save it to storage. initData styles
 * the host's pull-to-refresh view and, if a token is held, posts it with phoneType to the invite
 * endpoint. A successful reply carries data.inviteUrl, which is drawn into a bitmap sized to the
 * screen and kept in qrImage for the save button in the title bar.
 */
package com.fenledex.shdb.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.MakeQRcord;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 邀请朋友----头部选项卡----二维码推广
 */
public class HeadGeneralizeActivity extends BaseFragment {
    private ImageView iv_head_code;
    private Bitmap addLogo, qrImage;
    private PullToRefreshScrollView pull_refresh_scrollview;
    /**
     * This map is cleared and refilled on every call, so no stale parameters are carried over.
     */
    private Map<Object, Object> shareMap = new HashMap<>();
    private RequestListener shareCallBack = new RequestListener() {
        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            // Error code 0 means success. 10017 is handed to VerificationUtil.isToken together
            // with the activity. Any other code shows the server's error_info text.
            if(error_no.equals("0")){
                String data = JsonUtils.getFieldValue(response, "data");
                // The invite URL sits one level down, inside the data field, so it takes two
                // lookups.
                String inviteUrl = JsonUtils.getFieldValue(data, "inviteUrl");
                LogUtils.i(inviteUrl);

                //设置二维码的宽高
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int heightPixels = dm.heightPixels;
                int widthPixels = dm.widthPixels;

                // The full screen width and height in pixels are passed as the QR size. For
                // example, a 1080 by 1920 screen asks for a 1080 by 1920 image.
                qrImage = MakeQRcord.createQRImage(inviteUrl, widthPixels, heightPixels);
                iv_head_code.setImageBitmap(qrImage);

            }else if(error_no.equals("10017")){
                VerificationUtil.isToken(mActivity);
            }else {
                String error_info = JsonUtils.getFieldValue(response,"error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_head_generalize;
    }


    @Override
    protected void initView() {
        CommonActivity.TitleBar titleBar = mActivity.getTitleBar();
        TextView tv_title = titleBar.titleMiddle;

        TextView tv_title_right = titleBar.titleRight;
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("保存");

        tv_title.setText("我的二维码");
        iv_head_code = (ImageView) findViewById(R.id.iv_head_code);
        // The right-hand title text doubles as the save button, and its clicks are routed to
        // processClick.
        tv_title_right.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId())  {
            case R.id.title_right:
                //保存二维码
                if (qrImage!=null){
                    try {
                        // An IOException from the save skips the success message and shows "保存失败！"
                        // instead.
                        MakeQRcord.saveImage(mActivity, qrImage);
                        SVProgressHUD.showSuccessWithStatus(mActivity, "保存成功！");
                    } catch (IOException e) {
                        e.printStackTrace();
                        showCodeErr("保存失败！");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        pull_refresh_scrollview = CommonActivity.pull_refresh_scrollview;
        new CustomRefreshStyle(pull_refresh_scrollview);
        CustomRefreshStyle.refreshNullScrollView();
        httpShare();
    }

    private void httpShare() {
        String token = ConfigUtils.get("token");
        // The request is sent only when a stored token passes VerificationUtil's check. Otherwise
        // the user is asked to log in and no QR code is ever made.
        if (VerificationUtil.isToken(token)) {
            shareMap.clear();
            shareMap.put("token",token);
            shareMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.example/fenledex_snatch/v1/user/appInvite",shareMap,shareCallBack);
        } else {
            showCodeErr("请登录后再试");
        }
    }


}
