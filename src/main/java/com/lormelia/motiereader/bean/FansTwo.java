/*
 * Holds one follower's icon, name, link and level, plus a follow value.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

public class FansTwo implements Serializable {
	/**
	 * Fixed stream identifier; changing it stops earlier serialized copies from loading.
	 */
	private static final long serialVersionUID = -5728146872486927005L;
	private String followerIcon;
	private String followerName;
	private String followerUrl;
	/**
	 * Stored as text, unlike the boolean follow in BookDetailBean, so callers compare strings
	 * instead of testing a flag.
	 */
	private String follow;
	/**
	 * The level is also text, so no numeric order is implied here.
	 */
	private String level;
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getFollowerName() {
		return followerName;
	}
	public void setFollowerName(String followerName) {
		this.followerName = followerName;
	}
	public String getFollowerUrl() {
		return followerUrl;
	}
	public void setFollowerUrl(String followerUrl) {
		this.followerUrl = followerUrl;
	}
	public String getFollow() {
		return follow;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}
	public String getFollowerIcon() {
		return followerIcon;
	}
	public void setFollowerIcon(String followerIcon) {
		this.followerIcon = followerIcon;
	}

}
