/*
 * Supplies ViewPager pages, one per SimpleTextView in the data list, each showing that item's
 * string list inside a mt_reader_viewpager page. destroyItem pushes removed pages onto papers and
 * instantiateItem takes them back, so a page is inflated only when that pool is empty. Each page's
 * three tap areas forward clicks to the AreaClick passed to setAreaClick. That listener is read at
 * click time, so setAreaClick must run before any tap. setData swaps the list and calls
 * notifyDataSetChanged.
 */
package com.lormelia.motiereader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lormelia.motiereader.R;
import com.lormelia.motiereader.view.SimpleTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ReaderPagerAdapter extends PagerAdapter {
	/**
	 * Source items; only their string lists are read, and a null list makes getCount report zero
	 * pages.
	 */
	private List<SimpleTextView> mData;

	private Context mContext;
	/**
	 * Pool of pages detached by destroyItem and waiting to be reused.
	 */
	LinkedList<View> papers;
	AreaClick areaClick;

	/**
	 * Callbacks for the three tap regions of a page: pager_zuo calls clickLeft, pager_zhong calls
	 * clickzhong and pager_you calls clickyou.
	 */
	public interface AreaClick {
		void clickLeft();

		void clickzhong();

		void clickyou();
	}

	public ReaderPagerAdapter(Context context, ImageLoader imageLoader,
			List<SimpleTextView> data) {
		this.mData = data;
		this.mContext = context;
		papers = new LinkedList<View>();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by the view itself, since instantiateItem returns the view it added.
		return arg0 == (View) arg1;
	}

	@Override
	@SuppressLint("NewApi")
	public Object instantiateItem(ViewGroup container, final int position) {
		// push in destroyItem adds at the head while pollLast takes from the tail, so the oldest
		// pooled page is reused first; null means the pool is empty.
		View view = papers.pollLast();
		if(null == view){
			view = View.inflate(mContext, R.layout.mt_reader_viewpager, null);
		}
		SimpleTextView content = (SimpleTextView) view.findViewById(R.id.content);
		View pager_zuo = view.findViewById(R.id.pager_zuo);
		View pager_zhong = view.findViewById(R.id.pager_zhong);
		View pager_you = view.findViewById(R.id.pager_you);
		// Listeners are set again on every instantiation because pooled views are reused; each
		// setOnClickListener call replaces the previous listener.
		setClickListeners(pager_zuo,pager_zhong,pager_you);
		content.setStrList(mData.get(position).getStrList());
		((ViewPager) container).addView(view, 0);
		return view;
	}

	
	private void setClickListeners(View pager_zuo, View pager_zhong,
			View pager_you) {
		pager_zuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaClick.clickLeft();
			}
		});
		pager_zhong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaClick.clickzhong();
				
			}
		});
		pager_you.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaClick.clickyou();
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is pooled before it is removed so that the same view can back a later page.
		papers.push((View) object);
		container.removeView((View) object);
	}

	public void setAreaClick(AreaClick areaClick) {
		this.areaClick = areaClick;
	}

	/**
	 * Replaces only the list reference; notifyDataSetChanged makes the pager ask getCount again.
	 */
	public void setData(List<SimpleTextView> list) {
		mData = list;
		this.notifyDataSetChanged();
	}
}
