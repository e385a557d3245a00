package com.lormelia.motiereader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

	/**
	 * The drawable resId recoloured: its shape drawn in the given colour, e.g. "#EEEEEE".
	 */
	public static Bitmap getBitImage(Context context, int resId, String color) {
		return PublicUtil.getAlphaBitmap(PublicUtil.readBitMap(context, resId), Color.parseColor(color));
	}
}
