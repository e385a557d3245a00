/*
 * Describes one review with read-only fields. The caller picks the reply element type T, so the
 * same class can carry replies of any bean type. Time fields are plain strings, and this class
 * fixes no format for them.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book review; as detail it also carries its replies (T) and their total.
 */
public class CommentBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Both id and reviewId are kept, and this class does not fix which one a given reply fills.
	 */
	private String reviewId;
	private String title;
	private String name;
	private String summary;
	private String content;
	private String publishTime;
	private String createTime;
	private String userName;
	private String userIcon;
	private boolean best; // 精华
	/**
	 * The total is a separate string, not derived from replyList, so it can differ from the number
	 * of replies actually loaded.
	 */
	private String total;
	/**
	 * Nothing here initialises the list, so it stays null when a reply carries no replies.
	 */
	private ArrayList<T> replyList;

	public String getId() {
		return id;
	}
	public String getReviewId() {
		return reviewId;
	}
	public String getTitle() {
		return title;
	}
	public String getName() {
		return name;
	}
	public String getSummary() {
		return summary;
	}
	public String getContent() {
		return content;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public boolean isBest() {
		return best;
	}
	public String getTotal() {
		return total;
	}
	public ArrayList<T> getReplyList() {
		return replyList;
	}
}
