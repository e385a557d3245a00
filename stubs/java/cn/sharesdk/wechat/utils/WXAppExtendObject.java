/*
 * Stand-in for ShareSDK's WeChat support (not served by any registry): plain stand-in.
 */
package cn.sharesdk.wechat.utils;

/**
 * Message content addressed to this app, with its extra info text.
 */
public class WXAppExtendObject {

	public String extInfo;
}
