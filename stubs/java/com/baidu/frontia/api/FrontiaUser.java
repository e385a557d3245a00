/*
 * Stand-in for Baidu Frontia (not served by any registry): plain stand-in.
 */
package com.baidu.frontia.api;

/**
 * A user signed in through Frontia.
 */
public class FrontiaUser {
}
