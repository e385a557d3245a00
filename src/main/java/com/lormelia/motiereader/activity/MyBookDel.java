/*
 * Lets the user pick books from a grid and delete them. The book list arrives as the "mData"
 * intent extra. Each tap toggles a book's check mark and its id in bookSet, and the select-all
 * label toggles every item. Tapping the count opens MyBookDelPrompt for a result; on confirmation,
 * delBooks removes the chosen books from local storage, from the pinned-books JSON file and, when
 * a token is saved, from the server. Leaving by the back key, cancel or the back icon returns
 * mData with result code 3.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.MyBookGridDelAdapter;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.GridItem;
import com.lormelia.motiereader.view.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBookDel extends LormeliaBaseActivity implements View.OnClickListener {

	
	/**
	 * 全选/全不选
	 */
	private boolean misSelectedAll = false;
	private MyGridView gv_booklist;
	private ArrayList<BookBean> mData;
	private ScrollView sv_book_del;
	private MyBookGridDelAdapter myBookGridDelAdapter;
	private TextView tv_multiple_choice, tv_book_del_count, tv_book_del_cancel;
	private ImageView back_tv;
	/**
	 * 保存id的set
	 */
	private HashSet<String> bookSet = new HashSet<String>();
	/**
	 * Storage root for the pinned-books file: external storage when FileUtil reports an SD card,
	 * otherwise the data directory. It is set in initData, so readTopBookFile and saveFile depend
	 * on initData having run.
	 */
	private File File = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_book_del);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		gv_booklist = (MyGridView) findViewById(R.id.gv_booklist);
		sv_book_del = (ScrollView) findViewById(R.id.sv_book_del);

		tv_multiple_choice = (TextView) findViewById(R.id.tv_multiple_choice);
		tv_book_del_count = (TextView) findViewById(R.id.tv_book_del_count);
		tv_book_del_cancel = (TextView) findViewById(R.id.tv_book_del_cancel);

		back_tv = (ImageView) findViewById(R.id.back_tv);
	}

	@Override
	protected void initData() {
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}
		myBookGridDelAdapter = new MyBookGridDelAdapter(mContext, imageLoader,
				mData);
		// The adapter is built before mData is read from the intent, so setDatas on the next line
		// is what gives it the books.
		mData = (ArrayList<BookBean>) getIntent().getSerializableExtra("mData");
		myBookGridDelAdapter.setDatas(mData);
		gv_booklist.setAdapter(myBookGridDelAdapter);
		// Posted 10 ms later rather than called directly, so the scroll to the top runs after the
		// grid has been given its data.
		new Handler().postDelayed(new Runnable() {
			
					@Override
					public void run() {
						sv_book_del.scrollTo(0, 0);
						
					}
				}, 10);
	}

	@Override
	protected void setListener() {
		gv_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check mark's visibility is the selection state of that cell, and bookSet
				// mirrors it by book id; because bookSet is a set, a repeated add is ignored and
				// the count stays correct.
				ImageView selected = (ImageView) ((GridItem) view)
						.findViewById(R.id.selected);
				if (selected.getVisibility() == View.VISIBLE) {
					selected.setVisibility(View.GONE);
					bookSet.remove(mData.get(position).getId());
				} else if (selected.getVisibility() == View.GONE) {
					selected.setVisibility(View.VISIBLE);
					bookSet.add(mData.get(position).getId());
				}
				// For example, with books A and B checked, tapping A again hides its mark and
				// removes its id, and the label shows a count of 1.
				tv_book_del_count.setText(formatString(bookSet.size()));
			}
		});

		tv_multiple_choice.setOnClickListener(this);
		tv_book_del_cancel.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		tv_book_del_count.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
		case R.id.tv_book_del_cancel:
			exit();
			break;
		case R.id.tv_multiple_choice:
			// misSelectedAll flips on each tap, and the label names the next action: after
			// selecting all, it offers to deselect all.
			if (misSelectedAll) {
				misSelectedAll = false;
				selectOrSelectedAll(misSelectedAll);
				tv_multiple_choice.setText("全  选");
			} else {
				misSelectedAll = true;
				selectOrSelectedAll(misSelectedAll);
				tv_multiple_choice.setText("全不选");
			}
			break;
		case R.id.tv_book_del_count:
			// The prompt opens only when something is selected; requestCode 0 is the value
			// onActivityResult matches.
			if (bookSet.size() > 0) {
				Intent intent = new Intent(mContext, MyBookDelPrompt.class);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity finishes through exit, with its
		// result, instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出不做删除操作
	 */
	private void exit() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MyBookDel_mData", mData);
		intent.putExtras(bundle);
		// Result code 3 carries mData back under "MyBookDel_mData", so the caller gets the list as
		// it stands when leaving.
		setResult(3, intent);
		finish();
	}
	
	
	/**
	 * 批量选择
	 * @param isSelectedAll
	 */
	private void selectOrSelectedAll(boolean isSelectedAll) {
		// Selecting adds the id of each position up to gv_booklist.getCount(); deselecting hides
		// every mark and then clears bookSet in one step.
		if (isSelectedAll) {
			for (int i = 0; i < gv_booklist.getCount(); i++) {
				GridItem gridItem = (GridItem) gv_booklist.getChildAt(i);
				ImageView mImageView = (ImageView) gridItem.findViewById(R.id.selected);
				mImageView.setVisibility(View.VISIBLE);
				bookSet.add(mData.get(i).getId());
			}
		} else {
			for (int i = 0; i < gv_booklist.getCount(); i++) {
				GridItem gridItem = (GridItem) gv_booklist
						.getChildAt(i);
				ImageView mImageView = (ImageView) gridItem
						.findViewById(R.id.selected);
				mImageView.setVisibility(View.GONE);
			}
			bookSet.clear();
		}
		tv_book_del_count.setText(formatString(bookSet.size()));
	}

	private String formatString(int count) {
		// Fills the count into the R.string.selection format; for example, two selected books
		// format with count 2.
		return String.format(getString(R.string.selection), count);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyBookDelPrompt sets RESULT_OK only on confirm.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			delBooks();
			// 改变SP值，通知我的书架页面刷新书架
			SPUtil.putBoolean("readFile_booklist", true);
		}
	}

	private ArrayList<BookBean> topData;
	/**
	 * 删除操作
	 */
	private void delBooks() {
		// Copies the selected ids into a list for BookFileUtils.
		Iterator<String> it = bookSet.iterator();
		ArrayList<String> bookids = new ArrayList<String>();
		while (it.hasNext()) {
			bookids.add(it.next());
		}
		// 删除本地书籍
		BookFileUtils.delLocalBookByIds(bookids, mData);
		// 删除置顶书籍
		topData = readTopBookFile();
		it = bookSet.iterator();
		while (it.hasNext() && topData != null) {// 防止空指针异常
			String bookid = it.next();
			// Removes from the pinned list the entries whose id matches a selected id; saveFile
			// then writes the updated list back.
			for (int i = 0; i < topData.size(); i++) {
				if (bookid.equals(topData.get(i).getId())) {
					topData.remove(i);// 删除全局变量中置顶的书籍，保存在SD卡
				}
			}
		}
		saveFile(topData);

		// 删除服务器上的书籍
		if(!TextUtils.isEmpty(SPUtil.getString("token", ""))){
			// A fresh iterator is needed because the one above has been used up.
			it = bookSet.iterator();
			deleteData(it);
		}
		
		// After deleting, this clears the marks and bookSet, and the next lines reset the count
		// and refresh the grid.
		selectOrSelectedAll(false);
		tv_book_del_count.setText(formatString(0));
		myBookGridDelAdapter.notifyDataSetChanged();
	}


	/**
	 * 读SD卡里面置顶数据
	 * @return
	 */
	private ArrayList<BookBean> readTopBookFile() {
		// Gson.fromJson returns null for null or empty text, and then the empty list set here is
		// replaced by null.
		ArrayList<BookBean> topBookData = new ArrayList<BookBean>();
		try {
			Gson gson = new Gson();
			String json = FileUtil.readFileString(File.getPath()
					+ MYBOOK_TOP_FILE);
			Type type = new TypeToken<ArrayList<BookBean>>() {
			}.getType();
			topBookData = gson.fromJson(json, type);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return topBookData;
	}

	/**
	 * The path ends with a separator, but java.io.File drops a trailing separator, so for a root R
	 * the file is R/LormeliaReader/data/cache/mybook_top and its parent is the cache folder.
	 */
	private final String MYBOOK_TOP_FILE = "/LormeliaReader/data/cache/mybook_top/";
	
	/**
	 * 保存数据到本地文件
	 */
	private void saveFile(ArrayList<BookBean> topData) {

		Gson gson = new Gson();
		File file = new File(File.getPath() + MYBOOK_TOP_FILE);
		// Creates the missing folders up to the cache folder so that writeFile has a directory to
		// write into.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileUtil.writeFile(file.getPath(), gson.toJson(topData));
		// Marks the pinned list as changed under "refresh_top_book" in SPUtil.
		SPUtil.putBoolean("refresh_top_book", true);
	}

	/**
	 * 删除服务器数据
	 */
	private void deleteData(Iterator<String> ith) {
		String url = APIProtocol.getRootURL2() + "follow_book_remove";
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is sent as "sd", and bookId is added once per selected id, so one request
		// carries them all; for example, two selections send bookId twice.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		while (ith.hasNext()) {
			params.add("bookId", ith.next());
		}
		asyncHttpClient.post(mContext, url, params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						try {
							String result = new JSONObject(json)
									.getString("result");
							// Only result "1" produces a toast; any other result gives no message.
							if ("1".equals(result)) {
								ToastAlone.showShortToast("删除成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastAlone.showShortToast("解析失败");
						}
					}

					@Override
					public void returnDataError() {
						
					}

					@Override
					public void failure(Throwable error, String content) {
						returnDataError();
						ToastAlone.showShortToast("删除失败,服务器连接异常");
					}
				});
	}
	
	
	

}
