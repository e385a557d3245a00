/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in; the Weibo service is not
 * reached, so a logout always reports an error and the caller keeps its stored token.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Signs the token's user out of Weibo.
 */
public class LogoutAPI {

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/** Calls listener.onWeiboException at once: no request can be sent. */
	public void logout(RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo service not available"));
	}
}
