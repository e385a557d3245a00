/*
 * Carries a book's vote and like counters plus the golden flag, using the same field and accessor
 * names as BookDetailBean, so values can be copied across by matching each getter to its setter.
 * Counts are strings, and isGolden is false until set.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * 获取推豆信息
 */
public class BookTicketBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Each counter is stored as text and is never parsed or range-checked here.
	 */
	private String supportCount;
	private String userGoldMatchCount;
	private String userSupportCount;
	private String goldMatchCount;
	private String awaitCount;
	/**
	 * Exposed through isGolden() and setGolden(boolean); false until set.
	 */
	private boolean isGolden;

	public String getUserSupportCount() {
		return userSupportCount;
	}
	public void setUserSupportCount(String userSupportCount) {
		this.userSupportCount = userSupportCount;
	}
	public boolean isGolden() {
		return isGolden;
	}
	public void setGolden(boolean isGolden) {
		this.isGolden = isGolden;
	}
	public String getAwaitCount() {
		return awaitCount;
	}
	public void setAwaitCount(String awaitCount) {
		this.awaitCount = awaitCount;
	}
	public String getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}
	public String getUserGoldMatchCount() {
		return userGoldMatchCount;
	}
	public void setUserGoldMatchCount(String userGoldMatchCount) {
		this.userGoldMatchCount = userGoldMatchCount;
	}
	public String getGoldMatchCount() {
		return goldMatchCount;
	}
	public void setGoldMatchCount(String goldMatchCount) {
		this.goldMatchCount = goldMatchCount;
	}
	
}
