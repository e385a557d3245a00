/*
 * Describes one book of a rank page with read-only strings. Its names (bookId, bookName, authName,
 * iconDefault) differ from the other book beans, so it cannot stand in for them without mapping.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A book of a category rank page.
 */
public class More implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookId;
	private String bookName;
	private String authName;
	private String iconDefault;
	private String introduce;

	public String getBookId() {
		return bookId;
	}
	public String getBookName() {
		return bookName;
	}
	public String getAuthName() {
		return authName;
	}
	public String getIconDefault() {
		return iconDefault;
	}
	public String getIntroduce() {
		return introduce;
	}
}
