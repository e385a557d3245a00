/*
 * Stand-in for xUtils (not served by any registry): working replacement.
 */
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Writes messages to the Android log.
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
