/*
 * Base for fragments whose content lives in a ContentPage that switches between loading and result
 * views. loadView builds that page once, wires its reload button and starts requestData.
 * Subclasses parse the reply in initData, and successView supplies the view shown once data
 * arrives.
 */
package com.fenledex.shdb.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ui.view.ContentPage;
import com.fenledex.shdb.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以携带动态页面的BaseFragment
 */
public abstract class BasePageFragment extends BaseFragment {

    protected ContentPage mContentPage;
    /**
     * Request parameters shared by every requestData call of a subclass; nothing here clears them.
     */
    protected Map<String, String> mParams = new HashMap<>();
    private Button btn_reload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View loadView() {
        // The page is built once and then kept, so later view creations reuse it. A reused page
        // must first leave its old parent before it can be returned again.
        if (mContentPage == null) {
            mContentPage = new ContentPage(getActivity()) {

                @Override
                protected View createSuccessView() {
                    return BasePageFragment.this.successView();
                }

                @Override
                protected Object processData(String result) {
                    return BasePageFragment.this.initData(result);
                }
            };
        } else {
            ViewUtils.removeSelfFromParent(mContentPage);
        }
        // Looked up inside the page, so this must run after the page exists.
        btn_reload = (Button) mContentPage.findViewById(R.id.btn_reload);
        reLoading();
        requestData();
        return mContentPage;
    }

    /**
     * 重新加载
     */
    private void reLoading() {
        // The listener sets the loading state before calling showPage, so the loading view is
        // shown while requestData runs again.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到加载中状态
                mContentPage.mState = ContentPage.STATE_LOADING;
                mContentPage.showPage();
                requestData();
            }
        });
    }

    @Override
    protected abstract void initView();

    @Override
    protected void processClick(View v) {

    }

    /**
     * 将 json进行解析
     *
     * @param result json数据
     * @return
     */
    protected abstract Object initData(String result);

    /**
     * 获取请求数据
     */
    protected abstract void requestData();

    /**
     * 获取布局id
     *
     * @return
     */
    @Override
    protected abstract int getLayoutId();

    protected View successView() {
        // A zero layout id falls back to the default page layout, as ListViewFragment's
        // getLayoutId does.
        return getLayoutId() != 0 ? View.inflate(getActivity(), getLayoutId(), null)
                : View.inflate(getActivity(), R.layout.page_default, null);
    }

}
