package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Share text of a book, and the back-cover data of the reader (finished flag and recommended
 * books).
 */
public class VersoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String imgUrl;
	private String shareId;
	private String userId;
	private boolean finished;
	private ArrayList<BookBean> tuijianBookList;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getShareId() {
		return shareId;
	}
	public String getUserId() {
		return userId;
	}
	public boolean isFinished() {
		return finished;
	}
	public ArrayList<BookBean> getTuijianBookList() {
		return tuijianBookList;
	}
}
