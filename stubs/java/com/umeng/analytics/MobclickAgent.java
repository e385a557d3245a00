/*
 * Stand-in for Umeng analytics (not served by any registry): plain stand-in, nothing is recorded
 * or sent.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage statistics calls; each one does nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
