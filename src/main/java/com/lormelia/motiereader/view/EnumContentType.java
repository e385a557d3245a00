/*
 * Labels content blocks as title, body text or author note, each with an integer code and a
 * description.
 */
package com.lormelia.motiereader.view;

public enum EnumContentType {
	TITLE(1,"标题"),
	CONTENT(2,"正文"),
	AUTHOR_SAY(3,"作者说");
	
	int type;
	String desc;
	
	private EnumContentType(int type,String desc){
		this.type = type;
		this.desc = desc;
	}
	
	/**
	 * Maps the codes 1, 2 and 3 back to constants; any other code returns null.
	 */
	public static EnumContentType getType(int type){
		return type == 1 ? TITLE : type==2 ? CONTENT : type==3 ? AUTHOR_SAY: null;
	}
	
	public int getValue(){
		return this.type;
	}
	
}
