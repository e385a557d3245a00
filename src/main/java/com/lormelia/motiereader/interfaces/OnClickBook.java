package com.lormelia.motiereader.interfaces;

/**
 * Called when a book cover in the recently read strip is tapped.
 */
public interface OnClickBook {

	/**
	 * @param index position of the tapped book in the strip
	 */
	void openBook(int index);
}
