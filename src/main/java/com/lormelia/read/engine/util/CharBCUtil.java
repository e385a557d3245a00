package com.lormelia.read.engine.util;

/**
 * Half-width (DBC) / full-width character tests for laying out text.
 */
public class CharBCUtil {

	/**
	 * True for a half-width character: ASCII and Latin-1, or the half-width forms block
	 * (U+FF61 to U+FFDC). Such characters take about half the width of a Chinese character.
	 */
	public static boolean IsDBC(char c) {
		return c <= '\u00ff' || (c >= '\uff61' && c <= '\uffdc');
	}
}
