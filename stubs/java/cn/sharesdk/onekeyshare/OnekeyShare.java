/*
 * Stand-in for the project's copy of ShareSDK's one-key share (not served by any registry): plain
 * stand-in. It shares to no platform, so show() opens nothing and no share is ever reported (the
 * LormeliaUIHeadler report of a finished share is never sent).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * The share sheet for a text with a link and an image; the setters keep nothing and show() does
 * nothing.
 */
public class OnekeyShare {

	public OnekeyShare() {
	}

	/** The share of a book; bookId and shareId would go into the report of a finished share. */
	public OnekeyShare(String bookId, String shareId) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
	}
}
