package com.lormelia.motiereader.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class MathUtil {

	/**
	 * Converts density-independent pixels to pixels, rounded.
	 */
	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
