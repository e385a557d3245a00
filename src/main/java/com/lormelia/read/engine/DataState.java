/*
 * Mutable flags and an error message recording where a chapter's load, login, payment or
 * pagination stands; Chapter replaces the whole object to reset it.
 */
package com.lormelia.read.engine;

public class DataState {
	public boolean noNetwork = false;
	public boolean loadedError = false;
	public boolean needLogin = false;
	public boolean needPay = false;
	public boolean paying = false;
	public boolean payError = false;
	public boolean decrypt = false;
	public boolean calcPages = false;
	public boolean waitRefresh = false;
	public boolean success = false;
	public String errMsg;
}
