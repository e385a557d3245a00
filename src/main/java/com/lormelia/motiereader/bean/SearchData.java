/*
 * Holds one search result: a type label, two lists of the caller's type T, a list of book names,
 * and the recommentName text.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure, and any change
 * to its fields or methods changes that identifier.
 */
public class SearchData<T> implements Serializable{
	private String type;
	private ArrayList<T> data;
	private ArrayList<T> bookList;
	private List<String> bookNameArray;
	private String recommentName;
	
	
	public String getRecommentName() {
		return recommentName;
	}
	public void setRecommentName(String recommentName) {
		this.recommentName = recommentName;
	}
	public List<String> getBookNameArray() {
		return bookNameArray;
	}
	public void setBookNameArray(List<String> bookNameArray) {
		this.bookNameArray = bookNameArray;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ArrayList<T> getData() {
		return data;
	}
	public void setData(ArrayList<T> data) {
		this.data = data;
	}
	public ArrayList<T> getBookList() {
		return bookList;
	}
	public void setBookList(ArrayList<T> bookList) {
		this.bookList = bookList;
	}
	
}
