package com.lormelia.motiereader;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Base list adapter over an ArrayList of rows; subclasses only build the row views.
 */
public abstract class LormeliaBaseAdapter<T> extends BaseAdapter {

	protected	Context			mContext;
	protected	ImageLoader		imageLoader;
	protected	ArrayList<T>	datas;

	public LormeliaBaseAdapter(Context context, ImageLoader imageLoader, ArrayList<T> datas) {
		this.mContext		=	context;
		this.imageLoader	=	imageLoader;
		this.datas			=	datas;
	}

	/**
	 * The rows are given later through setDatas.
	 */
	public LormeliaBaseAdapter(Context context) {
		this.mContext	=	context;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the given list itself (not a copy), so later changes to it show after a refresh.
	 */
	public void setDatas(ArrayList<T> datas) {
		this.datas	=	datas;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list already held, so the caller's list grows too. With no list held yet the
	 * given one is taken; a null argument adds nothing.
	 */
	public void addDatas(ArrayList<T> datas) {
		if (datas != null) {
			if (this.datas == null) {
				this.datas	=	datas;
			} else {
				this.datas.addAll(datas);
			}
		}
		notifyDataSetChanged();
	}
}
