package com.lormelia.motiereader.comment;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WeChat login state shared between the login screens and the WeChat callback screen.
 */
public class Constants {

	/** Set by the login screen; the callback screen hands its intent to it. */
	public static IWXAPI api;
	/** True after WeChat reported a successful authorisation. */
	public static boolean isWeiXinLogin = false;
	/** Authorisation code from the last successful WeChat login. */
	public static String WX_CODE;
}
