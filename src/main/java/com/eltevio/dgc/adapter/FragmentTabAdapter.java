/*
 * Feeds a ViewPager from a replaceable list of fragments. getItemPosition always answers
 * POSITION_NONE, so each notifyDataSetChanged makes the pager drop and re-create every page. That
 * lets setFragments swap the whole set: it removes the old fragments from the manager first and
 * only then publishes the new list.
 */
package com.eltevio.dgc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ixmerel.tools.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private List<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<Fragment>();
		fragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// No existing page keeps its place, so no stale fragment outlives a swap.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * 这一版 support 库没有子管理器：外层页面的事务正在执行时（首页装进主界面），
	 * 这里提交的事务由外层那一轮接着执行，不能再进 executePendingTransactions。
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			Logger.debug("run by the outer transaction: " + e.getMessage());
		}
	}

	/**
	 * The old fragments are removed and the removal is executed at once, because the pager tags
	 * fragments by item id (the position by default) and would otherwise find an old fragment
	 * under a new page's tag. Any failure here is only logged.
	 */
	public void setFragments(List<Fragment> fragments) {
		if(this.fragments != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (Fragment f:this.fragments) {
				ft.remove(f);
			}
			this.fragments.clear();
			try {
				ft.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			} catch (Exception e) {
				Logger.error(e.getMessage(), e);
			}
		}
		
		// The new entries are copied into the adapter's own list. A null argument throws here.
		this.fragments.addAll(fragments);
		notifyDataSetChanged();
	}

}
