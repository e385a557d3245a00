package com.lormelia.motiereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The font downloads of ReaderSettingMore. Each DownloadInfo is kept in SQLite, so a finished font
 * stays usable after a restart, and is loaded with loopj straight into its target file. Progress
 * goes to the given RequestCallBack (on the main thread) and, as text like "45%", to the broadcast
 * "com.lormelia.download.progress" with String extras "position" (the settings row: id + 5) and
 * "values". A stopped download starts again from the beginning when resumed.
 */
public class DownloadManager {

	private static final String ACTION = "com.lormelia.download.progress";
	private static final String TABLE = "download_info";

	private final Context mContext;
	private final Helper helper;
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final HashMap<DownloadInfo, Loader> loaders = new HashMap<DownloadInfo, Loader>();
	private final AsyncHttpClient client = new AsyncHttpClient();

	DownloadManager(Context context) {
		mContext = context;
		helper = new Helper(context);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, key, url, fileSavePath, progress, fileLength,"
				+ " download, success, isfail FROM " + TABLE + " ORDER BY _id", null);
		while (c.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.id = c.getLong(0);
			info.key = c.getString(1);
			info.url = c.getString(2);
			info.fileSavePath = c.getString(3);
			info.progress = c.getLong(4);
			info.fileLength = c.getLong(5);
			info.download = c.getInt(6) == 1;
			info.success = c.getInt(7) == 1;
			info.isfail = c.getInt(8) == 1;
			downloadInfoList.add(info);
		}
		c.close();
	}

	/**
	 * Adds a download (replacing one with the same key) and starts it. fileName, autoResume and
	 * autoRename are taken for the xUtils call shape; the file is always saved at target.
	 */
	public void addNewDownload(int id, String key, String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo old = getDownloadInfo(key);
		if (old != null) {
			removeDownload(old);
		}
		DownloadInfo info = new DownloadInfo();
		info.id = id;
		info.key = key;
		info.url = url;
		info.fileSavePath = target;
		downloadInfoList.add(info);
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		} catch (Exception e) {
			throw new DbException(e);
		}
		save(info);
		start(info, callback);
	}

	/** True when no download has this key yet. */
	public boolean IsInsert(String key) {
		return getDownloadInfo(key) == null;
	}

	/** The download with this key, or null. */
	public DownloadInfo getDownloadInfo(String key) {
		for (int i = 0; i < downloadInfoList.size(); i++) {
			if (downloadInfoList.get(i).key.equals(key)) {
				return downloadInfoList.get(i);
			}
		}
		return null;
	}

	/** The download at this place in the list, in the order they were added. */
	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/** Stops the download and forgets it; a partly written file is left as it is. */
	public void removeDownload(DownloadInfo info) throws DbException {
		stop(info);
		downloadInfoList.remove(info);
		try {
			helper.getWritableDatabase().delete(TABLE, "key = ?", new String[] { info.key });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Starts an unfinished download again from the beginning; a finished one has nothing left to load. */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) {
		if (info.success) {
			return;
		}
		stop(info);
		start(info, callback);
	}

	/** Stops every running download; they stay in the list for resumeDownload. */
	public void stopAllDownload() {
		for (DownloadInfo info : new ArrayList<DownloadInfo>(loaders.keySet())) {
			stop(info);
		}
	}

	private void stop(DownloadInfo info) {
		Loader loader = loaders.remove(info);
		if (loader != null) {
			loader.stopped = true;
			loader.handle.cancel(true);
			if (loader.callback != null) {
				loader.callback.onCancelled();
			}
		}
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		File file = new File(info.fileSavePath);
		file.getParentFile().mkdirs();
		info.isfail = false;
		info.success = false;
		info.progress = 0;
		Loader loader = new Loader(file, info, callback);
		loaders.put(info, loader);
		loader.handle = client.get(info.url, loader);
	}

	private void save(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.id);
		values.put("url", info.url);
		values.put("fileSavePath", info.fileSavePath);
		values.put("progress", info.progress);
		values.put("fileLength", info.fileLength);
		values.put("download", info.download ? 1 : 0);
		values.put("success", info.success ? 1 : 0);
		values.put("isfail", info.isfail ? 1 : 0);
		helper.getWritableDatabase().update(TABLE, values, "key = ?", new String[] { info.key });
	}

	private void broadcast(DownloadInfo info) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("position", String.valueOf(info.id + 5));
		intent.putExtra("values", info.getProgressText());
		mContext.sendBroadcast(intent);
	}

	/** Loads one DownloadInfo into its file and reports to the info, the database and the callback. */
	private class Loader extends FileAsyncHttpResponseHandler {
		final DownloadInfo info;
		final RequestCallBack<File> callback;
		RequestHandle handle;
		boolean stopped;
		long percent = -1;

		Loader(File file, DownloadInfo info, RequestCallBack<File> callback) {
			super(file);
			this.info = info;
			this.callback = callback;
		}

		@Override
		public void onStart() {
			if (!stopped && callback != null) {
				callback.onStart();
			}
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			if (stopped) {
				return;
			}
			info.progress = bytesWritten;
			info.fileLength = totalSize;
			if (callback != null) {
				callback.onLoading(totalSize, bytesWritten, false);
			}
			long p = totalSize > 0 ? bytesWritten * 100L / totalSize : 0;
			if (p != percent) {
				percent = p;
				save(info);
				broadcast(info);
			}
		}

		@Override
		public void onSuccess(File file) {
			if (stopped) {
				return;
			}
			loaders.remove(info);
			info.success = true;
			info.progress = info.fileLength = file.length();
			save(info);
			broadcast(info);
			if (callback != null) {
				callback.onSuccess(new ResponseInfo<File>(file));
			}
		}

		@Override
		public void onFailure(Throwable error, File file) {
			if (stopped) {
				return;
			}
			loaders.remove(info);
			info.isfail = true;
			save(info);
			if (callback != null) {
				callback.onFailure(new HttpException(error), String.valueOf(error));
			}
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, key TEXT UNIQUE,"
					+ " url TEXT, fileSavePath TEXT, progress INTEGER, fileLength INTEGER, download INTEGER,"
					+ " success INTEGER, isfail INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
