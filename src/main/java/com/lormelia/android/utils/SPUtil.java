package com.lormelia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormelia.motiereader.LormeliaApplication;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file. The put methods
 * write at once and return whether the write succeeded.
 */
public class SPUtil {

	private static final String FILE_NAME = "lormelia";

	private static SharedPreferences getSp() {
		return LormeliaApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}

	public static boolean putBoolean(String key, boolean value) {
		return getSp().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getSp().getInt(key, defValue);
	}

	public static boolean putInt(String key, int value) {
		return getSp().edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	public static boolean putString(String key, String value) {
		return getSp().edit().putString(key, value).commit();
	}
}
