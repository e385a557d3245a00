package com.lormelia.motiereader.db;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running while fonts download and holds the one DownloadManager.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	/** The app's DownloadManager; the first call also starts this service. */
	public static DownloadManager getDownloadManager(Context appContext) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext.getApplicationContext());
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
