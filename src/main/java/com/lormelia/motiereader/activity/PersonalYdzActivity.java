/*
 * Displays a list of ReadVolumesBean entries fetched by POSTing the stored token to the
 * effec_ticket endpoint. The screen also has pull-down refresh, an empty-state view, and buttons
 * that open the convert and details screens. initView finds the views, initData builds the adapter
 * over mData and makes the first request, and setListener wires the clicks and the refresh
 * gesture. getData runs again in onResume and on each pull-down. Its success callback swaps the
 * adapter's list for the server's list and toggles the empty-state views.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.PersonalYdzAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.ReadVolumesBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的优待证
 */
@SuppressLint("HandlerLeak")
public class PersonalYdzActivity extends LormeliaBaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView ptrLv;
	private ListView mListView;
	private PersonalYdzAdapter mAdapter;
	private ArrayList<ReadVolumesBean> mData;
	private ImageView back_tv;
	private ImageView iv_no_coupon;
	private RelativeLayout rl_no_coupon;
	private RelativeLayout rl_coupon_info;
	private TextView tv_convert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist before any of the base
		// class's onCreate work runs.
		setContentView(R.layout.personal_ydz);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches whenever the screen comes back to the foreground, so returning from the
		// screens it opens reloads the list.
		getData();
	}
	
	@Override
	protected void initView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.lv_ydz);
		// The adapter is attached to the plain ListView wrapped inside the pull-to-refresh view,
		// not to the wrapper.
		mListView = ptrLv.getRefreshableView();
		back_tv = (ImageView) findViewById(R.id.back_tv);
		iv_no_coupon = (ImageView) findViewById(R.id.iv_no_coupon);
		rl_no_coupon = (RelativeLayout) findViewById(R.id.rl_no_coupon);
		rl_coupon_info = (RelativeLayout) findViewById(R.id.rl_coupon_info);
		tv_convert = (TextView) findViewById(R.id.tv_convert);

	}

	@Override
	protected void initData() {
		mData = new ArrayList<>();
		// Needs mListView, which initView assigns. The adapter starts on the empty mData and is
		// given the server's list later.
		mAdapter = new PersonalYdzAdapter(mContext, imageLoader, mData);
		mListView.setAdapter(mAdapter);
		getData();
	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		tv_convert.setOnClickListener(this);
		// Only pull-down is enabled, so onPullUpToRefresh has nothing to do.
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is closed 100 ms after the pull, whether or not the
				// request below has finished.
				new Handler() {
				}.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 100);
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {

			}
		});
		//优待证详情页
		rl_coupon_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalYdzActivity.this, CouponInfoActivity.class);
				startActivity(intent);
			}
		});
	}


	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// The stored token is sent under the key sd; when none is saved, an empty string is sent.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL2()
				+ "effec_ticket", params,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<
								BaseDataBean<BaseListDataBean<ReadVolumesBean>>>() {
						}.getType();
						// Parsing and UI updates share one try block, so a malformed body or a
						// missing data field ends in the same parse-failure toast.
						try {
							BaseDataBean<BaseListDataBean<ReadVolumesBean>> result = gson
									.fromJson(json, type);
							// Only result code "1" updates the list. Any other code shows the
							// server's error message and leaves the current list untouched.
							if("1".equals(result.getResult())){

								// The field is replaced by the server's list rather than filled,
								// so mData and the adapter end up holding the same new list.
								mData = result.getData().getData();
								// An empty list shows both no-coupon views; one or more entries
								// hide them.
								if (mData.size() == 0) {
									iv_no_coupon.setVisibility(View.VISIBLE);
									rl_no_coupon.setVisibility(View.VISIBLE);
								} else {
									iv_no_coupon.setVisibility(View.GONE);
									rl_no_coupon.setVisibility(View.GONE);
								}
								mAdapter.setDatas(mData);
								mAdapter.notifyDataSetChanged();
							}else{
								ToastAlone.showShortToast(result.getError_msg());
							}
						} catch (Exception e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							
						}
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						// A network failure only toasts and logs, so the list keeps its previous
						// contents.
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。38");
						returnDataError();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// back_tv closes the screen; tv_convert opens ConvertYdzActivity.
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.tv_convert:
			Intent intent=new Intent(this,ConvertYdzActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
