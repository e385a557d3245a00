package com.lormelia.motiereader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lormelia.motiereader.R;

/**
 * One bookshelf grid cell, built in code from layout mt_mybook_grid_item: cover, name, reading
 * progress, delete-selection marks and the four small covers of the daily recommendation tile.
 */
public class GridItem extends FrameLayout {

	public GridItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mt_mybook_grid_item, this);
	}
}
