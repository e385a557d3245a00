package com.lormelia.motiereader.comment;

import com.lormelia.android.utils.SPUtil;

/**
 * Server addresses. The root is read from the setting SERVER_SETTING, so it can point at any
 * server; callers append the request path.
 */
public class APIProtocol {

	/** Setting that holds the server root, ending in "/". */
	public static final String SERVER_SETTING = "server_url";

	public static String getRootURL() {
		return SPUtil.getString(SERVER_SETTING, "http://localhost:8080/");
	}

	public static String getRootURL2() {
		return getRootURL() + "v2/";
	}

	public static String getSearch() {
		return getRootURL() + "search";
	}
}
