/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in.
 */
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo request.
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
