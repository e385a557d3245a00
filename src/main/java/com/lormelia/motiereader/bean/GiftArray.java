/*
 * Links one BookBean to a ticket amount and a gift type.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

public class GiftArray implements Serializable{
	private static final long serialVersionUID = 1L;
	private BookBean book;
	/**
	 * Unlike the string counters in the other beans, ticket and giftType are ints that default to
	 * 0.
	 */
	private int ticket;
	private int giftType;
	public BookBean getBook() {
		return book;
	}
	public void setBook(BookBean book) {
		this.book = book;
	}
	public int getTicket() {
		return ticket;
	}
	public void setTicket(int ticket) {
		this.ticket = ticket;
	}
	public int getGiftType() {
		return giftType;
	}
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	
	
	
}
