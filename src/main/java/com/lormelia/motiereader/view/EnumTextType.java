/*
 * Sorts strings into kinds of characters, each constant holding an integer code, a description and
 * a length value. getType only returns NUM, EN, CN, NULL or null.
 */
package com.lormelia.motiereader.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum EnumTextType {
	CN(0,"汉字",24),
	EN(1,"英文",11),
	NUM(2,"数字",13),
	SLEFT(3,"居左",6),
	SRIGHT(4,"居右",6),
	NORMAL(5,"普通",24),
	BR(6,"换行",0),
	IMG(7,"图片",0),
	WORD(8,"文字",24),
	NULL(9,"空的",0)
	;
	
	int type;
	String info;
	int length;
	private EnumTextType(int type, String info, int length){
		this.type = type;
		this.info = info;
		this.length = length;
	}
	
	public static EnumTextType getType(String str){
		if(str==null){
			return NULL;
		}
		//汉字
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		//数字
		Pattern p2 = Pattern.compile("\\d+");
		//英文
		Pattern p3 = Pattern.compile("^[A-Za-z]+$");
		Matcher m1 = p.matcher(str);
		Matcher m2 = p2.matcher(str);
		Matcher m3 = p3.matcher(str);
		// Each matches() call must fit the whole string, so "12ab" fits no pattern and yields
		// null. Digits are tested before letters, and the CJK pattern has no quantifier, so CN
		// needs exactly one such character.
		if(m2.matches()){
			return NUM;
		}
		if(m3.matches()){
			return EN;
		}
		if(m1.matches()){
			return CN;
		}
		return null;
	}
	
	public int getValue(){
		return this.type;
	}
}
