/*
 * Names a festival, gives it a sequence value and lists its GiftArray entries.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FestivalArray implements Serializable {
	private static final long serialVersionUID = 1L;
	private String festivalName;
	/**
	 * Stored as text and never parsed, so a string comparison puts "10" before "2".
	 */
	private String sequence;
	private ArrayList<GiftArray> giftArray;

	public String getFestivalName() {
		return festivalName;
	}

	public void setFestivalName(String festivalName) {
		this.festivalName = festivalName;
	}

	/**
	 * Returns the stored list, which is null until set.
	 */
	public ArrayList<GiftArray> getGiftArray() {
		return giftArray;
	}

	public void setGiftArray(ArrayList<GiftArray> giftArray) {
		this.giftArray = giftArray;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

}
