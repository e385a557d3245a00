package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A ticket count of the account page.
 */
public class TickBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String number;

	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
}
