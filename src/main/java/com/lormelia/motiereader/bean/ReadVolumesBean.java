package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * One reading coupon: face value, what is left and when it expires.
 */
public class ReadVolumesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String total;
	private String balance;
	private String expireTime; // epoch ms

	public String getTotal() {
		return total;
	}
	public String getBalance() {
		return balance;
	}
	public String getExpireTime() {
		return expireTime;
	}
}
