package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * The newest app version with its update notice (msg), the download address of its package (url, read
 * by AppUpdateService) and the splash image url (msgUrl).
 */
public class VersionDetialInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String msg;
	private String msgUrl;
	private String url;

	public String getVersion() {
		return version;
	}
	public String getMsg() {
		return msg;
	}
	public String getMsgUrl() {
		return msgUrl;
	}
	public String getUrl() {
		return url;
	}
}
