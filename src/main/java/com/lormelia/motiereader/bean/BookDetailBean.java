/*
 * Holds the data for one book's detail view: identity, author, prices, counters, reader state,
 * flags, and several embedded lists of related books, comments and chapters. The related-book
 * lists correlation and youlike use the caller's type T, while the other lists are fixed to
 * BookBean, CommentBean or LastChapterBean. Counts and prices are strings, and the boolean flags
 * stay false until set. Getters return the stored list objects themselves, so editing a returned
 * list changes the bean.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书籍详情
 */
public class BookDetailBean<T> implements Serializable {
	/**
	 * Fixed at 1; any change stops earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * sortId and sortName are stored independently, and nothing here keeps them consistent.
	 */
	private String sortId;
	private String name;  // 书名
	private String userId;
	private String authorName; // 作者
	private String introduce;//书籍 描述
	private String icon;
	private String monthlyCount; // 月票
	private String awaitCount; // 待售（推书币）
	private String supportCount; // 赞数
	/**
	 * The word count, like every other count in this class, is stored as a string and never parsed
	 * here.
	 */
	private String words;
	/**
	 * price, discountPrice and realPrice are three separate strings; no discount is computed from
	 * the others, so callers must set each one.
	 */
	private String price; // 价格
	private String discountPrice;//折扣价
	private String realPrice; //原价
	/**
	 * visitCount and chapterCount are plain text with no range or format check.
	 */
	private String visitCount;
	private String chapterCount;
	private String readPV; //阅读人数V
	private String reviewListCount; //评论数
	private String lastPosition; //上次读到的位置ID
	private String firstChapterId; //第一章ID
	private String followCount;
	private String reward;
	private String group;
	private String sortName;
	private String goldMatchCount; //金榜排名
	private String userGoldMatchCount; //用户对书籍的金榜票数
	private String userSupportCount;  //用户点赞数
	private String favorCount; //收藏数
	private String allowRecommendMsg; // 推荐提示信息
	private String version;
	private String publishTime; // 发表时长
	private String limitedFreeEndTime; //截止时间
	/**
	 * These boolean flags stay false until a setter runs, including when a response leaves them
	 * out.
	 */
	private boolean finished;
	private boolean follow;
	private boolean status; //书籍状态（0完成，1连载）
	/**
	 * Read through isGolden() and written through setGolden(boolean); it is a separate field from
	 * the golden vote object below.
	 */
	private boolean isGolden; //金榜
	private boolean wasFavor; // 是否收藏过
	private boolean allowRecommend; // 是否允许推荐
	private ArrayList<String> tag; // 标签
	/**
	 * Vote details object; it shares the setGolden name with the flag above, and the argument type
	 * decides which overload runs.
	 */
	private VoteBean golden;
	/**
	 * The element type follows the class parameter T, so the same bean can carry related books in
	 * whatever form the caller uses.
	 */
	private ArrayList<T> correlation; // 相关书籍
	private ArrayList<T> youlike; // 您可能也想看
	private ArrayList<CommentBean> reviewList; // 评论列表
	/**
	 * Backs two accessor pairs, getTuijianBookList/setTuijianBookList and getTuijian/setTuijian,
	 * so a write through either pair is visible through both.
	 */
	private ArrayList<BookBean> tuijianBookList; // 推荐列表
	private ArrayList<BookBean> authorBookList; //作者其它书籍
	private ArrayList<LastChapterBean> lastChapterList;//章节列表

	public String getReviewListCount() {
		return reviewListCount;
	}

	public void setReviewListCount(String reviewListCount) {
		this.reviewListCount = reviewListCount;
	}

	public String getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(String realPrice) {
		this.realPrice = realPrice;
	}

	public String getLimitedFreeEndTime() {
		return limitedFreeEndTime;
	}

	public void setLimitedFreeEndTime(String limitedFreeEndTime) {
		this.limitedFreeEndTime = limitedFreeEndTime;
	}

	public String getUserGoldMatchCount() {
		return userGoldMatchCount;
	}

	public void setUserGoldMatchCount(String userGoldMatchCount) {
		this.userGoldMatchCount = userGoldMatchCount;
	}

	public String getUserSupportCount() {
		return userSupportCount;
	}

	public void setUserSupportCount(String userSupportCount) {
		this.userSupportCount = userSupportCount;
	}

	public String getGoldMatchCount() {
		return goldMatchCount;
	}

	public void setGoldMatchCount(String goldMatchCount) {
		this.goldMatchCount = goldMatchCount;
	}

	/**
	 * Returns the boolean flag, not the golden VoteBean; use getGolden() to get the vote object.
	 */
	public boolean isGolden() {
		return isGolden;
	}

	/**
	 * Boolean overload: sets only the flag and leaves the VoteBean in golden untouched.
	 */
	public void setGolden(boolean isGolden) {
		this.isGolden = isGolden;
	}

	public String getAllowRecommendMsg() {
		return allowRecommendMsg;
	}
	public void setAllowRecommendMsg(String allowRecommendMsg) {
		this.allowRecommendMsg = allowRecommendMsg;
	}
	public String getFavorCount() {
		return favorCount;
	}
	public void setFavorCount(String favorCount) {
		this.favorCount = favorCount;
	}
	public boolean isWasFavor() {
		return wasFavor;
	}
	public void setWasFavor(boolean wasFavor) {
		this.wasFavor = wasFavor;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public boolean isAllowRecommend() {
		return allowRecommend;
	}
	public void setAllowRecommend(boolean allowRecommend) {
		this.allowRecommend = allowRecommend;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	/**
	 * Returns the stored list itself, not a copy; it is null until setReviewList is called.
	 */
	public ArrayList<CommentBean> getReviewList() {
		return reviewList;
	}
	public void setReviewList(ArrayList<CommentBean> reviewList) {
		this.reviewList = reviewList;
	}
	public ArrayList<BookBean> getTuijianBookList() {
		return tuijianBookList;
	}
	public void setTuijianBookList(ArrayList<BookBean> tuijianBookList) {
		this.tuijianBookList = tuijianBookList;
	}
	public String getFollowCount() {
		return followCount;
	}
	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}
	public ArrayList<BookBean> getAuthorBookList() {
		return authorBookList;
	}
	public void setAuthorBookList(ArrayList<BookBean> authorBookList) {
		this.authorBookList = authorBookList;
	}
	/**
	 * Returns the T-typed related list directly; its entries have whatever type the bean was
	 * parameterized with.
	 */
	public ArrayList<T> getCorrelation() {
		return correlation;
	}
	public void setCorrelation(ArrayList<T> correlation) {
		this.correlation = correlation;
	}
	public ArrayList<T> getYoulike() {
		return youlike;
	}
	public void setYoulike(ArrayList<T> youlike) {
		this.youlike = youlike;
	}
	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	/**
	 * Returns the VoteBean, not the boolean flag that isGolden() reports.
	 */
	public VoteBean getGolden() {
		return golden;
	}
	/**
	 * VoteBean overload: replaces only the vote object and leaves the boolean flag unchanged.
	 */
	public void setGolden(VoteBean golden) {
		this.golden = golden;
	}
	/**
	 * lastPosition holds an ID as text; nothing here checks it against lastChapterList or
	 * firstChapterId.
	 */
	public String getLastPosition() {
		return lastPosition;
	}
	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}
	public String getChapterCount() {
		return chapterCount;
	}
	public void setChapterCount(String chapterCount) {
		this.chapterCount = chapterCount;
	}
	public String getFirstChapterId() {
		return firstChapterId;
	}
	public void setFirstChapterId(String firstChapterId) {
		this.firstChapterId = firstChapterId;
	}
	public ArrayList<LastChapterBean> getLastChapterList() {
		return lastChapterList;
	}
	public void setLastChapterList(ArrayList<LastChapterBean> lastChapterList) {
		this.lastChapterList = lastChapterList;
	}
	public boolean isFollow() {
		return follow;
	}
	public void setFollow(boolean follow) {
		this.follow = follow;
	}
	public String getSortId() {
		return sortId;
	}
	public void setSortId(String sortId) {
		this.sortId = sortId;
	}
	public String getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}
	public String getAwaitCount() {
		return awaitCount;
	}
	public void setAwaitCount(String awaitCount) {
		this.awaitCount = awaitCount;
	}
	public String getMonthlyCount() {
		return monthlyCount;
	}
	public void setMonthlyCount(String monthlyCount) {
		this.monthlyCount = monthlyCount;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Returns the tag list as stored; it is null if never set.
	 */
	public ArrayList<String> getTag() {
		return tag;
	}
	public void setTag(ArrayList<String> tag) {
		this.tag = tag;
	}
	/**
	 * Alias of getTuijianBookList that reads the same field.
	 */
	public ArrayList<BookBean> getTuijian() {
		return tuijianBookList;
	}
	/**
	 * Alias of setTuijianBookList; replacing the list here also changes what getTuijianBookList
	 * returns.
	 */
	public void setTuijian(ArrayList<BookBean> tuijianBookList) {
		this.tuijianBookList = tuijianBookList;
	}
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getVisitCount() {
		return visitCount;
	}
	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}
	public String getReadPV() {
		return readPV;
	}
	public void setReadPV(String readPV) {
		this.readPV = readPV;
	}
	/**
	 * Static accessor that returns the class's stream identifier constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	
}
