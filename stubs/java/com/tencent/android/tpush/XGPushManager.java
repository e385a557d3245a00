/*
 * Stand-in for the XG push SDK (not served by any registry): plain stand-in, the device is not
 * registered and no push ever arrives.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

/**
 * Push registration and notification calls; each one does nothing.
 */
public class XGPushManager {

	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, String account) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void setPushNotificationBuilder(Context context, int id, XGBasicPushNotificationBuilder builder) {
	}

	/** Returns null: no activity is ever opened from a push notification. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
