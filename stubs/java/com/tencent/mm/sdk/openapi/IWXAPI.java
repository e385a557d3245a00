/*
 * Stand-in for the WeChat open SDK (not served by any registry): plain stand-in, WeChat counts as
 * not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat. Every call reports false: nothing is registered, sent or handled.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
