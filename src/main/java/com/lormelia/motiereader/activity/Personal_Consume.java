/*
 * Shows the account's pay-detail records in pages of 20, loaded by POSTing the stored token and a
 * page number to accounts/pay/detail. Paging state lives in start and isDown. start is the next
 * page to request, or -1 once everything is loaded, and isDown decides whether an answer replaces
 * or extends the list. onResume registers the pull listener and reloads page 1; pull-down resets
 * to page 1, and pull-up requests the next page unless start is -1. getData snapshots both fields,
 * so its callback can tell whether the answer still matches the current paging state.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentLinearLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.Personal_Consume_Adapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.Consume;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class Personal_Consume extends LormeliaBaseActivity {
	private PullToRefreshListView ptrLv;
	private ListView mListView;
	private Personal_Consume_Adapter mAdapter;
	/**
	 * Shared with the adapter at creation. A replacing load assigns the server's list both here
	 * and to the adapter.
	 */
	private ArrayList<Consume> mData= new ArrayList<Consume>();
	/**
	 * Next page number to request. It starts at 1 and becomes -1 once the loaded row count reaches
	 * the server's total.
	 */
	private int start = 1;
	/**
	 * When true, the next request's answer replaces the list. When false, it is appended.
	 */
	private boolean isDown = true;
	/**
	 * Total row count from the last successful answer, parsed in getData's callback.
	 */
	private int total;
	private PercentLinearLayout no_consume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_consume);
		super.onCreate(savedInstanceState);
		// Views and the adapter are set up here because initView, initData and setListener are
		// left empty.
		no_consume = (PercentLinearLayout) findViewById(R.id.no_consume);
		ptrLv = (PullToRefreshListView) findViewById(R.id.listview_personals);
		mListView = ptrLv.getRefreshableView();
		mAdapter = new Personal_Consume_Adapter(mContext, imageLoader, mData);
		mListView.setAdapter(mAdapter);
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is set on every resume, before the reload at the end of this method.
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// Closes the refresh indicator after 100 ms, whether or not the request has
				// finished.
				new Handler() {
				}.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 100);
				// Pull-down always restarts at page 1 and replaces the list.
				start = 1;
				isDown = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 100);
				// start == -1 means every page has been loaded
				if(-1 == start){
					new Handler() {
					}.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				}else{
					// Appends the page whose number the last success stored in start.
					isDown = false;
					getData();
				}
			}
		});
		// Reloads the first page each time the screen resumes.
		start = 1;
		isDown = true;
		getData();
	}
	@Override
	protected void initView() {
		
	}
	@Override
	protected void initData() {
		
	}
	@Override
	protected void setListener() {
		
	}
	
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		// Pages are 20 rows each; pageNo is the current start value.
		map.put("pageSize", "20");
		map.put("pageNo", start + "");
		// Snapshot of the paging state at send time. The callback compares it with the current
		// state because start and isDown can change before the answer arrives.
		final int page = start;
		final boolean replace = isDown;
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL2()
				+ "accounts/pay/detail", params,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						BaseDataBean<BaseListDataBean<Consume>> result = null;
						Gson gson = new Gson();
						Type type = new TypeToken<
								BaseDataBean<BaseListDataBean<Consume>>>() {
						}.getType();
						// Only JsonSyntaxException is caught here; a null result from Gson falls
						// through to the null checks below.
						try {
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						if(result != null && result.getData() != null && "1".equals(result.getResult())){
							// A pull-up answer is dropped if start moved in the meantime. For
							// example, page 3 is requested, then a pull-down resets start to 1, so
							// 3 != 1 and the old rows are not appended. Replacing answers are
							// never dropped here.
							if (!replace && page != start) {
								return;
							}
							// The empty view shows for an empty list and hides for a filled one.
							no_consume.setVisibility(result.getData().getData().size() ==0 ? View.VISIBLE : View.GONE);
							if (replace) {
								mData = result.getData().getData();
								mAdapter.setDatas(mData);
							} else {
								mAdapter.addDatas(result.getData().getData());
							}
							// The next page follows the answered one: answering page 2 sets start
							// to 3.
							start = page + 1;
							total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
							// After a replacing load of 12 rows with a total of 12, start becomes
							// -1 and a pull-up only shows the done toast.
							if(mData.size() == total){
								start = -1;
							}
						}else if(result != null){
							ToastAlone.showShortToast(result.getError_msg());
						}
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						// A failure only toasts and logs. start is unchanged, so the next pull-up
						// asks for the same page again.
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。31");
						returnDataError();
					}
				});
	}
}
