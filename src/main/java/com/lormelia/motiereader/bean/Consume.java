/*
 * One record line, with every value kept as a string; money and date stay unparsed until the
 * display code reads them.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * One line of the recharge or spending record.
 */
public class Consume implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String date;
	private String money;
	private String type; // "65"/"68" = 阅读券

	public String getContent() {
		return content;
	}
	public String getDate() {
		return date;
	}
	public String getMoney() {
		return money;
	}
	public String getType() {
		return type;
	}
}
