package com.lormelia.motiereader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.ChapterDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.EncryptUtils;
import com.lormelia.motiereader.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bound service that downloads the chapters of a book one after another into the reader's cache
 * (&lt;root&gt;/LormeliaReader/book/&lt;bookId&gt;/&lt;chapterId&gt;, encrypted as Chapter reads it).
 * Chapters already cached and volume rows are skipped, chapters the server refuses (not bought)
 * are left out. After each saved chapter the count of this run is broadcast as int extra
 * "progress" on "com.example.communication.RECEIVER".
 */
public class LoadService extends Service {

	private static final String SKEY = "123456789012345678901234567890123456789088888888";

	private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private ArrayList<ChapterBean> chapters;
	private String bookId;
	private int index;
	private int progress;
	private int run;

	public class MyBinder extends Binder {
		public LoadService getService() {
			return LoadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	/** Downloads every chapter of the list (volume rows included, they are skipped). */
	public void downloadChapters(ArrayList<ChapterBean> data, String bookId) {
		this.chapters = data;
		this.bookId = bookId;
		run++;
		index = 0;
		progress = 0;
		loadNext();
	}

	private File chapterFile(String chapterId) {
		File root = FileUtil.isHaveSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		return new File(root.getPath() + "/LormeliaReader/book/" + bookId + "/" + chapterId);
	}

	private void loadNext() {
		while (index < chapters.size()
				&& (chapters.get(index).isVolume() || chapterFile(chapters.get(index).getId()).isFile())) {
			index++;
		}
		if (index >= chapters.size()) {
			LogUtil.e(this, "book " + bookId + " downloaded: " + progress);
			return;
		}
		final String chapterId = chapters.get(index).getId();
		final int thisRun = run;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		asyncHttpClient.post(this, APIProtocol.getRootURL() + "/book/" + bookId + "_" + chapterId + "?",
				new RequestParams(map), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						if (thisRun != run) {
							return;
						}
						try {
							Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {}.getType();
							BaseDataBean<ChapterDetailBean> result = new Gson().fromJson(json, type);
							// error_no "600" marks a chapter that must not be cached.
							if ("1".equals(result.getResult()) && !"600".equals(result.getError_no())) {
								File file = chapterFile(chapterId);
								file.getParentFile().mkdirs();
								EncryptUtils.encrypt(file, SKEY, json);
								progress++;
								Intent intent = new Intent("com.example.communication.RECEIVER");
								intent.putExtra("progress", progress);
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						index++;
						loadNext();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (thisRun != run) {
							return;
						}
						LogUtil.e(LoadService.this, "chapter " + chapterId + " failed: " + content);
						index++;
						loadNext();
					}
				});
	}
}
