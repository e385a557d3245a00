/*
 * Downloads the app update package named by the start intent and reports its progress in one
 * notification. onStartCommand builds the notification through showNotification, then starts an
 * asynchronous download whose callbacks call updateProgress. On success the notification opens the
 * installer when tapped and the installer is also launched at once; on failure the notification
 * shows an error. Either way the service stops itself, and onDestroy clears the running flag so a
 * later start can download again.
 */
package com.lormelia.motiereader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.VersionDetialInfo;
import com.lormelia.motiereader.utils.FileUtil;

import java.io.File;

/**
 * Downloads the new app version named by the "updateBean" extra (a VersionDetialInfo) to
 * &lt;root&gt;/LormeliaReader/data/cache/update.apk, showing the progress in a notification
 * (layout content_view), then offers the install and stops itself.
 */
public class AppUpdateService extends Service {

	/**
	 * The same id is used for every notify, so each update replaces the previous notification
	 * rather than adding a new one.
	 */
	private static final int NOTIFY_ID = 0x55;
	private static final String CHANNEL = "app_update";

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;
	private boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a download is already running is ignored; onDestroy resets the flag.
		if (running) {
			return START_NOT_STICKY;
		}
		VersionDetialInfo info = (VersionDetialInfo) intent.getSerializableExtra("updateBean");
		running = true;
		File root = FileUtil.isHaveSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		final File apk = new File(root.getPath() + "/LormeliaReader/data/cache/update.apk");
		apk.getParentFile().mkdirs();
		// Must come before any updateProgress call, because showNotification creates the manager,
		// builder and views that updateProgress uses.
		showNotification(info.getVersion());
		new AsyncHttpClient().get(info.getUrl(), new FileAsyncHttpResponseHandler(apk) {
			// Percent last shown; starting at -1 makes the first progress callback always post.
			int percent = -1;

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The product is taken as a long so large files cannot overflow int; e.g. 512000
				// of 2048000 bytes gives 25, and later callbacks still at 25 skip the notify.
				int p = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
				if (p != percent) {
					percent = p;
					updateProgress(p, p + "%");
				}
			}

			@Override
			public void onSuccess(File file) {
				updateProgress(100, "下载完成，点击安装");
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// The notification becomes dismissable and its tap opens the installer. Any
					// exception is only printed, so stopSelf below still runs.
					builder.setOngoing(false).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(
							AppUpdateService.this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					notificationManager.notify(NOTIFY_ID, builder.build());
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
			}

			@Override
			public void onFailure(Throwable error, File file) {
				LogUtil.e(AppUpdateService.this, "update download failed: " + error);
				// Set before updateProgress so the failure notification it posts can be swiped
				// away.
				builder.setOngoing(false).setAutoCancel(true);
				updateProgress(0, "下载失败");
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	private void showNotification(String version) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from Android O on; this one uses low importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		views = new RemoteViews(getPackageName(), R.layout.content_view);
		views.setImageViewResource(R.id.content_view_image, R.drawable.ic_launcher);
		views.setTextViewText(R.id.tvName, getString(R.string.app_name) + " " + version);
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true);
		updateProgress(0, "0%");
	}

	private void updateProgress(int percent, String text) {
		views.setProgressBar(R.id.content_view_progress, 100, percent, false);
		views.setTextViewText(R.id.tvProgress, text);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}
}
