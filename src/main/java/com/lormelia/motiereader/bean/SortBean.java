package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A category with the number of search hits in it.
 */
public class SortBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sortId;
	private String sortName;
	private String sortNum;

	public String getSortId() {
		return sortId;
	}
	public String getSortName() {
		return sortName;
	}
	public String getSortNum() {
		return sortNum;
	}
}
