/*
 * Stand-in for ShareSDK's WeChat support (not served by any registry): plain stand-in, no message
 * from WeChat ever arrives.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * The activity WeChat opens with its messages; the stand-in never calls the two hooks.
 */
public class WechatHandlerActivity extends Activity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
