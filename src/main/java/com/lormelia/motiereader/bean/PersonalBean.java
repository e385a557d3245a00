/*
 * Holds the account summary as read-only strings plus a list of T whose element type the caller
 * picks; nothing is parsed or checked here.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's account page: balance, member level and score, and the ticket counts (T).
 */
public class PersonalBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String userEmail;
	private String userIcon;
	private String userBalance;
	private String memberLevel;
	/**
	 * A value such as "120/500" has to be split on the slash before either number can be used.
	 */
	private String memberScore; // "current/needed"
	/**
	 * Nothing here initialises the list, so it is null when the reply omits it.
	 */
	private ArrayList<T> data;
	private String goldTicket;

	public String getUserName() {
		return userName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public String getUserBalance() {
		return userBalance;
	}
	public String getMemberLevel() {
		return memberLevel;
	}
	public String getMemberScore() {
		return memberScore;
	}
	public String getGoldTicket() {
		return goldTicket;
	}
	public ArrayList<T> getData() {
		return data;
	}
}
