/*
 * Search screen with a text box and clear icon, a search button that opens SearchResultActivity
 * with the typed keyword, and a grid of hot keywords that open the same screen when tapped.
 * onCreate fetches the hot keywords. On success the comma-separated string is cached under
 * "HotKeyword" and split into list; on a network error the cached string is used instead. The
 * grid's adapter wraps the same list object, so appending to list and calling notifyDataSetChanged
 * is what updates the grid. Both ways out of the screen finish it before starting the results
 * screen.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.cache.CacheUtils;
import com.fenledex.shdb.http.HttpHelper;
import com.fenledex.shdb.http.RequestListener;
import com.fenledex.shdb.util.JsonUtils;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.VerificationUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描    述: 搜索界面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText et_search;
    private ImageView iv_back;
    private TextView tvchild;
    private ImageView iv_delete;
    private TextView tv_search;
    private CommonAdapter<String> adapter;
    private GridView lt_addtext;
    /**
     * Backing list shared with the adapter; this class only appends to it and never clears it.
     */
    private List<String> list = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        lt_addtext = (GridView) findViewById(R.id.lt_addtext);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_search.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        etListen();
        // Each grid cell is item_text, with tv_rm showing the keyword string.
        adapter = new CommonAdapter<String>(this, list, R.layout.item_text) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                TextView tv_rm = (TextView) helper.getView(R.id.tv_rm);
                tv_rm.setText(item);

            }
        };
        lt_addtext.setAdapter(adapter);
        lt_addtext.setOnItemClickListener(this);
    }

    // 监听输入框内容变化
    private void etListen() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the box holds text.
                if (TextUtils.isEmpty(et_search.getText())) {
                    iv_delete.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Back is hidden before each change and shown again in afterTextChanged, so it
                // ends up visible after every edit, while the search button stays visible
                // throughout.
                tv_search.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                iv_back.setVisibility(View.VISIBLE);
                tv_search.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Setting empty text fires the watcher, which then hides the clear icon.
                et_search.setText("");
                break;
            case R.id.tv_search:
                // finish runs before the new activity starts, and the keyword is passed even when
                // it is empty, since no check is made here.
                finish();
                Intent intent = new Intent(this, SearchResultActivity.class);
                String s = et_search.getText() + "";
                intent.putExtra("keyword",s);
                // 跳转Activity
                UIUtils.startActivity(intent);

                break;
        }
    }

    private void getHttp() {
        final Map<Object, Object> map = new HashMap<>();
        map.put("phoneType", CacheUtils.get("phoneType"));
        HttpHelper.postString("http://api.example/fenledex_snatch/v1/product/getHotKeyword", map, new RequestListener() {
            @Override
            public void onResponse(String response) {
                String err_no = JsonUtils.getFieldValue(response, "error_no");
                if (err_no.equals("0")) {
                    String data = JsonUtils.getFieldValue(response, "data");
                    // The raw string is cached before it is split, so onError can rebuild the same
                    // grid without a network.
                    CacheUtils.put("HotKeyword", data);

                    // Splitting on commas gives one cell per keyword, e.g. "a,b" gives two cells;
                    // an empty data string still yields one empty cell, because split returns a
                    // single empty element.
                    String[] result = data.split(",");
                    for (int i = 0; i < result.length; i++) {
                        list.add(result[i]);
                    }
                    adapter.notifyDataSetChanged();

                } else if (err_no.equals("10017")) {
                    VerificationUtil.isToken(SearchActivity.this);
                }

            }

            @Override
            public void onError(Request request, Exception e) {
                // Falls back to the last cached keyword string; the isEmpty check skips this when
                // nothing has been cached yet.
                String data1 = CacheUtils.getNull("HotKeyword");
                if (!TextUtils.isEmpty(data1)) {
                    String[] result = data1.split(",");
                    for (int i = 0; i < result.length; i++) {
                        list.add(result[i]);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHttp();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a keyword works like the search button: this screen finishes and
        // SearchResultActivity opens with the tapped item's text as keyword.
        finish();
        String s = adapter.getItem(position);
        Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
        // 利用Bundle传参
        intent.putExtra("keyword", s);
        // 跳转Activity
        UIUtils.startActivity(intent);
    }
}
