package com.lormelia.android.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class MeasureUtil {

	/**
	 * Converts pixels to density-independent pixels, rounded.
	 */
	public static int px2dip(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
