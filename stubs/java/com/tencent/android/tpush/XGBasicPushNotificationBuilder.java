/*
 * Stand-in for the XG push SDK (not served by any registry): plain stand-in, no notification is
 * ever built.
 */
package com.tencent.android.tpush;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Notification style for pushes; the chained setters keep nothing.
 */
public class XGBasicPushNotificationBuilder {

	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		return this;
	}

	public XGBasicPushNotificationBuilder setLargeIcon(Bitmap icon) {
		return this;
	}

	public XGBasicPushNotificationBuilder setSmallIcon(int icon) {
		return this;
	}

	public XGBasicPushNotificationBuilder setIcon(int icon) {
		return this;
	}

	public XGBasicPushNotificationBuilder setVibrate(long[] pattern) {
		return this;
	}
}
