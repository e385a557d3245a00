/*
 * Stand-in for ShareSDK (not served by any registry): plain stand-in, no share platform is set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Start-up of the share service; does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
