/*
 * Holds group and type codes, display text, a visibility flag, a font value and download state for
 * one entry; unlike the other beans, it is not Serializable.
 */
package com.lormelia.motiereader.bean;

public class SettingMore {
	private int group;
	private String context;
	private int type;
	private boolean isShow = false;

	//	0代表未选择，1代表完成下载，2代表下载中，3代表等待下载 
	private int downLoadStatus = 1;
	private String fontM ;
	
	/**
	 * A plain int that defaults to 0; nothing here bounds it.
	 */
	private int downSub;
	//是否结束
	private boolean isEnd = false;
	//是否下载过
	private boolean isDownLoad = false;
	
	public String getFontM() {
		return fontM;
	}
	public void setFontM(String fontM) {
		this.fontM = fontM;
	}
	public int getDownSub() {
		return downSub;
	}
	public void setDownSub(int downSub) {
		this.downSub = downSub;
	}
	public boolean isDownLoad() {
		return isDownLoad;
	}
	/**
	 * The setters for the is-prefixed flags drop the prefix, as setShow and setEnd also do.
	 */
	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public int getDownLoadStatus() {
		return downLoadStatus;
	}
	public void setDownLoadStatus(int downLoadStatus) {
		this.downLoadStatus = downLoadStatus;
	}
	
	
}
