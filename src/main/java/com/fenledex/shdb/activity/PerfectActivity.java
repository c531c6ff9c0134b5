/*
 * Shows the signed-in user's profile and lets them replace their avatar. On each onStart, unless
 * an avatar upload is pending, it posts the token and phone type to getUser, caches several
 * returned fields in ConfigUtils and fills the text views and avatar. The avatar popup starts
 * either a gallery pick that crops straight into upload.jpeg or a camera capture into that file
 * followed by a crop. Both flows finish under request code PIC_FROM＿LOCALPHOTO, which uploads the
 * file on a worker thread and hands the server reply to a Handler that updates the avatar.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.ModificationHPPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.FileUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.RankUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.UploadUtil;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class PerfectActivity extends BaseActivity {
    private TextView tv_perfect_userId;
    private TextView tv_perfect_userName;
    private TextView tv_perfect_balance;
    private TextView tv_perfect_promo_code;
    private TextView tv_perfect_commissionPoints;
    private TextView tv_perfect_userType;
    private ImageView iv_perfect_hp;
    private PullToRefreshScrollView sc_perfect;
    private RelativeLayout rl_perfect_modification_hp;
    private RelativeLayout rl_perfect_modification_name;
    private RelativeLayout rl_perfect_modification_am;
    private RelativeLayout rl_perfect_two_dimension_code;
    private RelativeLayout rl_perfect_commissionPoints;
    private RelativeLayout rl_perfect_money;
    private View back;

    /**
     * These are request codes for startActivityForResult. The crop step also reuses
     * PIC_FROM＿LOCALPHOTO, so it lands in the upload branch of onActivityResult.
     */
    private final int PIC_FROM_CAMERA = 1;
    private final int PIC_FROM＿LOCALPHOTO = 0;
    /**
     * Reused for every profile request; httpPerfect clears it first so no keys from an earlier
     * call are sent.
     */
    private Map<Object, Object> userMap = new HashMap<Object, Object>();
    /**
     * File Uri of upload.jpeg, set in doHandlerPhoto before any picker starts; the camera output,
     * crop input and output, upload path and local preview all use it.
     */
    private Uri photoUri;
    private boolean flag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect;
    }

    @Override
    protected void initView() {
        TextView titleMiddle = (TextView) findViewById(R.id.title_middle);
        back = findViewById(R.id.back);
        titleMiddle.setText("个人中心");
        back.setVisibility(View.VISIBLE);
        iv_perfect_hp = (ImageView) findViewById(R.id.iv_perfect_hp);
        tv_perfect_userId = (TextView) findViewById(R.id.tv_perfect_userId);
        tv_perfect_userName = (TextView) findViewById(R.id.tv_perfect_userName);
        tv_perfect_balance = (TextView) findViewById(R.id.tv_perfect_balance);
        tv_perfect_promo_code = (TextView) findViewById(R.id.tv_perfect_promo_code);
        tv_perfect_commissionPoints = (TextView) findViewById(R.id.tv_perfect_commissionPoints);
        tv_perfect_userType = (TextView) findViewById(R.id.tv_perfect_userType);
        rl_perfect_modification_hp = (RelativeLayout) findViewById(R.id.rl_perfect_modification_hp);
        rl_perfect_modification_name = (RelativeLayout) findViewById(R.id.rl_perfect_modification_name);
        rl_perfect_modification_am = (RelativeLayout) findViewById(R.id.rl_perfect_modification_am);
        rl_perfect_two_dimension_code = (RelativeLayout) findViewById(R.id.rl_perfect_two_dimension_code);
        rl_perfect_commissionPoints = (RelativeLayout) findViewById(R.id.rl_perfect_commissionPoints);
        rl_perfect_money = (RelativeLayout) findViewById(R.id.rl_perfect_money);
        sc_perfect = (PullToRefreshScrollView) findViewById(R.id.sc_perfect);
        rl_perfect_modification_am.setOnClickListener(this);
        back.setOnClickListener(this);
        rl_perfect_modification_hp.setOnClickListener(this);
        rl_perfect_modification_name.setOnClickListener(this);
        rl_perfect_commissionPoints.setOnClickListener(this);
        rl_perfect_two_dimension_code.setOnClickListener(this);
        rl_perfect_money.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The stored experience value must be an integer string, or parseInt throws here.
        tv_perfect_userType.setText(RankUtils.getRank(Integer.parseInt(ConfigUtils.get("experience"))));
        new CustomRefreshStyle(sc_perfect);
        CustomRefreshStyle.refreshNullScrollView();
    }

    /**
     * 加载用户信息
     */
    private void httpPerfect() {
        userMap.clear();
        String token = ConfigUtils.get("token");
        // Tokens of 20 characters or fewer skip the request, and the views keep whatever they
        // showed before.
        if (token.length() > 20) {
            userMap.put("token", token);
            userMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.example/fenledex_snatch/v1/user/getUser", userMap, userCallBack);
        }
    }

    private RequestListener userCallBack = new RequestListener() {
        @Override
        public void onResponse(String response) {
            LogUtils.i(response);
            String errNo = JsonUtils.getFieldValue(response, "error_no");
            // Only error_no "0" counts as success; any other code shows the server's error_info
            // instead.
            if (errNo.equals("0")) {
                String datas = JsonUtils.getFieldValue(response, "data");
                String userType = JsonUtils.getFieldValue(datas, "userType");// 用户类别
                String userId = JsonUtils.getFieldValue(datas, "userId");// 用户id
                String commissionPoints = JsonUtils.getFieldValue(datas, "commissionPoints");// 佣金积分
                String invitationCode = JsonUtils.getFieldValue(datas, "invitationCode");// 邀请码
                String userName = JsonUtils.getFieldValue(datas, "userName");// 用户名
                String balance = JsonUtils.getFieldValue(datas, "balance");// 用户余额
                String faceImg = JsonUtils.getFieldValue(datas, "faceImg");// 用户头像地址
                // These five values are saved for other screens to read; userId and invitationCode
                // are only shown, not stored.
                ConfigUtils.put("commissionPoints", commissionPoints);
                ConfigUtils.put("faceImg", faceImg);
                ConfigUtils.put("userType", userType);
                ConfigUtils.put("balance", balance);
                ConfigUtils.put("userName", userName);
                // Appending an empty string turns a null value into the text "null" instead of
                // failing.
                tv_perfect_userId.setText(userId + "");// 设置用户id
                tv_perfect_userName.setText(userName + "");// 设置用户名
                // Balance and points get fixed unit suffixes; for example, a balance of "15" shows
                // as 15夺宝币.
                tv_perfect_balance.setText(balance + "夺宝币");// 设置金额
                tv_perfect_commissionPoints.setText(commissionPoints + "积分");// 设置积分
                ImageLoader.getInstance().displayImage(faceImg, iv_perfect_hp, ImageLoaderOptions.pager_options);// 设置头像图片

                tv_perfect_promo_code.setText(invitationCode + "");// 设置邀请码
            } else {
                String errInfo = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(errInfo);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when returning from the picker, the crop screen and child screens;
        // while isUploading is true the profile reload is skipped until the upload handler clears
        // the flag on success.
        if (!isUploading) {// 判断是否是返回刷新
            httpPerfect();
        }
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_perfect_modification_hp:// 修改头像操作
                // 实现OnClickListener接口重写onClick实现点击事件
                View.OnClickListener itemsOnClick = new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_take_photo:
                                doHandlerPhoto(PIC_FROM_CAMERA);// 用户点击了从照相机获取
                                break;
                            case R.id.btn_pick_photo:
                                doHandlerPhoto(PIC_FROM＿LOCALPHOTO);// 用户点击了从图库中选择图片
                                break;
                            default:
                                break;
                        }
                        menuWindow.dismiss();
                    }
                };
                // A new popup is built on each tap and placed at the bottom centre, using the
                // avatar row as the anchor view.
                menuWindow = new ModificationHPPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.rl_perfect_modification_hp), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_perfect_modification_name:
                UIUtils.startActivity(ModificationNameActivity.class);
                break;
            case R.id.rl_perfect_modification_am:
                UIUtils.startActivity(AccountManageActivity.class);
                break;
            case R.id.rl_perfect_two_dimension_code:
                UIUtils.startActivity(HeadGeneralizeActivity.class);
                break;
            case R.id.rl_perfect_money:
                Intent intent = new Intent(getApplicationContext(), TopUpActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_perfect_commissionPoints:
                Intent toIntegralAcitivity = new Intent(getApplicationContext(), IntegralActivity.class);
                startActivity(toIntegralAcitivity);
                break;
            default:
                break;
        }
    }

    ModificationHPPopupWindow menuWindow; // 自定义弹出图标选择

    /**
     * 此方法用来处理照片操作流程
     */
    private void doHandlerPhoto(int type) {
        // Any exception while preparing the file or starting the picker is only logged, and no
        // picker opens.
        try {
            // 用来保存头像的文件夹（SD卡根目录下）
            File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "");
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }
            // 获取头像文件
            File picFile = new File(pictureFileDir, "upload.jpeg");
            if (!picFile.exists()) {// 如果文件不存在，则创建一个新文件
                picFile.createNewFile();
            }
            // photoUri must be set before the picker starts, because onActivityResult, the crop
            // step and the upload read it afterwards.
            photoUri = Uri.fromFile(picFile);
            // 从相册中获取
            if (type == PIC_FROM＿LOCALPHOTO) {// 从图册获取图片
                flag = true;
                // Gallery route: the picker crops and writes straight to photoUri, then returns
                // with PIC_FROM＿LOCALPHOTO, which uploads at once.
                Intent intent = getCropImageIntent();
                startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
            } else {
                flag = false;
                // 指定照相机拍照后所存放的路径
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Camera route: the full photo is written to photoUri and returns with
                // PIC_FROM_CAMERA, which starts the crop step before any upload.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }

    /**
     * Builds the gallery pick intent with the crop extras, so the chosen image is cropped and
     * saved to photoUri rather than returned unchanged.
     */
    public Intent getCropImageIntent() {
        /**
         * 下面是系统提供的调整大小功能
         */
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        setIntentParams(intent);
        return intent;
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImageUriByTakePhoto() {
        // Crops the camera photo in place: it reads photoUri, writes back to the same Uri through
        // setIntentParams and returns under PIC_FROM＿LOCALPHOTO. The full trace is camera result
        // 1, then crop, then result 0, then uploadHeadImage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        setIntentParams(intent);
        startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
    }

    /**
     * These are the shared crop settings: a 1:1 aspect ratio and a 200 by 200 output. With
     * return-data false, the cropped image comes back only through the EXTRA_OUTPUT file, not in
     * the result intent.
     */
    private void setIntentParams(Intent intent) {
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * 选择图库后返回的函数需要重写
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the switch, so isUploading and the shown
        // avatar stay unchanged.
        if (resultCode != RESULT_OK) {// 取消了选图或拍照
            return;
        }
        switch (requestCode) {
            case PIC_FROM＿LOCALPHOTO:
                LogUtils.i("photoUri----------"+photoUri);
                try {
                    if (photoUri != null) {// 已经裁剪过的图片，直接上传
                        // Set before the upload starts so that later onStart calls skip reloading
                        // the profile until the handler clears it on success.
                        isUploading = true;
                        uploadHeadImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PIC_FROM_CAMERA:
                try {
                    cropImageUriByTakePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 此方法将获取到的uri转化为bitmap对象显示
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the Uri cannot be opened; decodeStream may also yield null for data it
        // cannot decode, and the caller passes the result straight to setImageBitmap.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 上传头像图片
     */
    private void uploadHeadImage() {
        final String token = ConfigUtils.get("token");
        // The path is resolved on the calling thread, so the worker only needs a plain path
        // string.
        final String filePath = FileUtils.getRealFilePath(this, photoUri);
        LogUtils.i("" + photoUri);
        // If VerificationUtil does not accept the token, no thread starts and the user is asked to
        // log in.
        if (VerificationUtil.isToken(token)) {
            // The upload blocks on the network, so it runs on a separate thread; its reply string
            // is passed through the Handler so views are updated on the Handler's thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = new File(filePath);
                        String fromFile = UploadUtil.uploadFile(file, "http://api.example/fenledex_snatch/v1/user/uploadUserFace", token,
                                CacheUtils.get("phoneType"));
                        Message obtainMessage = handler.obtainMessage();
                        obtainMessage.obj = fromFile;
                        handler.sendMessage(obtainMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            showCodeErr("请登录后再试！");
        }
    }

    private boolean isUploading = false;
    /**
     * Created while the activity is built, so handleMessage runs on that thread and may touch
     * views; msg.obj must be the JSON reply string from uploadFile.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.i("-----" + msg.obj);
            String fromFile = (String) msg.obj;
            String errorNo = JsonUtils.getFieldValue(fromFile, "error_no");
            if (errorNo.equals("0")) {
                // 显示图片
                Bitmap newimg = decodeUriAsBitmap(photoUri);
                iv_perfect_hp.setImageBitmap(newimg);
                String myImg = JsonUtils.getFieldValue(JsonUtils.getFieldValue(fromFile, "data"), "imgUrl");
                ConfigUtils.put("faceImg", myImg);
                isUploading = false;
            } else if (errorNo.equals("10017")) {
                // Error 10017 is passed to VerificationUtil.isToken with this activity instead of
                // showing error_info.
                VerificationUtil.isToken(PerfectActivity.this);
            } else {
                String errInfo = JsonUtils.getFieldValue(fromFile, "error_info");
                showCodeErr(errInfo);
            }
        }
    };

}
