/*
 * Shows the free-benefits book list by reading a recommendation JSON file from local storage, and
 * opens a book's detail page when a row is tapped. readFile_booklist parses the file.
 * getRecommendBookListByChannel then orders the three grids so the user's current channel comes
 * first, and setChannel tags each book with its grid number before the adapter receives the
 * combined list. Pulling down rereads the same file and closes the refresh spinner after one
 * second. loadDirectory and saveDirectory form a separate path: they fetch a book's chapter list,
 * cache it and open the reader, sharing the book_id, bookname, writername and bookDes fields.
 */
package com.lormelia.motiereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.MyBookFreeBenefitsAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.FreeBookBean;
import com.lormelia.motiereader.bean.GridListDataBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyBookFreeBenefitsActivity extends LormeliaBaseActivity implements
		View.OnClickListener {
	private ListView lv_free_benefits;
	/**
	 * Filled by readFile_booklist; item clicks index into it, so it must hold the same list the
	 * adapter shows.
	 */
	public ArrayList<FreeBookBean> mData;
	private PullToRefreshListView ptrLv;
	private MyBookFreeBenefitsAdapter mAdapter;
	
	
	
	// 点击进入阅读页面或者书目页 要传递的几个参数  book_id  bookname  writername bookdes
	private BookBean bookDes;
	private String book_id;
	private String bookname;
	private String writername;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.mt_book_free_benefits02);
		super.onCreate(arg0);
	}

	@Override
	protected void initView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.rankcate_list);
		// Only pulling down from the top triggers a refresh; there is no pull-up paging.
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_free_benefits = ptrLv.getRefreshableView();
	}

	@Override
	protected void initData() {
		// mData has not been read yet at this point; readFile_booklist right after fills it and
		// hands it to the adapter through setDatas.
		mAdapter =new MyBookFreeBenefitsAdapter(mContext, imageLoader, mData);
		readFile_booklist();// 读Json
	}

	@Override
	protected void setListener() {
		lv_free_benefits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The clicked position is shifted down by one to index mData, so position 1 opens the
			// first book; its id is kept in book_id and sent as the bookId extra.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 获得bookid 跳转至书本详情
				book_id = mData.get(position - 1).getId();
				
				
				Intent intent = new Intent();
				intent.setClass(mContext, BookDesActivity.class);
				intent.putExtra("bookId", book_id);
				startActivity(intent);
			}
		});

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新的上下文
				// 更新数据
				// 更新完后调用该方法结束刷新
				Handler handler = new Handler() {
				};
				// The spinner is closed on a fixed one-second timer, not when the reread finishes;
				// readFile_booklist below runs synchronously on the main thread right after this
				// is scheduled.
				handler.postDelayed(new Runnable() {
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 1000);
				readFile_booklist();// 从新读取  更新数据
			}

		});
	}
	
	
	public void loadDirectory(final String mBook_id,final String bookName) {
		HashMap<String, String> map_bookdes = new HashMap<String, String>();
		// userId falls back to "0" when no user id is stored.
		map_bookdes.put("userId", com.lormelia.android.utils.SPUtil.getString(
				"user_id", "0"));
		RequestParams params = new RequestParams(map_bookdes);
		asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "/book/"
				+ mBook_id + "/chapter?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String content) {
						// 解析书目json,并保存
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>() {
						}.getType();
						BaseDataBean<BaseListDataBean<ChapterBean>> result_book_directory;
						try {
							// 解析
							result_book_directory = gson.fromJson(content,
									type);
							// A null parse, as from empty content, stops here with a toast.
							if (result_book_directory == null) {
								ToastAlone.showShortToast("数据解析失败");
								return;
							}

							// 获取最后一章id
							ArrayList<ChapterBean> chapters = result_book_directory
									.getData().getData();
							// The last chapter's id is stored under the key
							// "<bookId>_lastChapterId"; an empty list leaves any earlier stored
							// value as it was.
							if (!chapters.isEmpty()) {
								SPUtil.putString(
										mBook_id + "_lastChapterId",
										chapters.get(chapters.size() - 1).getId());
							}

							// 缓存
							BookFileUtils.totalChapter(mBook_id, chapters);

						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}

						// Only result "1" with data goes on to the reader. bookDes, if set, gets
						// the server's lastPosition as its last chapter, and the same lastPosition
						// is passed on as the chapter to open.
						if (result_book_directory != null
								&& result_book_directory.getData() != null
								&& "1".equals(result_book_directory.getResult())) {
							book_id = mBook_id;
							BookFileUtils.totalChapter(book_id, result_book_directory
									.getData().getData());
							if (bookDes != null) {
								bookDes.setLastChapterId(result_book_directory.getData()
										.getLastPosition());
							}
							saveDirectory(content, result_book_directory.getData()
									.getLastPosition());
						} else {
							// Any other result code shows the server's error message instead of
							// opening the reader.
							ToastAlone
									.showShortToast(result_book_directory.getError_msg());
						}
						
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。" + 75);
						// returnDataError is empty here, so a network failure only toasts and
						// logs.
						returnDataError();
					}
				});
	}
	

	/**
	 * Saves the raw chapter-list JSON under book_id and opens ReaderDetailActivity at chapter
	 * firstid. It relies on loadDirectory having set book_id, and it passes the bookname and
	 * writername fields as they currently stand.
	 */
	public void saveDirectory(String content, String firstid) {

		
		BookFileUtils.saveBookDirectory(content, book_id);
		
		//跳转到阅读页
		Intent intent = new Intent();
		intent.setClass(mContext, ReaderDetailActivity.class);
		intent.putExtra("bookid", book_id);
		intent.putExtra("chapterid", firstid);
		intent.putExtra("bookname", bookname);
		intent.putExtra("writername", writername);
		
		// 判断是不是书架书
		if (BookFileUtils.isExistsInBooks(book_id)) {
			// 在书架
			intent.putExtra("flag", "");
		} else {
			// 不在书架
			intent.putExtra("flag", "book_des");
		}
		
		// bookDes travels as a Serializable extra and is null if it was never assigned.
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookDes", bookDes);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	
	/**
	 * Reads LormeliaReader/book/MyBook/recommendBookList under external storage when an SD card is
	 * present, otherwise under the data directory. A NullPointerException raised while reading,
	 * parsing or grouping is only logged, and the adapter keeps its previous data.
	 */
	private void readFile_booklist() {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>>() {}.getType();
			if(FileUtil.isHaveSDCard()){
				File = Environment.getExternalStorageDirectory();
			}else{
				File = Environment.getDataDirectory();
			}
			
			String json = FileUtil.readFileString(File.getPath() + "/LormeliaReader/book/MyBook/recommendBookList");
			BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result = gson.fromJson(json,type);
			
			// The stored channel decides which grid leads the list; with nothing stored, channel 1
			// is used.
			mData = getRecommendBookListByChannel(
					SPUtil.getInt("current_channel", 1), result);
			
			// The adapter is set again on each read, so the list rebinds and a pull-to-refresh
			// shows the reread file.
			mAdapter.setDatas(mData);
			lv_free_benefits.setAdapter(mAdapter);

		} catch (NullPointerException e1) {
			LogUtil.e(this, "200 NullPointerException");
		}
	}

	/**
	 * Root directory chosen by readFile_booklist on each read, either external storage or the data
	 * directory.
	 */
	public File File = null;
	@Override
	public void onClick(View v) {

		// The one handled view returns RESULT_OK with an empty "mes" to the caller, then closes
		// after a short delay.
		switch (v.getId()) {

		case R.id.free_benefits_zhezhao:

			Intent intent = new Intent();
			intent.putExtra("mes","");
			setResult(Activity.RESULT_OK, intent);
			exit();
			break;
		}
	}
	
	/**
	 * Posts finish() to run 500 ms later on the calling thread's looper.
	 */
	private void exit() {
		Handler handler = new Handler() {
		};
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}
	
	/**
	 * Concatenates the three grids with the current channel's grid first: channel 1 gives 1,3,2,
	 * channel 2 gives 2,3,1 and channel 3 gives 3,1,2. Any other channel value returns an empty
	 * list. A null data object or grid throws NullPointerException, which readFile_booklist
	 * catches.
	 */
	protected ArrayList<FreeBookBean> getRecommendBookListByChannel(
			int current_channel,
			BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result) {

		ArrayList<FreeBookBean> freeBooks = new ArrayList<FreeBookBean>();
		switch (current_channel) {
		case 1:
			setChannel(freeBooks, result.getData().getGrid_1().getBookList(), 1);
			setChannel(freeBooks, result.getData().getGrid_3().getBookList(), 3);
			setChannel(freeBooks, result.getData().getGrid_2().getBookList(), 2);
			break;
		case 2:
			setChannel(freeBooks, result.getData().getGrid_2().getBookList(), 2);
			setChannel(freeBooks, result.getData().getGrid_3().getBookList(), 3);
			setChannel(freeBooks, result.getData().getGrid_1().getBookList(), 1);
			break;
		case 3:
			setChannel(freeBooks, result.getData().getGrid_3().getBookList(), 3);
			setChannel(freeBooks, result.getData().getGrid_1().getBookList(), 1);
			setChannel(freeBooks, result.getData().getGrid_2().getBookList(), 2);
			break;
		}

		return freeBooks;
	}

	/**
	 * 给各频道显示的书籍设置对应的频道，并加入总列表
	 */
	private void setChannel(ArrayList<FreeBookBean> freeBooks,
			ArrayList<FreeBookBean> tfreeBooks, int i) {
		for (int j = 0; j < tfreeBooks.size(); j++) { // tfreeBooks更具频道的不同获取为 类型的集合

			tfreeBooks.get(j).setChannel(i); // 快速加入频道 做标记

		}

		// The source beans themselves are tagged and appended in their original order, so the grid
		// number travels with each book to the adapter.
		freeBooks.addAll(tfreeBooks);
	}
}
