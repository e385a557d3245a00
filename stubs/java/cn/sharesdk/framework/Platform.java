/*
 * Stand-in for ShareSDK (not served by any registry): plain stand-in; no platform exists, so no
 * share is ever reported.
 */
package cn.sharesdk.framework;

/**
 * A share target such as a social network, known by its name.
 */
public abstract class Platform {

	public abstract String getName();
}
