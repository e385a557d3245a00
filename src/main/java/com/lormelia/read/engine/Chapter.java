/*
 * Holds one book chapter: its ids, server metadata, the raw command text and the pages computed
 * from it, plus a DataState of load flags. OpenChapter starts a thread running mGetData, which
 * decrypts a cached file if one exists or else posts to the server; both paths end in ParseJosn.
 * On success ParseJosn builds command text and calls SetContent, which has BookPageFactory
 * paginate and then notifies the refresh listener. On failure it sets state flags and refreshes.
 * The drawing flag, set by both refresh methods, blocks AllowFilp and makes OnRefreshAsyn wait,
 * and InitData resets the object before reuse.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.ChapterDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.EncryptUtils;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.lormelia.read.engine.cmd.Command;
import com.lormelia.read.engine.cmd.WordLine;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Chapter {

	/**
	 * Passed to EncryptUtils both when saving a cache file and when reading one back, so the two
	 * calls must keep using the same key.
	 */
	private static final String SKEY = "123456789012345678901234567890123456789088888888";
	public String bid;// 书id
	public String cid;// 章节id
	public String name = "";// 章节名字
	String content = "";// 章节内容
	List<Vector<WordLine>> pages = new ArrayList<Vector<WordLine>>();// 章节里的页
	public boolean isFree = false;
	public DataState state = new DataState();// 当前章节加载状态
	/**
	 * Set whenever a load ends, whether it succeeds or fails, so AllowFilp can allow flipping onto
	 * an error page.
	 */
	boolean drawedWaitData = false;
	/**
	 * Set true by OnRefresh and OnRefreshAsyn before the listener runs; SetContent and
	 * OnRefreshAsyn poll it before going on.
	 */
	boolean drawing = false;// 是否正在刷新
	public int type = 1;
	Thread thread = null;
	public String balance;
	public String words;
	public String price;
	public String ydq_num;// 月度券数量
	public String group;// 章节的分组标识

	/**
	 * 定时启动OnActionTimeListener
	 */
	private Runnable OnActionTimeListener = null;

	/**
	 * 点击屏幕特定区域要执行的任务
	 */
	private Runnable OnClickRectChangeListener = null;

	/**
	 * 设置定时启动任务.
	 * 
	 * @param r
	 *            定时要执行的任务
	 */
	public void SetOnActionTimeListener(Runnable r) {
		OnActionTimeListener = r;
	}

	/**
	 * 执行OnActionTime任务.
	 */
	public void OnActionTime() {
		if (OnActionTimeListener != null) {
			OnActionTimeListener.run();
		}
	}

	/**
	 * 设置屏幕点击区域可能需要的监视程序.
	 * 
	 * @param r
	 *            要执行的任务
	 */
	public void SetOnClickRectChangeListener(Runnable r) {
		OnClickRectChangeListener = r;
	}

	/**
	 * 屏幕点击后若在需要的区域，执行OnClickRectChange任务.
	 */
	public void OnClickRectChange() {
		if (OnClickRectChangeListener != null) {
			OnClickRectChangeListener.run();
		}
	}

	/**
	 * cid is left null here; it must be assigned before OpenChapter, since the cache path and the
	 * request URL both append it.
	 */
	public Chapter(Context context, String bid) {
		this.bid = bid;
		this.context = context;
	}

	/**
	 * 设置本章的文本内容并计算分页
	 * 
	 * @param content
	 */
	public void SetContent(String content) {
		this.content = content;

		// 将数据和当前的设置传给BookPageFactory,由Factory执行绘图准备工作
		// 如果上次分页的任务还没有退出，应该等待
		pages.clear();
		int sleepndex = 0;
		// Polls every 100 ms for at most 50 rounds, about 5 seconds, while another pagination and
		// a refresh are both running; after that it carries on regardless.
		while (state.calcPages && drawing && sleepndex < 50) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sleepndex++;
		}
		// calcPages brackets the factory call so that a concurrent SetContent waits in the loop
		// above.
		state.calcPages = true;
		BookPageFactory.Instance().SetbookData(this);
		state.calcPages = false; // 分页计算完成，清除计算中的标志

		// Both flags are set so that AllowFilp returns true once drawing is cleared.
		state.success = true;
		this.drawedWaitData = true;
		OnRefresh();
	}

	/**
	 * 得到所有页
	 * 
	 * @return
	 */
	public List<Vector<WordLine>> GetPages() {
		return pages;
	}

	/**
	 * 所有页是否为空
	 * 
	 * @return
	 */
	public boolean isEmptyPages() {
		return pages.size() == 0;
	}

	/**
	 * 清除所有页
	 */
	public void ClearPages() {
		pages.clear();
	}

	/**
	 * 清除所有的数据，使得再次进入的时候重新分析
	 */
	public void ClearData() {
		content = "";
		pages.clear();
	}

	/**
	 * 总的页数
	 * 
	 * @return
	 */
	public int PageSize() {
		return pages.size();
	}

	/**
	 * 换了内容绘图参数的时候需要调用
	 */
	public void ReLoadContent() {
		// Re-paginates the stored content, so after ClearData it paginates an empty string.
		this.SetContent(content);
	}

	/**
	 * 是否需要上一章
	 * 
	 * @param page
	 * @return
	 */
	public boolean needPreChapter(int page) {
		// Page numbers here are 1-based: page 1 and anything below it return true.
		return (page < 2);
	}

	/**
	 * 是否需要下一章
	 * 
	 * @param page
	 * @return
	 */
	public boolean needNextChapter(int page) {
		// With 10 pages this is true for page 10 and above, so the last 1-based page already
		// counts.
		return (page > this.pages.size() - 1);
	}

	/**
	 * 是否是第一页
	 * 
	 * @param page
	 * @return
	 */
	public boolean isfirstPage(int page) {
		return (page == 1);
	}

	/**
	 * 是否是最后一页
	 * 
	 * @param page
	 * @return
	 */
	public boolean islastPage(int page) {
		// 1-based: with 10 pages, page 10 is the last.
		return (page == this.pages.size());
	}

	/**
	 * 得到指定一页，从0开始
	 * 
	 * @param index
	 * @return 这一页的内容
	 */
	public Vector<WordLine> GetPages(int index) {
		// 0-based, unlike the page checks above; an index out of range gives an empty page instead
		// of throwing.
		if (index >= 0 && index < pages.size()) {
			return pages.get(index);
		} else {
			return new Vector<WordLine>();
		}
	}

	private Context context = null;

	// 从网站获取章节内容
	private void getData(Context context) {
		// The checks run in order: network, then login for paid chapters only. Each early exit
		// sets its flag and drawedWaitData before refreshing, so the listener can show that state.
		if (!PublicUtil.isNetworkAvailable(context)) {
			this.state.noNetwork = true;
			this.drawedWaitData = true;
			OnRefreshAsyn();
		} else if (!isFree && !SystemUtil.isLogin()) {
			state.needLogin = true;
			drawedWaitData = true;
			OnRefreshAsyn();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			// The stored token is sent as "sd"; it is an empty string if none is saved.
			String sid = SPUtil.getString("token", "");
			map.put("sd", sid);
			RequestParams params = new RequestParams(map);
			// For example, bid "12" and cid "345" post to root + "book/12_345".
			client.post(context, APIProtocol.getRootURL() + "book/" + this.bid
					+ "_" + this.cid, params,
					new SimpleAsyncHttpResponseHandler(context, false) {
						@Override
						public void success(String resultData) {

							// lock1 is static, so responses for all chapters are parsed one at a
							// time.
							synchronized (lock1) {
								ParseJosn(resultData, true);
							}

						}

						@Override
						public void failure(Throwable t, String s) {
							ToastAlone.showShortToast("服务器链接失败");
							returnDataError();
						}

						@Override
						public void returnDataError() {
							state.loadedError = true;
							state.errMsg = "404";
							drawedWaitData = true;
							OnRefreshAsyn();
						}
					});
		}
	}

	/**
	 * A response counts as success only if the result is "1" and data is present. Its content is
	 * wrapped with the title and the author's note by Command.createNormalCmd before pagination.
	 * isSave is false when the text came from the cache, so the file is not rewritten.
	 */
	private void ParseJosn(String resultData, boolean isSave) {
		Gson gson = new Gson();
		Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
		}.getType();
		BaseDataBean<ChapterDetailBean> chapter;
		try {
			chapter = gson.fromJson(resultData, type);

			if (chapter != null && chapter.getData() != null
					&& "1".equals(chapter.getResult())) {
				String text = chapter.getData().getContent();
				String name1 = chapter.getData().getName();
				String cid1 = chapter.getData().getId();
				String cmd = Command.createNormalCmd(name1, text, chapter
						.getData().getAuthorSay());
				name = name1;
				group = chapter.getData().getGroup();
				Document.Instance().book.group = group;
				SetContent(cmd);
				// 如果是600不保存
				if (isSave && !"600".equals(chapter.getError_no())) {
					this.saveChapterFile(cid1, resultData);
				}
				// Returns early because SetContent has already called OnRefresh.
				return;
			} else {
				if ("601".equals(chapter.getError_no())) {
					this.state.needPay = true;
				} else if ("602".equals(chapter.getError_no())) {
					this.state.payError = true;
					this.state.errMsg = chapter.getData().getBalance();
					this.ydq_num = chapter.getData().getMtTicket();
				} else {
					this.state.loadedError = true;
					this.state.errMsg = chapter.getError_no();
				}
				// For 601 and 602 it keeps the purchase details and any returned content for
				// display.
				if ("601".equals(chapter.getError_no())
						|| "602".equals(chapter.getError_no())) {
					this.ydq_num = chapter.getData().getMtTicket();
					this.balance = chapter.getData().getBalance();
					this.price = chapter.getData().getPrice();
					this.words = chapter.getData().getWords();
					this.group = chapter.getData().getGroup();
					Document.Instance().book.group = group;
					this.content = chapter.getData().getContent();
				}
			}
		} catch (JsonSyntaxException e) {
			state.loadedError = true;
			state.errMsg = "eee";
			e.printStackTrace();
		}
		// Every path that is not a success ends here, and the refresh may wait up to about 5 s for
		// a running draw.
		this.drawedWaitData = true;
		OnRefreshAsyn();
	}

	/**
	 * lock is static, so mGetData runs for one chapter at a time across all instances. getData
	 * only starts the request, so the lock does not cover the response.
	 */
	private static Object lock = new Object();
	private static Object lock1 = new Object();

	// 优先读取本地缓存的章节文件，没有时从网站获取
	Runnable mGetData = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				try {
					try {
						File cacheDir;
						if (com.lormelia.motiereader.utils.FileUtil.isHaveSDCard()) {
							cacheDir = Environment.getExternalStorageDirectory();
						} else {
							cacheDir = Environment.getDataDirectory();
						}
						File chpterFile = new File(cacheDir.getPath()
								+ "/LormeliaReader/book/" + bid + "/" + cid);
						if (chpterFile.exists()) {
							String resultData = EncryptUtils.decrypt(chpterFile, SKEY);
							ParseJosn(resultData, false);
						} else {
							getData(context);
						}
					} catch (Throwable t) {
						state.loadedError = true;
						state.errMsg = "file";
						drawedWaitData = true;
						OnRefreshAsyn();
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	};

	public void OpenChapter() {
		// Each call starts a new thread; InitData interrupts the previous one if it is still
		// alive.
		thread = new Thread(mGetData);
		thread.start();
	}

	public void InitData() {
		drawing = false;
		drawedWaitData = false;
		isFree = false;
		pages.clear();
		// A fresh DataState clears every load flag at once; bid, cid, name and the listeners are
		// kept.
		state = new DataState();
		type = 1;
		price = "";
		words = "";
		content = "";
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = null;
	}

	/**
	 * Files are named by the id the server returned, while reads and deletes use this.cid; mkdirs
	 * creates the book folder first.
	 */
	private void saveChapterFile(String chapterid, String content) {
		File cacheDir;
		if (com.lormelia.motiereader.utils.FileUtil.isHaveSDCard()) {
			cacheDir = Environment.getExternalStorageDirectory();
		} else {
			cacheDir = Environment.getDataDirectory();
		}
		File direc = new File(cacheDir.getPath() + "/LormeliaReader/book/" + bid
				+ "/" + chapterid);
		direc.getParentFile().mkdirs();

		File chpterFile = new File(direc.getPath());
		EncryptUtils.encrypt(chpterFile, SKEY, content);
	}

	OnRefreshListener refreshListener;

	public void setRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Calls the listener at once, while OnRefreshAsyn first waits up to about 5 s for drawing to
	 * clear.
	 */
	public void OnRefresh() {
		drawing = true;
		if (refreshListener != null) {
			refreshListener.OnRefresh(this);
		}
	}

	public void OnRefreshAsyn() {
		int sleepndex = 0;
		while (drawing && sleepndex < 50) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sleepndex++;
		}
		drawing = true;
		if (refreshListener != null) {
			refreshListener.OnRefresh(this);
		}
	}

	/**
	 * For example, after an error drawing is false, success is false and drawedWaitData is true,
	 * so flipping is allowed.
	 */
	public boolean AllowFilp() {
		return !drawing && (state.success || drawedWaitData);
	}

	public void deleteFile() {
		File cacheDir;
		if (com.lormelia.motiereader.utils.FileUtil.isHaveSDCard()) {
			cacheDir = Environment.getExternalStorageDirectory();
		} else {
			cacheDir = Environment.getDataDirectory();
		}
		File dir = new File(cacheDir.getPath() + "/LormeliaReader/book/" + bid
				+ "/" + cid);
		// Both delete helpers are called on the same cache path that mGetData reads.
		com.lormelia.motiereader.utils.FileUtil.delFile(dir);
		com.lormelia.motiereader.utils.FileUtil.deleteFile(dir);
	}

	public interface OnRefreshListener {
		public void OnRefresh(Chapter data);
	}

}
