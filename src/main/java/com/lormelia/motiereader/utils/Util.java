package com.lormelia.motiereader.utils;

/**
 * App-wide timing value.
 */
public class Util {

	/** Time (epoch ms) the shelf last started opening a book. */
	public static long startTime;
}
