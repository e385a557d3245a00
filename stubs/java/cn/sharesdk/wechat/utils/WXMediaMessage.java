/*
 * Stand-in for ShareSDK's WeChat support (not served by any registry): plain stand-in.
 */
package cn.sharesdk.wechat.utils;

/**
 * A message exchanged with WeChat; mediaObject holds its content, e.g. a WXAppExtendObject.
 */
public class WXMediaMessage {

	public Object mediaObject;
}
