/*
 * Maps each pager position straight to the fragment at the same index of a caller-supplied list,
 * and reports the list's current size as the page count.
 */
package com.lormelia.motiereader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager adapter whose pages are the given fragments, in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference, not copied, so the caller's later changes to the list show up here; a
	 * null list makes getCount and getItem throw.
	 */
	private ArrayList<Fragment> fragments;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
