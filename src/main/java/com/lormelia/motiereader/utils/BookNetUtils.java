package com.lormelia.motiereader.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.BookDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.interfaces.ProDirectoryData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Book requests made outside a screen: the book info for the reader and the shelf sync after login.
 */
public class BookNetUtils {

	/**
	 * Fetches the book detail (POST R2 "book/{id}", as BookDesActivity) and hands the callback a
	 * BookBean with the id, name, author, cover and latest chapter; null when it could not be had.
	 */
	public static void getBookInfoAsync(Context context, String bookId, final ProDirectoryData callback) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		new AsyncHttpClient().post(context, APIProtocol.getRootURL2() + "book/" + bookId, new RequestParams(map),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						BookBean book = null;
						try {
							Type type = new TypeToken<BaseDataBean<BookDetailBean<BookBean>>>() {}.getType();
							BaseDataBean<BookDetailBean<BookBean>> result = new Gson().fromJson(json, type);
							if ("1".equals(result.getResult())) {
								BookDetailBean<BookBean> data = result.getData();
								book = new BookBean();
								book.setId(data.getId());
								book.setName(data.getName());
								book.setAuthorName(data.getAuthorName());
								book.setIcon(data.getIcon());
								book.setLastChapterId(data.getLastChapterList().get(0).getId());
								book.setLastChapterName(data.getLastChapterList().get(0).getName());
								book.setUpdateTime(data.getLastChapterList().get(0).getShowTime());
							}
						} catch (Exception e) {
							e.printStackTrace();
							book = null;
						}
						callback.proDirectoryData(book);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.e("BookNetUtils", "getBookInfoAsync " + content);
						callback.proDirectoryData(null);
					}
				});
	}

	/**
	 * Syncs the local shelf with the user's server shelf (POST R2 "bookshelf"): server books missing
	 * locally go to the head of the local shelf, and local books missing on the server are added
	 * there (POST R1 "/follow/{id}/2/add").
	 */
	public static void synTheLocalBookshelf(final Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		new AsyncHttpClient().post(context, APIProtocol.getRootURL2() + "bookshelf", new RequestParams(map),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						BaseDataBean<BaseListDataBean<BookBean>> result;
						try {
							Type type = new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>() {}.getType();
							result = new Gson().fromJson(json, type);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if (result == null || !"1".equals(result.getResult()) || result.getData() == null) {
							return;
						}
						ArrayList<BookBean> netBooks = result.getData().getBookList();
						if (netBooks == null) {
							netBooks = new ArrayList<BookBean>();
						}
						ArrayList<BookBean> localBooks = BookFileUtils.readCacheBooklist();
						if (localBooks == null) {
							localBooks = new ArrayList<BookBean>();
						}
						HashSet<String> netIds = new HashSet<String>();
						HashSet<String> localIds = new HashSet<String>();
						for (int i = 0; i < netBooks.size(); i++) {
							netIds.add(netBooks.get(i).getId());
						}
						for (int i = 0; i < localBooks.size(); i++) {
							localIds.add(localBooks.get(i).getId());
						}
						for (int i = 0; i < netBooks.size(); i++) {
							BookBean b = netBooks.get(i);
							if (!localIds.contains(b.getId())) {
								// First sight of the book: its last chapter id is kept for the update check.
								SPUtil.putString(b.getId() + "_lastChapterId", b.getLastChapterId());
								BookFileUtils.addBook(b);
							}
						}
						for (int i = 0; i < localBooks.size(); i++) {
							BookBean b = localBooks.get(i);
							BookFileUtils.addBook(b);
							if (b.getId() != null && !netIds.contains(b.getId())) {
								follow(context, b.getId());
							}
						}
						BookFileUtils.saveBooks();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.e("BookNetUtils", "synTheLocalBookshelf " + content);
					}
				});
	}

	private static void follow(Context context, final String bookId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		new AsyncHttpClient().post(context, APIProtocol.getRootURL() + "/follow/" + bookId + "/2/add",
				new RequestParams(map), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.e("BookNetUtils", "follow " + bookId + " " + content);
					}
				});
	}
}
