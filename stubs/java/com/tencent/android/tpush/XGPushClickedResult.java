/*
 * Stand-in for the XG push SDK (not served by any registry): plain stand-in; XGPushManager never
 * returns one, as no push can be clicked.
 */
package com.tencent.android.tpush;

/**
 * The push notification that opened an activity.
 */
public class XGPushClickedResult {

	/** The custom JSON carried by the push; there is none. */
	public String getCustomContent() {
		return null;
	}
}
