package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A banner page of the selection pager: a web page (type "2") or a book (type "1").
 */
public class SelectDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String url;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
}
