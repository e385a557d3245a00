/*
 * Stand-in for xUtils (not served by any registry): working replacement.
 */
package com.lidroid.xutils.http;

/**
 * The result of a finished request: the response text, or the downloaded file.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
