package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A book as the shelf, lists and the reader keep it; also saved to the local shelf file
 * and passed in Intents.
 */
public class BookBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String authorName;
	private String anthorName; // 作者 (key of the category rank list)
	private String icon;
	private String iconUrl; // 封面 (key of the category list)
	private String introduce;
	private String lastChapterId;
	private String lastChapterName;
	private String sort; // 书架排序, "a" = not sorted by the user
	private String status; // "完本" when finished
	private String updateTime; // epoch ms

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAnthorName() {
		return anthorName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getLastChapterId() {
		return lastChapterId;
	}
	public void setLastChapterId(String lastChapterId) {
		this.lastChapterId = lastChapterId;
	}
	public String getLastChapterName() {
		return lastChapterName;
	}
	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getStatus() {
		return status;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
