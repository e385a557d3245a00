package com.lormelia.read.engine.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers for the reading screen.
 */
public class PublicUtil {

	/**
	 * Full screen: hides the status bar.
	 */
	public static void hideStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Shows the status bar again.
	 */
	public static void showStatusBar(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
