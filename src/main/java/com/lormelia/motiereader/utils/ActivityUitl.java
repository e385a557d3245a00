/*
 * Answers whether a network connection is up, by asking the system connectivity service about its
 * active network.
 */
package com.lormelia.motiereader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen-side helpers.
 */
public class ActivityUitl {

	/**
	 * True when there is a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case gives false.
		return info != null && info.isConnected();
	}
}
