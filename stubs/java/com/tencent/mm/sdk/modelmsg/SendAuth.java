/*
 * Stand-in for the WeChat open SDK (not served by any registry): plain stand-in.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat sign-in: the request the app sends and the response that carries the auth code.
 */
public class SendAuth {

	/** Asks WeChat to sign the user in. */
	public static class Req extends BaseReq {
		public String scope;
	}

	/** The answer to a Req; code is set when errCode is ERR_OK. */
	public static class Resp extends BaseResp {
		public String code;
	}
}
