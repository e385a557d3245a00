/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in; the Weibo service is not
 * reached, so nobody signs in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Signs the user in to Weibo.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Calls listener.onWeiboException at once: the sign-in cannot start. */
	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo service not available"));
	}
}
