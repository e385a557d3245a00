/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Receives the answer to a Weibo request, or its failure.
 */
public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
