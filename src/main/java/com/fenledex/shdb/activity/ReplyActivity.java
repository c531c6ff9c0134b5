/*
 * Shows one comment, passed in as the serialized sunDetailsData extra, followed by its paged
 * replies, and lets the user post a new reply. onCreate requests page 1. replyListCallBack parses
 * each page, replaces or appends the adapter data depending on pageNo, then advances pageNo, so
 * the field always holds the next page to fetch. Pull-down restarts at page 1, and pull-up fetches
 * the next page only while the server's hasNext is "true". Posting goes through send and
 * commentCallBack, which on success clears the input, raises the local reply count and reloads
 * page 1.
 */
package com.fenledex.shdb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.bean.ReplyData;
import com.fenledex.shdb.bean.SunDetailsData;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.global.ImageLoaderOptions;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.ui.view.AroundCircleView;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.CustomRefreshStyle;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.LogUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描    述: 回复activity
 */
public class ReplyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{

    private TextView title_middle;
    private View back;
    private String uid;
    /**
     * Raw hasNext string from the last list response; it is null until the first page arrives,
     * which the "true".equals check in onRefresh tolerates.
     */
    private String hasNext;
    private PullToRefreshScrollView sc_reply;
    private Button btn_send;
    /**
     * Next page to request: it starts at 1, is set back to 1 on pull-down or after posting, and
     * replyListCallBack increments it after each successful page, e.g. 1 becomes 2 after the first
     * load.
     */
    private int pageNo = 1;
    /**
     * Request parameters shared by the list request and the post request; each caller clears the
     * map first so keys such as token or pageSize from the other request are not carried over.
     */
    private Map<Object, Object> replyMap = new HashMap<>();
    private CustomListviewInScrollView lv_reply;
    private ReplyAdapter replyAdapter;
    /**
     * Seeded from the intent's reCount and raised by one after each successful post, so the header
     * count updates without a new fetch.
     */
    private int reCount; //回复总数
    private EditText et_suggest_content;
    private SunDetailsData sunDetailsData;
    List<ReplyData> replyList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = ConfigUtils.get("uid");
        // The sunDetailsData extra is required, because reCount, uid and every header field are
        // read from it directly.
        sunDetailsData = (SunDetailsData) getIntent().getSerializableExtra("sunDetailsData");
        reCount = sunDetailsData.reCount;
        // The parameter shadows the field, but the callback reads the field, which is still 1 at
        // this point.
        httpReply(pageNo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply;
    }

    @Override
    protected void initView() {
        title_middle = (TextView) findViewById(R.id.title_middle);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title_middle.setText("回复评论");
        sc_reply = (PullToRefreshScrollView) findViewById(R.id.sc_single);
        et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        lv_reply = (CustomListviewInScrollView) findViewById(R.id.lv_single);
        new CustomRefreshStyle(sc_reply);
        CustomRefreshStyle.refreshScrollView();
        replyAdapter = new ReplyAdapter();
        lv_reply.setAdapter(replyAdapter);


    }

    @Override
    protected void initData() {
        back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        sc_reply.setOnRefreshListener(this);
    }

    //回复列表
    private void httpReply(int pageNo) {
        replyMap.clear();
        // shareId comes from the stored uid and reCommentId from the comment's uid; the stored uid
        // must parse as an int, or Integer.parseInt throws NumberFormatException.
        replyMap.put("shareId", Integer.parseInt(uid));
        replyMap.put("reCommentId", sunDetailsData.uid);
        replyMap.put("pageNo", pageNo);
        replyMap.put("pageSize", 10);
        replyMap.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.example/fenledex_snatch/v1/shareShow/shareCommentList", replyMap, replyListCallBack);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A shown footer means pull-up: the request uses pageNo, which the previous callback
        // already advanced, and nothing is requested unless hasNext is "true".
        if (sc_reply.isFooterShown()) {// pullUpToRefresh
            if ("true".equals(hasNext)) {
                httpReply(pageNo);
            }
        } else if (sc_reply.isHeaderShown()) { // pullDown
            // Restarting at page 1 makes the callback replace the list rather than append to it.
            pageNo = 1;
            httpReply(pageNo);
        }
        // This runs right after the request is issued, not when the response arrives, so the
        // refresh indicator closes at once.
        sc_reply.onRefreshComplete();
    }

    //回复完成后的请求
    private RequestListener commentCallBack = new RequestListener() {

        @Override
        public void onResponse(String response) {
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            LogUtils.i(response);
            // On success the list is reloaded from page 1, so the callback replaces the adapter
            // contents instead of appending.
            if (error_no.equals("0")) {
                SVProgressHUD.showSuccessWithStatus(ReplyActivity.this, "评论成功！");
                pageNo = 1;
                httpReply(pageNo);
                et_suggest_content.setText("");
                // The header count is raised locally and the adapter is refreshed, so position 0
                // shows the new total before the list response returns.
                reCount +=1;
                replyAdapter.notifyDataSetChanged();
            } else {
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {

        }
    };

    //获取回复评论列表
    private RequestListener replyListCallBack = new RequestListener() {

        @Override
        public void onResponse(String response) {
            String error_no = JsonUtils.getFieldValue(response, "error_no");
            LogUtils.i(response);
            if (error_no.equals("0")) {
                String data = JsonUtils.getFieldValue(response, "data");
                hasNext = JsonUtils.getFieldValue(data, "hasNext");
                String result = JsonUtils.getFieldValue(data, "result");
                replyList = (List<ReplyData>) JsonUtils.parseJsonToList(result, new TypeToken<List<ReplyData>>() {
                }.getType());
                // pageNo here is the page just received: 1 clears mDatas and replaces it, while
                // any higher page appends, e.g. a pull-up with pageNo 2 puts the next ten items
                // after the first ten.
                if (pageNo == 1) {
                    replyAdapter.setReload(replyList , true);
                } else {
                    replyAdapter.setReload(replyList , false);
                }
                // pageNo advances only on success, so a failed request leaves the same page to be
                // requested again.
                pageNo += 1;
            } else if (error_no.equals("10017")) {
                // Error code 10017 is handed to VerificationUtil.isToken with the activity instead
                // of being shown as a message.
                VerificationUtil.isToken(ReplyActivity.this);
            } else {
                String error_info = JsonUtils.getFieldValue(response, "error_info");
                showCodeErr(error_info);
            }
        }

        @Override
        public void onError(Request request, Exception e) {

        }
    };

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_send:
                // The text is trimmed so input made only of spaces counts as empty and is rejected
                // below.
                String commentText = et_suggest_content.getText().toString().trim();
                if (TextUtils.isEmpty(commentText)) {
                    showCodeErr("评论不能为空！");
                } else {
                    send(commentText);
                    // The keyboard is hidden even when send stops at its token check and posts
                    // nothing.
                    HideKeyboard(btn_send);
                }
                break;
        }
    }

    private void send(String commentText) {
        String token = ConfigUtils.get("token");
        // Posting needs a token that VerificationUtil.isToken accepts; otherwise a login prompt is
        // shown and no request is made.
        if (VerificationUtil.isToken(token)) {
            replyMap.clear();
            replyMap.put("shareId", Integer.parseInt(uid));
            replyMap.put("reCommentId", sunDetailsData.uid);
            replyMap.put("token", token);
            replyMap.put("commentText", commentText);
            replyMap.put("phoneType", CacheUtils.get("phoneType"));
            HttpHelper.postString("http://api.example/fenledex_snatch/v1/user/postComment", replyMap, commentCallBack);
        } else {
            showCodeErr("请登录后再试");
        }
    }


    /**
     * 回复列表适配器，第一项为原评论
     */
    private class ReplyAdapter extends BaseAdapter {

        protected List<ReplyData> mDatas = new ArrayList<ReplyData>();

        public void setReload(List<ReplyData> data, boolean isClear) {
            if (isClear) {//清除
                mDatas.clear();
            }
            mDatas.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the original-comment header (type 0) and every other row is a reply
            // (type 1). getViewTypeCount of 2 lets the list recycle each layout only for rows of
            // its own type.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // One extra row is counted for the header, so an empty reply list still shows the
            // comment; with 10 replies the count is 11.
            return mDatas == null ? 1 : mDatas.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch inflates its layout only when no recycled view is supplied; the holder
            // constructor stores itself as the view's tag, which the getTag cast right after
            // relies on.
            switch (replyAdapter.getItemViewType(position)) {
                case 0:

                    if (convertView == null) {
                        convertView = View.inflate(ReplyActivity.this, R.layout.item_reply_title, null);
                        new ViewDetails(convertView);
                    }
                    ViewDetails vd = (ViewDetails) convertView.getTag();
                    vd.tv_details_time.setText(sunDetailsData.createDate);
                    vd.tv_details_name.setText(sunDetailsData.userName);
                    vd.tv_details_content.setText(sunDetailsData.content);
                    vd.tv_details_number.setText("回复："+reCount);
                    ImageLoader.getInstance().displayImage(sunDetailsData.userFace, vd.mine_head_portrait, ImageLoaderOptions.options);
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = View.inflate(ReplyActivity.this, R.layout.item_reply_content, null);
                        new ViewReply(convertView);
                    }
                    ViewReply vr = (ViewReply) convertView.getTag();

                    // Reply rows are shifted by one because of the header, so position 3 shows
                    // mDatas index 2.
                    ReplyData replyData = mDatas.get(position-1);

                    vr.tv_reply_name.setText(replyData.userName+ " 回复:");
                    vr.tv_reply_time.setText(replyData.createDate+" ");
                    vr.tv_reply_content.setText(replyData.content + "");
                    break;
            }
            return convertView;
        }

        class ViewDetails {
            private TextView tv_details_name, tv_details_time, tv_details_content, tv_details_number;
            private RelativeLayout rl_next;
            private AroundCircleView mine_head_portrait;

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

        class ViewReply {
            private TextView tv_reply_name, tv_reply_time, tv_reply_content;

            public ViewReply(View convertView) {
                tv_reply_name = (TextView) convertView.findViewById(R.id.tv_reply_name);
                tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
                tv_reply_time = (TextView) convertView.findViewById(R.id.tv_reply_time);
                convertView.setTag(this);
            }
        }


    }

}
