/*
 * Shows the signed-in user's treasure chest records as a grid of chest items under a header image.
 * Each time the screen resumes, it shows a loading HUD and, if the stored token passes the check,
 * sends the token and phone type to the chest endpoint. The listener parses the reply into IRData
 * items and reloads the adapter, or handles not-logged-in and other error codes. Tapping an item
 * opens a popup activity with that item, the explanation text and the user's points. initData
 * attaches listeners to views looked up in initView, so initView must run first.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.leonids.ParticleSystem;
import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.IRData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.ui.view.IndianaPopupWindow;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName:IndianaRecordActivity<br/>
 * Function: 我的夺宝箱详情(夺宝记录)<br/>
 */
public class IndianaRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView title_middle;    //标题的中间控件
    private ImageView iv_content;    //内容的主图

    private View back;
    private View title_right;
    private GridView gridView_ir;    //条目列表

    /**
     * Reused request parameters; cleared before each request so only the current token and phone
     * type are sent.
     */
    private Map<Object,Object> irMap=new HashMap<>();
    /**
     * Reassigned on each successful reply; onItemClick indexes this list by grid position, so it
     * must be the same list handed to the adapter.
     */
    private List<IRData> irDatailsList=new ArrayList<>();
    private CommonAdapter<IRData> irAdapter;

    private Intent intent;    //弹窗界面意图
    /**
     * Null until the first successful reply, but items only appear after such a reply, so clicks
     * always carry the value from the latest response.
     */
    private String userPoints;  //用户竞猜的猜币

    private IRData irData;
    /**
     * Holds only the layout of the most recently bound row and stays null until a row is bound,
     * hence the null check in onStop.
     */
    private RelativeLayout rl_content;      //条目的内容布局
    private String thatChestExplain;    //活动的说明
    private FrameLayout fl_content;
    /**
     * One instance shared by every row: it moves the view from y 0.01 to y 20 pixels with x fixed
     * at 0.1.
     */
    private android.view.animation.Animation translateAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indiana_record;
    }

    @Override
    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        iv_content = (ImageView) findViewById(R.id.iv_content);
        gridView_ir = (GridView) findViewById(R.id.gridView_ir);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);

        back = findViewById(R.id.back);
        title_right = findViewById(R.id.title_right); //点击获取开奖的规则

        title_middle.setText("我的夺宝箱");

        //粒子集合对象
        new ParticleSystem(this, 80, R.drawable.star_pink, 10000)
                .setSpeedModuleAndAngleRange(0f, 0.1f, 0, 0)
                .setRotationSpeed(144)
                .setAcceleration(1.7e-05f, 90)
                .emit(findViewById(R.id.emiter_top_left), 8);

        new ParticleSystem(this, 80, R.drawable.star_pink, 10000)
                .setSpeedModuleAndAngleRange(0f, 0.1f, 0, 0)
                .setRotationSpeed(144)
                .setAcceleration(1.7e-05f, 90)
                .emit(findViewById(R.id.emiter_top_left), 8);

        //条目内容的上下微微移动的动画
        translateAnimation=new TranslateAnimation(0.1f,0.1f,0.01f,20);

        // Built once and reused; every click overwrites the same three extras before launching.
        intent=new Intent(this,IndianaPopupWindow.class);
    }

    /**
     * httpIR:(网络请求,获取资料). <br/>
     * <br/>
     */
    private void httpIR(){

        String token=ConfigUtils.get("token");

        // Only a token that passes this check triggers a request; otherwise the user sees an error
        // message instead of data.
        boolean istoken= VerificationUtil.isToken(token);

        if (istoken){
            irMap.clear();
            irMap.put("token",token);
            irMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("https://api.example/fenledex_snatch/v1/user/getTheChest", irMap, irCallBack);
        }else {
            showCodeErr("请登录后再试");
        }
    }

    @Override
    protected void initData() {
        back.setOnClickListener(this);
        title_right.setOnClickListener(this);

        setIrAdapter();
    }

    //夺宝箱记录的适配器
    public void setIrAdapter(){
        // Bound to the list, which is empty at first, so no rows or animations exist until the
        // first reply arrives.
        irAdapter=new CommonAdapter<IRData>(this,irDatailsList,R.layout.item_ir_list) {

            private ImageView iv_ir;    //条目的内容布局的ImageView

            @Override
            public void convert(ViewHolder helper, IRData item, int position) {
                iv_ir = (ImageView) helper.getView(R.id.iv_ir);

                rl_content = (RelativeLayout) helper.getView(R.id.rl_content);

                TextView tv_frequency=(TextView) helper.getView(R.id.tv_frequency); //活动的期数
                //判断活动期数
                if(item.frequency>0){
                    tv_frequency.setText(item.frequency+"");
                }else{
                    tv_frequency.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(item.chestImg, iv_ir,ImageLoaderOptions.pager_options); //条目的内容布局的ImageView的图

                //上下微微的移动
                translateAnimation.setRepeatMode(8);//设置动画的重复模式
                translateAnimation.setDuration(2000);//设置动画持续时间
                translateAnimation.setRepeatCount(500000);//设置重复次数
                // This later call replaces the earlier repeat mode; REVERSE plays 2000 ms down and
                // then 2000 ms back up on each repeat.
                translateAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
                // Every bound row starts the same shared animation instance, so all rows move
                // together.
                rl_content.startAnimation(translateAnimation);//开始动画
            }
        };

        gridView_ir.setAdapter(irAdapter);
        irAdapter.notifyDataSetChanged();
        gridView_ir.setOnItemClickListener(this);

        // Dismisses any HUD already showing when the adapter is set up.
        SVProgressHUD.dismiss(this);  //网络加载情况
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);

        switch (v.getId()){
            case R.id.back:    //点击返回 结束
                finish();
                break;
            case R.id.title_right:
                UIUtils.startActivity(LotteryActivity.class);
                break;
        }
    }

    //条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        irData=irDatailsList.get(position);

        intent.putExtra("irData",irData);
        intent.putExtra("thatChestExplain",thatChestExplain);
        intent.putExtra("userPoints",userPoints); //猜币数
        startActivityForResult(intent,-1);   //只跳转界面，不接收返回数据
    }

    //网络请求,获取信息
    private RequestListener irCallBack=new RequestListener() {

        @Override
        public void onResponse(String result) {
            LogUtils.i(result);

            // The code is compared as a string, so a missing field matches none of the branches
            // below and falls into the generic error path.
            String error_no= JsonUtils.getFieldValue(result,"error_no"); //错误码是string,用的时候再转换
            // Dismissed before branching so the HUD is hidden for success, not-logged-in and error
            // replies alike.
            SVProgressHUD.dismiss(IndianaRecordActivity.this);  //网络加载情况

            if("0".equals(error_no)){

                String data=JsonUtils.getFieldValue(result,"data");
                String chestJSONList=JsonUtils.getFieldValue(data,"chestJSONList");
                userPoints=JsonUtils.getFieldValue(data,"userPoints");
                String ThatChestImg=JsonUtils.getFieldValue(data,"ThatChestImg");
                thatChestExplain=JsonUtils.getFieldValue(data,"thatChestExplain");

                //设置活动的图
                ImageLoader.getInstance().displayImage(ThatChestImg,iv_content, ImageLoaderOptions.pager_options);

                // Replaces the list reference rather than filling it, which is why it is passed to
                // reloadListView.
                irDatailsList=(List<IRData>) JsonUtils.parseJsonToList(chestJSONList,new TypeToken<List<IRData>>() {}.getType());

                irAdapter.reloadListView(irDatailsList,true);

            }else  if("10017".equals(error_no)) { //未登录
                        // Code 10017 is handed to the activity overload of the token check instead
                        // of showing error_info.
                        VerificationUtil.isToken(IndianaRecordActivity.this);
            }else {

                String error_info= JsonUtils.getFieldValue(result,"error_info");
                showCodeErr(error_info);  //显示错误码的信息
            }
        }

        @Override
        public void onError(Request request, Exception e) { //网络请求失败
            // Only hides the HUD; the grid keeps whatever data it showed before.
            SVProgressHUD.dismiss(IndianaRecordActivity.this);  //网络加载情况
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //自定义圆形进度条，没有登录时由httpIR的提示替换
        SVProgressHUD.showWithStatus(this, "加载中...");

       // Runs on every resume, so returning from the popup fetches the records again.
       httpIR();  //网络请求
    }

    @Override
    protected void onStop() {
        super.onStop();
        //列表为空时没有条目布局
        if (rl_content != null) {
            // Clears the animation of the last bound row only.
            rl_content.clearAnimation(); //结束动画
        }
    }
}
