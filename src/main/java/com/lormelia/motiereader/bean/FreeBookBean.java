package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A recommended book of the shelf's daily picks; channel marks the grid it came from.
 */
public class FreeBookBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String authorName;
	private String icon;
	private String introduce;
	private int channel; // 1..3 = grid_1..grid_3

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAuthorName() {
		return authorName;
	}
	public String getIcon() {
		return icon;
	}
	public String getIntroduce() {
		return introduce;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
}
