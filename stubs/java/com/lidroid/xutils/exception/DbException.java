/*
 * Stand-in for xUtils (not served by any registry): working replacement.
 */
package com.lidroid.xutils.exception;

/**
 * A failed database operation, such as storing or removing a download.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
