/*
 * Groups a list of chapter ids with a list of ChapCase entries, a starting chapter name, and text
 * counts for chapters and consumption.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Des_Chapter_Bean implements Serializable {
	private static final long serialVersionUID = -2929478017226823903L;
	/**
	 * Nothing here ties this list's size to chapterCount or to caseArray; callers that rely on
	 * them matching must keep them consistent.
	 */
	private ArrayList<String> chapterIdArray;
	private ArrayList<ChapCase> caseArray;
	private String chapterCount;
	private String consumeCount;
	private String startChapterName;
	
	public String getStartChapterName() {
		return startChapterName;
	}

	public void setStartChapterName(String startChapterName) {
		this.startChapterName = startChapterName;
	}

	public String getConsumeCount() {
		return consumeCount;
	}

	public void setConsumeCount(String consumeCount) {
		this.consumeCount = consumeCount;
	}

	public ArrayList<String> getChapterIdArray() {
		return chapterIdArray;
	}

	public void setChapterIdArray(ArrayList<String> chapterIdArray) {
		this.chapterIdArray = chapterIdArray;
	}

	public String getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(String chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Returns the stored list itself, so edits made by the caller change this bean.
	 */
	public ArrayList<ChapCase> getCaseArray() {
		return caseArray;
	}

	public void setCaseArray(ArrayList<ChapCase> caseArray) {
		this.caseArray = caseArray;
	}

}
