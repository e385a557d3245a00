/*
 * Feeds a ViewPager from a list of ready-made views. instantiateItem attaches the view at a
 * position to the container and returns that view as the page key, isViewFromObject matches keys
 * by identity, and destroyItem detaches the view again, so the same View objects are reused
 * instead of rebuilt.
 */
package com.lormelia.motiereader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter whose pages are the given views, in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works here because the key instantiateItem returns is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
