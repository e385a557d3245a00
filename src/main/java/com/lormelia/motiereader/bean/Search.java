/*
 * One search-list book with the same five read-only string fields as RankDetailBean, except that
 * the author field is named authorName.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A book of the search page lists.
 */
public class Search implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String authorName;
	private String icon;
	private String introduce;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAuthorName() {
		return authorName;
	}
	public String getIcon() {
		return icon;
	}
	public String getIntroduce() {
		return introduce;
	}
}
