/*
 * Feeds the main screen's five tabs to a ViewPager and keeps every created tab alive. Instead of
 * attaching and detaching fragments, instantiateItem adds a tab once and afterwards only shows it
 * and hides the rest. getItem builds fragments lazily into the fragments array. instantiateItem
 * opens a transaction in a shared field and finishUpdate commits it, so the pager's
 * instantiate-then-finish order must hold.
 */
package com.fenledex.shdb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.fenledex.shdb.base.BaseFragment;
import com.fenledex.shdb.ui.fragment.fragment.GoodsFragment;
import com.fenledex.shdb.ui.fragment.fragment.HomePageFragment;
import com.fenledex.shdb.ui.fragment.fragment.ListFragment;
import com.fenledex.shdb.ui.fragment.fragment.LuckyFragment;
import com.fenledex.shdb.ui.fragment.fragment.MineFragment;

/**
 * 主页五个标签页的适配器: 0 首页, 1 商品, 2 幸运, 3 清单, 4 我的。
 * 每次只显示一个标签页, 其余的隐藏; 创建过的标签页会缓存下来。
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The index is the tab position; each entry stays null until that tab is first requested.
	 */
	private BaseFragment[] fragments = new BaseFragment[5];
	private FragmentManager fm;
	private FragmentTransaction transaction;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments[position] == null) {
			switch (position) {
			case 0:
				fragments[position] = new HomePageFragment();
				break;
			case 1:
				fragments[position] = new GoodsFragment();
				break;
			case 2:
				fragments[position] = new LuckyFragment();
				break;
			case 3:
				fragments[position] = new ListFragment();
				break;
			default:
				fragments[position] = new MineFragment();
				break;
			}
		}
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * 把该位置的标签页放进容器并显示, 隐藏其余的; 由 finishUpdate 提交
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		transaction = fm.beginTransaction();
		if (!fragment.isAdded()) {
			transaction.add(container.getId(), fragment);
		}
		for (BaseFragment other : fragments) {
			if (other != null && other != fragment && other.isAdded()) {
				transaction.hide(other);
			}
		}
		transaction.show(fragment);
		return fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// commitAllowingStateLoss lets the switch go through even after state has been saved.
			// executePendingTransactions applies it at once, so the tab is shown before this
			// returns.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fm.executePendingTransactions();
		}
	}
}
