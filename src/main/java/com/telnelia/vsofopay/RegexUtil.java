package com.telnelia.vsofopay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helper of the payment dialogs.
 */
class RegexUtil {

	/**
	 * Returns the first part of input that matches regex, or "" when nothing matches.
	 */
	static String findMatch(String regex, String input) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		if (matcher.find()) {
			return matcher.group();
		}
		return "";
	}
}
