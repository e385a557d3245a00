/*
 * Stand-in for Baidu Frontia (not served by any registry): plain stand-in, no sign-in is stored.
 */
package com.baidu.frontia.api;

import android.app.Activity;

/**
 * Third-party sign-in; nobody signs in, and clearing a sign-in does nothing, as none is kept.
 */
public class FrontiaAuthorization {

	/** The sign-in services. */
	public static enum MediaType {
		BAIDU
	}

	/** Calls listener.onFailure at once: the sign-in service is not reached. */
	public void authorize(Activity activity, String mediaType, FrontiaAuthorizationListener.AuthorizationListener listener) {
		listener.onFailure(-1, "Frontia service not available");
	}

	public void clearAuthorizationInfo(String mediaType) {
	}
}
