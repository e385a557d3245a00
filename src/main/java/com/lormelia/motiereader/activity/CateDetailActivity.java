/*
 * Shows the books of one category as a pull-to-refresh list, filtered by a tag strip that is
 * rebuilt on each full reload. initData reads the category id, name and starting tag from the
 * launching intent and sends the first request through getTag. Tag clicks and both pull gestures
 * also end in getTag. The gesture handlers and the response callback share three fields: limit is
 * sent as the page size and grows by 10 after every successful load, start set to -1 marks that
 * everything has loaded, and isDown decides whether a response rebuilds the tags and replaces the
 * list.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.CateAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class CateDetailActivity extends LormeliaBaseActivity implements View.OnClickListener{

	private PullToRefreshListView ptrLv;
	private LinearLayout tag_lin;
	private ListView book_list;
	private CateAdapter mAdatper;
	private ArrayList<BookBean> mBookData;
	private TextView cate_name, cate_name1;
	private String catename;
	/**
	 * Overwritten by the intent's "tag" extra in initData, so the empty default is only a starting
	 * value.
	 */
	private String tag ="";
	/**
	 * Sent as pageSize. Instead of requesting an offset, each further load asks for a larger page:
	 * 10, then 20, then 30.
	 */
	private int limit = 10;
	private int total;
	/**
	 * Only ever compared against -1, the marker set once the loaded count equals the server's
	 * total; resetting it to 0 allows loading again.
	 */
	private int start;
	/**
	 * True for the first load and for pull-down. Pull-up sets it false, so the response takes the
	 * adapter's addDatas path instead of rebuilding the tags and replacing the list.
	 */
	private boolean isDown = true;
	private String sortid;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.mt_cate_detail);
		super.onCreate(arg0);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void initView() {
		this.ptrLv = (PullToRefreshListView) findViewById(R.id.book_list);
		this.tag_lin = (LinearLayout) findViewById(R.id.tag_lin);
		this.cate_name = (TextView) findViewById(R.id.cate_name);
		this.cate_name1 = (TextView) findViewById(R.id.cate_name1);
		this.book_list = this.ptrLv.getRefreshableView();
	}

	@Override
	protected void initData() {
		sortid = getIntent().getStringExtra("sortid");
		catename = getIntent().getStringExtra("cate_name");
		tag = getIntent().getStringExtra("tag");
		cate_name.setText(catename);
		cate_name1.setText(catename);
		// mBookData is still null at this point, which is why success treats a null list like a
		// pull-down and calls setDatas.
		getTag();
		mAdatper = new CateAdapter(mContext, imageLoader, mBookData);
		book_list.setAdapter(mAdatper);
	}
	
	/**
	 * Rebuilds the tag strip from the server's tag list. Old views are removed first so repeated
	 * full loads do not stack duplicate tags, and each tag view keeps its own index.
	 */
	private void setView(final ArrayList<String> mData) {
		this.tag_lin.removeAllViews();
		for (int i = 0; i < mData.size(); i++) {
			View view = View.inflate(mContext, R.layout.mt_sort_text, null);
			TextView sort_text = (TextView) view.findViewById(R.id.sort_text);
			sort_text.setText(mData.get(i));
			// Final copy of the loop index, because the anonymous listener can only capture final
			// locals.
			final int ii = i;
			sort_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting a tag re-queries from the first page.
					tag = mData.get(ii);
					limit = 10;
					start = 0;
					getTag();
				}
			});
			this.tag_lin.addView(view);
		}
	}

	/**
	 * Requests the current category and tag with the current page size; the books, the tag list
	 * and a total count come back in one BaseDataBean envelope.
	 */
	private void getTag() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", sortid);
		map.put("tag", tag);
		map.put("pageSize", "" + limit);
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext,
				APIProtocol.getRootURL() + "/sort/book?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						Gson gson = new Gson();
						BaseDataBean<BaseListDataBean<BookBean>> result;
						try {
							Type type = new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>() {
							}.getType();
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// Success needs a result code of "1" and a data body. A null result, such
						// as Gson returns for an empty body, shows the parse-failure text; any
						// other failure shows the server's error message.
						if (result == null || result.getData() == null
								|| !"1".equals(result.getResult())) {
							ToastAlone.showShortToast(result == null ? "数据解析失败" : result.getError_msg());
						} else {
							if (isDown || mBookData == null) {
								setView(result.getData().getTags());
								mBookData = result.getData().getData();
								mAdatper.setDatas(mBookData);
							}else {
								mBookData.clear();
								mAdatper.addDatas(result.getData().getData());
							}
							// Grows the page size so the next pull-up asks for 10 more rows; after
							// the first load, limit is 20.
							limit = limit + 10;
							total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
							// When the loaded count reaches total (say 25 books from the third
							// request, sent with pageSize 30), everything is marked as loaded so
							// pull-up stops requesting.
							if (mBookData.size() == total) {
								start = -1;
							}
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。05");
						// returnDataError is empty here, so a network failure leaves the current
						// list as it is.
						returnDataError();
					}
				});
	}
	
	@Override
	protected void setListener() {
		cate_name.setOnClickListener(this);
		book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(mContext, BookDesActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("bookId", mBookData.get(arg2-1).getId());
				startActivity(intent);
			}
		});
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh spinner closes after 100 ms whether or not the request has finished.
				new Handler() {}.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}

				}, 100);
				// Resets paging and marks a full reload, so the response rebuilds the tags and
				// replaces the list.
				limit = 10;
				start = 0;
				isDown = true;
				getTag();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				new Handler() {}.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 100);
				// Once every book has loaded, no request is sent and only the done message is
				// shown.
				if (-1 == start) {
					new Handler(){}.postDelayed(new Runnable() {

						@Override
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				} else {
					isDown = false;
					getTag();
				}
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cate_name:
			finish();
			break;
		}
	}

}
