/*
 * Shows rankings as a grid of rank names, two per row, above a stack of ranked sections that each
 * carry their own book list. Data comes first from a cached JSON file on external storage, or on
 * the data directory when there is no SD card. If the cache cannot be read, the stored "rank_md5"
 * digest is cleared and the server is asked instead. An accepted server reply replaces both lists,
 * stores the reply's MD5 (sent back as "mark" on the next request), rebuilds the views and
 * rewrites the cache. A "change_position" broadcast, registered only between onResume and onPause,
 * and pull-to-refresh also trigger a new request.
 */
package com.lormelia.motiereader.fragement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.ListViewForScrollView;
import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.CateRankActivity;
import com.lormelia.motiereader.adapter.CateRankAdapter2;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.RankBookBean;
import com.lormelia.motiereader.bean.RankDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.MD5Util;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the two lists in fields so the click listeners built by setView read them when tapped, not
 * when built.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RankFragement extends LormeliaBaseFragment implements
		View.OnClickListener {
	private View rootView;
	private PullToRefreshScrollView rank_scrollview;
	private LinearLayout rank_name_lin;
	private LinearLayout rank_detail_lin;
	// Last reply parsed by getData, overwritten on every successful parse.
	private BaseDataBean<BaseListDataBean<RankBookBean<RankDetailBean>>> myRankBook;
	// Entries shown as tappable names in the two-per-row grid; null until initData or a load
	// assigns it.
	private ArrayList<RankBookBean<RankDetailBean>> nameData;
	// Each entry becomes one section whose list shows its getData() books.
	private ArrayList<RankBookBean<RankDetailBean>> detailData;
	private CateRankAdapter2 mAdapter;
	// Reassigned to each section's book list while setView builds that section.
	private ArrayList<RankDetailBean> bookDate;
	private MyBroadcast broadcast;
	// Storage root used by saveFile; set on each setUserVisibleHint call.
	private File jsonDir = null;
	// Storage root used by readerFile, chosen again on every read.
	private File storageRoot = null;
	Gson gson = new Gson();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (FileUtil.isHaveSDCard()) {
			jsonDir = Environment.getExternalStorageDirectory();
		} else {
			jsonDir = Environment.getDataDirectory();
		}
		// Load the cache only while neither list has been assigned; every visibility change is
		// passed on to the superclass.
		if (isVisibleToUser && detailData == null && nameData == null) {
			super.setUserVisibleHint(isVisibleToUser);
			// Posted on a new Handler, so the cache read runs on the calling thread's looper about
			// 100 ms later.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					readerFile();
				}
			}, 100);
		} else {
			super.setUserVisibleHint(isVisibleToUser);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mt_rank_fragment, null, false);
		broadcast = new MyBroadcast();
		// The cache is read once on creation as well, so it can be read again when a visibility
		// hint also schedules it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				readerFile();
			}
		}, 100);
		return rootView;
	}

	// Stores the choice that getData sends as "f"; getData falls back to 1 when nothing is stored.
	private void change(int i) {
		SPUtil.putInt("select_setting", i);
	}

	@Override
	protected void initView() {
		rank_scrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.rank_scrollview);
		rank_name_lin = (LinearLayout) rootView.findViewById(R.id.rank_name_lin);
		rank_detail_lin = (LinearLayout) rootView.findViewById(R.id.rank_detail_lin);
	}

	@Override
	protected void initData() {
		// Once these are non-null, setUserVisibleHint no longer schedules a cache read.
		nameData = new ArrayList<RankBookBean<RankDetailBean>>();
		detailData = new ArrayList<RankBookBean<RankDetailBean>>();
		bookDate = new ArrayList<RankDetailBean>();
	}

	private void setView() {

		// Both containers are cleared so a rebuild replaces the old rows instead of appending to
		// them.
		rank_name_lin.removeAllViews();
		rank_detail_lin.removeAllViews();
		for (int i = 0; i < detailData.size(); i++) {
			View view = View.inflate(mContext, R.layout.mt_rank_item_new, null);
			TextView rank_item_name = (TextView) view
					.findViewById(R.id.rank_item_name);
			TextView rank_item_more = (TextView) view
					.findViewById(R.id.rank_item_more);
			ListViewForScrollView listView = (ListViewForScrollView) view
					.findViewById(R.id.rankcate_list);
			bookDate = detailData.get(i).getData();
			mAdapter = new CateRankAdapter2(mContext, imageLoader, bookDate);
			listView.setAdapter(mAdapter);
			// Captured so each listener looks up its own section in detailData when clicked.
			final int pos = i;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					intent.setClass(mContext, BookDesActivity.class);
					// Looks up the tapped row inside section pos.
					intent.putExtra("bookId",
							detailData.get(pos).getData().get(position).getId());
					startActivity(intent);

				}
			});
			// The first section hides its "more" link; every other section opens CateRankActivity
			// with its url and name.
			if (i == 0) {
				rank_item_more.setVisibility(View.GONE);
			}
			rank_item_name.setText(detailData.get(pos).getName());
			rank_item_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CateRankActivity.class);
					intent.putExtra("url", detailData.get(pos).getUrl());
					intent.putExtra("name", detailData.get(pos).getName());
					startActivity(intent);

				}
			});
			rank_detail_lin.addView(view);
		}
		// The name grid is built about 100 ms after the sections, and its container is cleared
		// again right before.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				rank_name_lin.removeAllViews();
				View view = null;
				TextView rank_item_tv1 = null;
				TextView rank_item_tv2 = null;
				int num = 0;
				// Rank names are laid out two per row
				for (int j = 0; j < nameData.size(); j++) {
					if (num == 0) {
						view = View.inflate(mContext,
								R.layout.mt_rank_item_new2, null);
						rank_item_tv1 = (TextView) view
								.findViewById(R.id.rank_item_tv1);
						rank_item_tv2 = (TextView) view
								.findViewById(R.id.rank_item_tv2);
					}

					// Even indexes fill the left cell and odd indexes the right. The row is added
					// once both are filled, so names 0 and 1 share the first row, 2 and 3 the
					// second; the last name of an odd count gets a row of its own.
					if (j % 2 == 0) {
						num++;
						final String url = nameData.get(j).getUrl();
						final String name = nameData.get(j).getName();
						rank_item_tv1.setText(name);
						rank_item_tv1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										CateRankActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("name", name);
								startActivity(intent);

							}
						});
					} else if (j % 2 == 1) {
						final String url = nameData.get(j).getUrl();
						final String name = nameData.get(j).getName();
						rank_item_tv2.setText(name);
						rank_item_tv2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										CateRankActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("name", name);
								startActivity(intent);

							}
						});
						num++;
					}
					// For an odd count, the last name sits at an even index with num at 1; this
					// bump makes num 2 so that row is still added. With five names, j=4 sets num
					// to 1, then 2, and the row is added with only its left cell set.
					if (j == nameData.size() - 1) {
						if (j % 2 == 1) {

						} else {
							num++;
						}
					}
					if (num == 2) {
						num = 0;
						rank_name_lin.addView(view);
					}
				}
			}
		}, 100);

	}

	@Override
	public void onResume() {
		// Registered on every resume and paired with the unregister in onPause.
		IntentFilter filter = new IntentFilter("change_position");
		mContext.registerReceiver(broadcast, filter);
		super.onResume();
	}

	private void readerFile() {
		try {
			// A local Gson shadows the field of the same name.
			Gson gson = new Gson();
			final Type type = new TypeToken<BaseDataBean<BaseListDataBean<RankBookBean<RankDetailBean>>>>() {
			}.getType();
			String json;

			if (FileUtil.isHaveSDCard()) {
				storageRoot = Environment.getExternalStorageDirectory();
			} else
				storageRoot = Environment.getDataDirectory();
			// Reads from the same cache path that saveFile writes to.
			json = FileUtil.readFileString(storageRoot.getPath()
					+ "/LormeliaReader/data/cache/rank_json/");
			BaseDataBean<BaseListDataBean<RankBookBean<RankDetailBean>>> result = gson
					.fromJson(json, type);
			// Gson returns null for null or empty input, so a missing cache makes result.getData()
			// throw the NullPointerException caught below.
			nameData = result.getData().getNameList();
			detailData = result.getData().getDetailList();
			setView();
		} catch (NullPointerException e) {
			// An empty digest is stored before the request, so getData sends an empty mark.
			SPUtil.putString("rank_md5", "");
			getData();
		}

	}

	@Override
	protected void setListener() {
		rank_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The digest is cleared 100 ms later, after the request at 288 has already
						// read it, so that request still sends the previous mark.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								SPUtil.putString("rank_md5", "");
								rank_scrollview.onRefreshComplete();
							}
						}, 100);
						getData();
					}
				});
	}

	@Override
	public void onClick(View v) {

		// Only a default case exists, so every click is ignored here.
		switch (v.getId()) {
		default:
			break;
		}

	}

	private void saveFile(String json) {
		try {
			File dir = new File(jsonDir.getPath() + "/LormeliaReader/data/cache/rank_json/");
			// A path that is not a directory, whether missing or an ordinary file, is deleted and
			// created as a directory.
			if (dir.isDirectory()) {

			} else {
				dir.delete();
				dir.mkdirs();
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Exceptions while writing are swallowed, so a failed save leaves the earlier cache as
			// it was.
			FileUtil.writeFile(dir.getPath(), json);
		} catch (Exception e) {

		}
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The digest of the last accepted reply, or empty when none has been stored or it was
		// cleared.
		map.put("mark", SPUtil.getString("rank_md5", ""));
		map.put("f", SPUtil.getInt("select_setting", 1) + "");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext, APIProtocol.getRootURL()
				+ "/top10/index/both/total", params,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						try {
							final Type type = new TypeToken<BaseDataBean<BaseListDataBean<RankBookBean<RankDetailBean>>>>() {
							}.getType();
							// On a syntax error the method returns before the lists, digest or
							// cache are touched.
							myRankBook = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// Only a reply with data and result "1" is applied; any other parsed reply
						// shows its error message.
						if (myRankBook != null && myRankBook.getData() != null
								&& "1".equals(myRankBook.getResult())) {
							nameData = myRankBook.getData().getNameList();
							detailData = myRankBook.getData().getDetailList();
							// The digest is the MD5 of the raw JSON text, the same text saved to
							// the cache.
							SPUtil.putString("rank_md5",
									MD5Util.getMD5Str(json));
							setView();
							saveFile(json);
						} else if (myRankBook != null) {
							ToastAlone.showShortToast(myRankBook.getError_msg());
						}

					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone
								.showShortToast("网络不给力，请重试。");
						// Logs the same message the toast shows.
						LogUtil.e(this,  "网络不给力，请重试。73");
						returnDataError();
					}

				});
	}

	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(broadcast);
	}

	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, and any value other than 1, 2 or 3 falls through with no
			// effect.
			int position = intent.getIntExtra("position", 0);
			switch (position) {
			case 1:
				// Sets the flag and the selection, then asks the server for rankings in the newly
				// chosen mode.
				SPUtil.putBoolean("rank_flush_flag", true);
				change(1);
				getData();

				break;
			case 2:
				SPUtil.putBoolean("rank_flush_flag", true);
				change(2);
				getData();
				break;
			case 3:
				SPUtil.putBoolean("rank_flush_flag", true);
				change(3);
				getData();
				break;
			}
		}
	}

}
