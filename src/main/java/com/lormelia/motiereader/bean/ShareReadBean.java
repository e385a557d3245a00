package com.lormelia.motiereader.bean;

import java.io.Serializable;

/**
 * A gift of the share-reading page: the reading coupons it holds, whether it was received and
 * when.
 */
public class ShareReadBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shareReadId;
	private String shareReadSendQuan;
	private String shareReadReceiveTime; // epoch ms
	private boolean received;

	public String getShareReadId() {
		return shareReadId;
	}
	public String getShareReadSendQuan() {
		return shareReadSendQuan;
	}
	public String getShareReadReceiveTime() {
		return shareReadReceiveTime;
	}
	public boolean isReceived() {
		return received;
	}
	public void setReceived(boolean received) {
		this.received = received;
	}
}
