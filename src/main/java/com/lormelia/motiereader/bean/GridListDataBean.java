package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One recommendation block of the shelf: its name, text and books (T).
 */
public class GridListDataBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String introduce;
	private ArrayList<T> bookList;

	public String getName() {
		return name;
	}
	public String getIntroduce() {
		return introduce;
	}
	public ArrayList<T> getBookList() {
		return bookList;
	}
}
