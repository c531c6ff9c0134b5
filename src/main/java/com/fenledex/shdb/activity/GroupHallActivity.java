/*
 * Hosts the two group-buy tabs in a ViewPager: the group hall list and the make-a-group page, with
 * a search box above them. A red underline half the screen wide follows the pager as it scrolls,
 * and the two tab labels change colour when a page settles. The tab labels, back, delete and
 * my-groups buttons all go through processClick. initView has to build the fragments list before
 * initData attaches the adapter that reads from it.
 */
package com.fenledex.shdb.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.fenledex.shdb.R;
import com.fenledex.shdb.base.BaseActivity;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupHallActivity extends BaseActivity {

    private ImageView iv_delete, id_imageshoping;
    private RelativeLayout back;
    private TextView tv_group_home, tv_group_makego, tv_search, title_middle;
    private EditText et_search;
    private ViewPager vp_eu_content;
    /**
     * This is half the screen width in pixels, because the indicator spans one of the two tabs.
     */
    private int line_width;
    private View line;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_snatch;
    }

    @Override
    protected void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        title_middle = (TextView) findViewById(R.id.title_middle);
        tv_group_home = (TextView) findViewById(R.id.tv_group_home);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_group_makego = (TextView) findViewById(R.id.tv_group_makego);
        et_search = (EditText) findViewById(R.id.et_search);
        id_imageshoping = (ImageView) findViewById(R.id.id_imageshoping);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        id_imageshoping.setVisibility(View.VISIBLE);
        vp_eu_content = (ViewPager) findViewById(R.id.vp_eu_content);

        back.setVisibility(View.VISIBLE);
        title_middle.setText("组团夺宝");
        id_imageshoping.setBackgroundResource(R.drawable.treasure_mygroup);
        //计算划线宽度
        line_width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        line = findViewById(R.id.line);
        line.getLayoutParams().width = line_width;
        line.requestLayout();
        ViewUtils.setOnClickListeners(this, back, tv_search, tv_group_home, tv_group_makego, iv_delete, id_imageshoping);
        // The order here sets the page index. Index 0 is the hall and index 1 is make-a-group,
        // matching changeState and the setCurrentItem calls in processClick.
        fragments.add(new GrooupHallFragment());
        fragments.add(new MakeGroupFragment());

    }

    @Override
    protected void initData() {
        // The text watcher is attached before the pager is set up. Its only job is to show or hide
        // the clear icon.
        etListen();

        initPager();
    }

    /**
     * 搜索末尾的图标是否显示
     */
    private void etListen() {
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is visible only while the box holds text. Clearing it through iv_delete
                // fires this watcher again, which hides the icon.
                if (TextUtils.isEmpty(et_search.getText())) {
                    iv_delete.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initPager() {
        // getItem returns the same instances kept in fragments rather than creating new ones, so
        // the page count is always the size of that list.
        vp_eu_content.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        vp_eu_content.setOnPageChangeListener(pagerlistener);
    }

    private ViewPager.OnPageChangeListener pagerlistener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            changeState(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset is halved because the indicator travels one tab width while the page
            // travels the full screen width. For example, on a 1080 px screen, line_width is 540,
            // and swiping halfway off page 0 (540 px) moves the line to 270. Integer division
            // drops any odd pixel.
            float tagerX = line_width * position + positionOffsetPixels / 2;
            // A zero duration makes the line jump straight to the new position on every scroll
            // callback instead of animating behind the finger.
            ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void changeState(int position) {
        // Only positions 0 and 1 recolour the labels. The selected tab turns red and the other
        // turns black.
        if (position == 0) {
            tv_group_home.setTextColor(getResources().getColor(R.color.red));
            tv_group_makego.setTextColor(getResources().getColor(R.color.black));
        } else if (position == 1) {
            tv_group_home.setTextColor(getResources().getColor(R.color.black));
            tv_group_makego.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void processClick(View v) {
        super.processClick(v);
        switch (v.getId()) {
            //返回
            case R.id.back:
                finish();
                break;
            //删除搜索框的内容
            case R.id.iv_delete:
                et_search.setText("");
                break;
            //切换组团大厅
            case R.id.tv_group_home:
                // Changing the page through the pager also fires onPageSelected, which then
                // updates the label colours.
                vp_eu_content.setCurrentItem(0);
                break;
            //切换我要组团
            case R.id.tv_group_makego:
                vp_eu_content.setCurrentItem(1);
                break;
            case R.id.id_imageshoping:      //跳转到我的组团
                UIUtils.startActivity(MyGroupActivity.class);
                break;
            default:
                break;
        }
    }
}
