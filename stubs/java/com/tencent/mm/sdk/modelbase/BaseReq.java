/*
 * Stand-in for the WeChat open SDK (not served by any registry): plain stand-in.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request exchanged with WeChat.
 */
public abstract class BaseReq {
}
