package com.lormelia.android.utils;

import android.util.Log;

import com.lormelia.motiereader.BuildConfig;

/**
 * Log output switched by BuildConfig.LOG_DEBUG. The tag may be a String or any object, whose
 * simple class name is then used.
 */
public class LogUtil {

	private static String tag(Object tag) {
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}

	public static void e(Object tag, String msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.e(tag(tag), msg);
		}
	}

	public static void i(Object tag, String msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.i(tag(tag), msg);
		}
	}
}
