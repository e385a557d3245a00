/*
 * Groups a score, content, creation time and name as private strings.
 */
package com.lormelia.motiereader.bean;

public class Reviwe {
	private String score;
	private String content;
	private String createTime;
	private String name;
	
	
}
