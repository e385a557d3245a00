/*
 * One rank-list book as read-only strings.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A book of a rank list.
 */
public class RankDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Spelled anthorName, like BookBean's field of the same name, rather than authorName.
	 */
	private String anthorName;
	private String icon;
	private String introduce;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAnthorName() {
		return anthorName;
	}
	public String getIcon() {
		return icon;
	}
	public String getIntroduce() {
		return introduce;
	}
}
