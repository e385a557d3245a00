package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One rank list: its name, the page url and its books (T).
 */
public class RankBookBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private ArrayList<T> data;

	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public ArrayList<T> getData() {
		return data;
	}
}
