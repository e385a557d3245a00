package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fans list of a book: the book name, the user's rank and the followers (T).
 */
public class FansBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookName;
	private String followRanking; // "0" = not ranked
	private ArrayList<T> followList;

	public String getBookName() {
		return bookName;
	}
	public String getFollowRanking() {
		return followRanking;
	}
	public ArrayList<T> getFollowList() {
		return followList;
	}
}
