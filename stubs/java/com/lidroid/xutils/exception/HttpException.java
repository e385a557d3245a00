/*
 * Stand-in for xUtils (not served by any registry): working replacement.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request; the cause is the error the HTTP client reported.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
