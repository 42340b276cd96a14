/*
 * ViewPager adapter that shows each fragment from the given list as one page.
 */
package com.dranefen.doctor.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranefen.doctor.android.BaseFragment;

import java.util.List;

/**
 * 一页一个 Fragment 的 ViewPager 适配器
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> mFragments;

	public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions index straight into the list. The list is held by reference, so its order and
		// size decide the pages and the page count.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
