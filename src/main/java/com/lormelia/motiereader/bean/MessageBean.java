/*
 * Holds one message as read-only strings: title and content for the text, icon and url for the
 * linked parts, and createTime left unparsed.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * One entry of the message list.
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String createTime;
	private String icon;
	private String url;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}
}
