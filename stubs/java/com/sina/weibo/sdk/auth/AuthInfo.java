/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration: app key, redirect address and the permissions asked for.
 */
public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
