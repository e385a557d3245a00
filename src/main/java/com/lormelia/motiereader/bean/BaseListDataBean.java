package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data part of list replies: the list (T) with its total, and the extra keys some
 * endpoints add around it.
 */
public class BaseListDataBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<T> data;
	private String total;
	private boolean allowRecommend; // review list
	private String allowRecommendMsg;
	private String authorName; // book directory: author, group, last read chapter
	private String groupId;
	private String lastPosition;
	private String introduce; // category pages
	private String picture;
	private ArrayList<String> tags;
	private String url;
	private ArrayList<T> bookList; // shelf, share-reading page
	private ArrayList<T> replyList; // replies of a review
	private ArrayList<T> nameList; // rank page
	private ArrayList<T> detailList;
	private T top; // shelf recommendation blocks
	private T grid_1;
	private T grid_2;
	private T grid_3;
	private ArrayList<FestivalArray> festivalArray; // festival gifts
	private boolean success;
	private String userName; // share-reading page
	private String userIcon;
	private String totalQuan;
	private ArrayList<ShareReadBean> shareReadList;
	private ArrayList<SortBean> sortList; // search hits per category

	public ArrayList<T> getData() {
		return data;
	}
	public String getTotal() {
		return total;
	}
	public boolean isAllowRecommend() {
		return allowRecommend;
	}
	public String getAllowRecommendMsg() {
		return allowRecommendMsg;
	}
	public String getAuthorName() {
		return authorName;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getLastPosition() {
		return lastPosition;
	}
	public String getIntroduce() {
		return introduce;
	}
	public String getPicture() {
		return picture;
	}
	public ArrayList<String> getTags() {
		return tags;
	}
	public String getUrl() {
		return url;
	}
	public ArrayList<T> getBookList() {
		return bookList;
	}
	public ArrayList<T> getReplyList() {
		return replyList;
	}
	public ArrayList<T> getNameList() {
		return nameList;
	}
	public ArrayList<T> getDetailList() {
		return detailList;
	}
	public T getTop() {
		return top;
	}
	public T getGrid_1() {
		return grid_1;
	}
	public T getGrid_2() {
		return grid_2;
	}
	public T getGrid_3() {
		return grid_3;
	}
	public ArrayList<FestivalArray> getFestivalArray() {
		return festivalArray;
	}
	public boolean getSuccess() {
		return success;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public String getTotalQuan() {
		return totalQuan;
	}
	public ArrayList<ShareReadBean> getShareReadList() {
		return shareReadList;
	}
	public ArrayList<SortBean> getSortList() {
		return sortList;
	}
}
