/*
 * Stand-in for Baidu Frontia (not served by any registry): plain stand-in.
 */
package com.baidu.frontia.api;

/**
 * Listeners of Frontia's sign-in.
 */
public class FrontiaAuthorizationListener {

	/** Receives the outcome of a sign-in: the user, a failure or the user's cancel. */
	public interface AuthorizationListener {

		void onSuccess(FrontiaUser user);

		void onFailure(int errCode, String errMessage);

		void onCancel();
	}
}
