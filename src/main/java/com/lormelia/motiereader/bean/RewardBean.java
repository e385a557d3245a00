/*
 * Records one donation entry: a user's name, icon and link, a book's name and link, count and
 * numeral values, a donate type and content, an id and a time, all stored as strings.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * 打赏信息
 */
public class RewardBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String userName;
	private String userIcon;
	private String userUrl;//用户详情
	private String bookName;
	private String bookUrl;//书籍详情
	/**
	 * count and numeral are separate text fields, and neither is derived from the other here.
	 */
	private String count;
	private String numeral;
	/**
	 * The type is unchecked text, so any value the source sends is kept as it is.
	 */
	private String donateType;
	private String donateContent;
	private String id;
	/**
	 * The time is stored as the received text; no parsing or time zone handling happens here.
	 */
	private String donateTime;
	
	
	public String getDonateTime() {
		return donateTime;
	}
	public void setDonateTime(String donateTime) {
		this.donateTime = donateTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDonateContent() {
		return donateContent;
	}
	public void setDonateContent(String donateContent) {
		this.donateContent = donateContent;
	}
	public String getDonateType() {
		return donateType;
	}
	public void setDonateType(String donateType) {
		this.donateType = donateType;
	}
	public String getNumeral() {
		return numeral;
	}
	public void setNumeral(String numeral) {
		this.numeral = numeral;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getBookUrl() {
		return bookUrl;
	}
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}
	public String getUserUrl() {
		return userUrl;
	}
	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	/**
	 * Static accessor that returns the stream identifier constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
