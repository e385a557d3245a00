package com.lormelia.motiereader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lormelia.motiereader.R;

/**
 * One bookshelf list row, built in code from layout mt_mybook_item: cover, name, latest chapter,
 * update time and the four small covers of the free-benefits header row.
 */
public class ListItem extends FrameLayout {

	public ListItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mt_mybook_item, this);
	}
}
