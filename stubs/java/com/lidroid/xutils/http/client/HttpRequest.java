/*
 * Stand-in for xUtils (not served by any registry): working replacement.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils can send.
 */
public class HttpRequest {

	public static enum HttpMethod {
		GET, POST
	}
}
