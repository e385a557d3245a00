/*
 * Stand-in for the WeChat open SDK (not served by any registry): plain stand-in.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A response from WeChat, with its error code.
 */
public abstract class BaseResp {

	/** Values of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
