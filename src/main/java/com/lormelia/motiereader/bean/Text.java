package com.lormelia.motiereader.bean;

import java.util.List;

import com.lormelia.motiereader.view.EnumContentType;
import com.lormelia.motiereader.view.EnumTextType;

/**
 * One piece of laid-out page text: the string, where it is drawn (x, y), its width, what kind of
 * piece it is and which part of the chapter (title, body, author's note) it belongs to. strList
 * holds the parts a long word was split into.
 */
public class Text {
	private String str;
	private float x;
	private float y;
	private float length;
	private EnumTextType type;
	private EnumContentType cType;
	private List<String> strList;

	public Text(String str, float x, float y, float length, EnumTextType type, EnumContentType cType) {
		this.str = str;
		this.x = x;
		this.y = y;
		this.length = length;
		this.type = type;
		this.cType = cType;
	}

	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public float getLength() {
		return length;
	}
	public void setLength(float length) {
		this.length = length;
	}
	public EnumTextType getType() {
		return type;
	}
	public EnumContentType getcType() {
		return cType;
	}
	public void setcType(EnumContentType cType) {
		this.cType = cType;
	}
	public List<String> getStrList() {
		return strList;
	}
	public void setStrList(List<String> strList) {
		this.strList = strList;
	}
}
