/*
 * Stand-in for Baidu Frontia (not served by any registry): plain stand-in, no sign-in is stored.
 */
package com.baidu.frontia.api;

/**
 * Third-party sign-in; clearing a sign-in does nothing, as none is kept.
 */
public class FrontiaAuthorization {

	/** The sign-in services. */
	public static enum MediaType {
		BAIDU
	}

	public void clearAuthorizationInfo(String mediaType) {
	}
}
