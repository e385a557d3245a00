package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * The latest chapter of a book in the book detail reply.
 */
public class LastChapterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String showTime;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getShowTime() {
		return showTime;
	}
}
