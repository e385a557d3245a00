package com.lormelia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small shared helpers: number checks, network state and time formatting.
 */
public class PublicUtil {

	/**
	 * Returns str when it is all digits, otherwise "0", so the result can go to Integer.parseInt.
	 */
	public static String isNum(String str) {
		if (str == null || !str.matches("[0-9]+")) {
			return "0";
		}
		return str;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern, e.g. "HH:mm".
	 */
	public static String timeStamp2DateFormatString(long timeStamp, String format) {
		return new SimpleDateFormat(format).format(new Date(timeStamp));
	}

	/**
	 * Same as the long form, for epoch milliseconds given as text.
	 */
	public static String timeStamp2DateFormatString(String timeStamp, String format) {
		return timeStamp2DateFormatString(Long.parseLong(timeStamp), format);
	}
}
