/*
 * Stand-in for the Weibo SDK (not served by any registry): plain stand-in; nobody signs in through
 * it, so a token only holds what a token keeper stored.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * A Weibo access token.
 */
public class Oauth2AccessToken {

	private String token;

	/** The token in a sign-in's values ("access_token"). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(values.getString("access_token", ""));
		return token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
