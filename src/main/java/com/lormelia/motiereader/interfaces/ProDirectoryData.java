package com.lormelia.motiereader.interfaces;

import com.lormelia.motiereader.bean.BookBean;

/**
 * Receives the book info fetched from the server, used to decide whether the cached chapter
 * directory is out of date.
 */
public interface ProDirectoryData {

	/**
	 * @param book the book info, or null when it could not be fetched
	 */
	void proDirectoryData(BookBean book);
}
