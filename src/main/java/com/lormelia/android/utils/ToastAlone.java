package com.lormelia.android.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lormelia.motiereader.LormeliaApplication;

/**
 * Shows messages through one reused Toast, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class ToastAlone {

	private static Toast toast;

	private static int shownCount;

	private static void show(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		shownCount++;
		toast.show();
	}

	public static void showShortToast(String text) {
		show(LormeliaApplication.getAppContext(), text, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows the text for about the given number of milliseconds (at most the long toast time).
	 */
	public static void showToast(Context context, String text, int duration) {
		show(context, text, Toast.LENGTH_LONG);
		final Toast shown = toast;
		final int count = shownCount;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (count == shownCount) {
					shown.cancel();
				}
			}
		}, duration);
	}

	/**
	 * Tells the user that a paged list has no more rows to load.
	 */
	public static void dataLoadingDone(Context context) {
		show(context, "已全部加载", Toast.LENGTH_SHORT);
	}
}
