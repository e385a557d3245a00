/*
 * Pairs a usable flag with a count and a discount count, both stored as text; canUse is false
 * until set.
 */
package com.lormelia.motiereader.bean;

import java.io.Serializable;

public class ChapCase implements Serializable {
	/**
	 * Fixed at 1; changing it stops earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;
	private boolean canUse;
	private String count;
	private String disCount;

	public boolean isCanUse() {
		return canUse;
	}

	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}

	public String getDisCount() {
		return disCount;
	}

	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
