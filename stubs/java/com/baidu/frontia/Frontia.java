/*
 * Stand-in for Baidu Frontia (not served by any registry): plain stand-in, nothing is set up and
 * nobody signs in through it.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

/**
 * Start-up of the Frontia services and access to sign-in.
 */
public class Frontia {

	private static final FrontiaAuthorization AUTHORIZATION = new FrontiaAuthorization();

	public static void init(Context context, String apiKey) {
	}

	public static FrontiaAuthorization getAuthorization() {
		return AUTHORIZATION;
	}
}
