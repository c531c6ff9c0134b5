/*
 * Shows a fixed three-entry feature list built from drawables and string resources, and opens the
 * matching screen when a row is tapped. initView sets the title and restyles the scroll view
 * shared through CommonActivity. initData fills the list and its adapter, and onItemClick chooses
 * the target screen by row position. Because of this, the order of the entries added in initData
 * must match the cases in the switch.
 */
package com.fenledex.shdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.adapter.CommonAdapter;
import com.fenledex.shdb.adapter.ViewHolder;
import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.bean.NewestData;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.global.CustomListviewInScrollView;
import com.fenledex.shdb.util.CustomRefreshStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新界面
 */
public class NewestActivity extends BaseFragment implements AdapterView.OnItemClickListener {
    private CommonActivity.TitleBar titleBar;
    private CustomListviewInScrollView newestListview;
    private TextView titleMiddle;
    /**
     * Filled only in initData; each entry's index is the position that onItemClick switches on.
     */
    private List<NewestData> newestList = new ArrayList<NewestData>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newest;
    }

    @Override
    protected void initView() {
        titleBar = mActivity.getTitleBar();
        titleMiddle = titleBar.titleMiddle;
        titleMiddle.setText(mActivity.getResources().getString(R.string.text_newest));
        newestListview = (CustomListviewInScrollView) findViewById(R.id.roc_listView);
        // The new CustomRefreshStyle instance is not kept; it is built only for its effect on the
        // shared scroll view before the static call below.
        new CustomRefreshStyle(CommonActivity.pull_refresh_scrollview);
        CustomRefreshStyle.refreshNullScrollView();
        // This changes the background of the scroll view shared through CommonActivity, not a view
        // owned by this fragment.
        CommonActivity.pull_refresh_scrollview.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    @Override
    protected void initData() {
        super.initData();
        // Index 0 opens GroupHallActivity, index 1 IntegralActivity, and index 2
        // IndianaRecordActivity.
        newestList.add(new NewestData(R.drawable.news_partner, mActivity.getResources().getString(R.string.group_a_dolphin), mActivity.getResources().getString(R.string.group_a_dolphin_contetnt)));
        newestList.add(new NewestData(R.drawable.news_calendar, mActivity.getResources().getString(R.string.news_calendar_title), mActivity.getResources().getString(R.string.news_calendar_content)));
        newestList.add(new NewestData(R.drawable.news_treasurebox, mActivity.getResources().getString(R.string.news_treasurebox_title), mActivity.getResources().getString(R.string.news_treasurebox_content)));
        newestListview.setAdapter(new CommonAdapter<NewestData>(mActivity, newestList,
                R.layout.item_newest_list) {
            @Override
            public void convert(ViewHolder helper, NewestData item, int position) {
                ImageView iv_newest_partenr = (ImageView) helper.getView(R.id.iv_newest_partenr);
                TextView tv_title_newest = (TextView) helper.getView(R.id.tv_title_newest);
                TextView tv_content_newest = (TextView) helper.getView(R.id.tv_content_newest);
                // item.icon_image is a drawable resource id, resolved against this fragment's
                // resources; View.setBackground needs API level 16 or higher.
                iv_newest_partenr.setBackground(NewestActivity.this.getResources().getDrawable(item.icon_image));
                tv_title_newest.setText(item.titleNewsest);
                tv_content_newest.setText(item.contentNewsest);
            }
        });
        newestListview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                mActivity.startActivity(new Intent(mActivity, GroupHallActivity.class));
                break;
            case 1:
                mActivity.startActivity(new Intent(mActivity, IntegralActivity.class));
                // Only this entry also finishes the host activity after launching its screen, so
                // Back from IntegralActivity does not return here.
                getActivity().finish();
                break;
            case 2:
                // This one is started through the fragment's own startActivity, while the other
                // two go through mActivity.
                startActivity(new Intent(mActivity, IndianaRecordActivity.class));
                break;
        }
    }
}
