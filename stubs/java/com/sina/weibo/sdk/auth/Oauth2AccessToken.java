/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in; nobody signs in through
 * it, so a token only holds what a token keeper stored.
 */
package com.sina.weibo.sdk.auth;

/**
 * A Weibo access token.
 */
public class Oauth2AccessToken {

	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
