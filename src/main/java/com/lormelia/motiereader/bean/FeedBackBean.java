package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * One message of the feedback conversation.
 */
public class FeedBackBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String createTime; // epoch ms
	private String type; // "3" shown on the right, "2" on the left

	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getType() {
		return type;
	}
}
