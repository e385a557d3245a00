/*
 * Stand-in for xUtils (not served by any registry): working replacement built on loopj's
 * RequestParams.
 */
package com.lidroid.xutils.http;

/**
 * Name/value parameters of a request: a POST sends them as a form body, a GET in the query string.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public void addBodyParameter(String name, String value) {
		put(name, value);
	}
}
