/*
 * Holds one chapter reply as strings only, so counts and amounts such as words, price, discount
 * and balance must be parsed by whoever reads them. Fields have getters only, and nothing in this
 * class sets them.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * One chapter as the server sends it: text, or price and balance when it must be bought.
 */
public class ChapterDetailBean implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String authorSay;
	private String group;
	private String words;
	/**
	 * Price, discount and balance are text, so compare them as numbers only after parsing.
	 */
	private String price;
	private String discount;
	private String balance;
	private String mtTicket;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getAuthorSay() {
		return authorSay;
	}
	public String getGroup() {
		return group;
	}
	public String getWords() {
		return words;
	}
	public String getPrice() {
		return price;
	}
	public String getDiscount() {
		return discount;
	}
	public String getBalance() {
		return balance;
	}
	public String getMtTicket() {
		return mtTicket;
	}
}
