package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * The order the server creates before a payment.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;

	public String getOrderId() {
		return orderId;
	}
}
