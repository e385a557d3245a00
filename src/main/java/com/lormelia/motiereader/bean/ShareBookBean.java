package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A book the user can share for reading.
 */
public class ShareBookBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookId;
	private String bookIcon;

	public String getBookId() {
		return bookId;
	}
	public String getBookIcon() {
		return bookIcon;
	}
}
