package com.lormelia.motiereader.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text, used for request signatures and change marks.
 */
public class MD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String stringToMD5(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as stringToMD5.
	 */
	public static String getMD5Str(String str) {
		return stringToMD5(str);
	}

	/**
	 * Swaps the case of every letter, e.g. "a1B" gives "A1b"; turns a stringToMD5 result into
	 * upper-case hex.
	 */
	public static String exChange(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isUpperCase(c)) {
				sb.append(Character.toLowerCase(c));
			} else if (Character.isLowerCase(c)) {
				sb.append(Character.toUpperCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
