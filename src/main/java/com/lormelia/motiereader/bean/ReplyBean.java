/*
 * Carries one reply: its id, content and creation time, plus the replying user's name, icon, id
 * and level, all stored as strings with plain accessors.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

public class ReplyBean implements Serializable {
	/**
	 * Fixed at 1; changing it stops earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	private String replyContent;
	private String replyId;
	private String replyUserName;
	private String replyUserIcon;
	private String replyUserId;
	/**
	 * The level is text, so comparing levels as strings puts "10" before "9".
	 */
	private String replyUserLevel;
	/**
	 * The creation time is raw text; nothing here parses or orders it.
	 */
	private String replyCreateTime;

	public String getReplyCreateTime() {
		return replyCreateTime;
	}

	public void setReplyCreateTime(String replyCreateTime) {
		this.replyCreateTime = replyCreateTime;
	}

	public String getReplyUserIcon() {
		return replyUserIcon;
	}

	public void setReplyUserIcon(String replyUserIcon) {
		this.replyUserIcon = replyUserIcon;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserLevel() {
		return replyUserLevel;
	}

	public void setReplyUserLevel(String replyUserLevel) {
		this.replyUserLevel = replyUserLevel;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	/**
	 * Static accessor that returns the stream identifier constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
