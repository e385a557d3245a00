/*
 * Shows a ranking list of books for a ranking path passed in the launching intent, with day, week
 * and total tabs that switch the period. initData reads the path and title, sets up an empty
 * adapter and loads the day ranking. Each tab click restyles the three tabs, stores the period
 * suffix in type and reloads through getData. A successful response replaces the whole list and
 * saves an MD5 of the raw JSON under a key built from the same path and period. Tapping a row
 * opens the book detail screen with that book's id.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.CateRankAdapter1;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.MD5Util;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CateRankActivity extends LormeliaBaseActivity implements View.OnClickListener{

	private ListView rankcate_list;
	private CateRankAdapter1 mAdapter;
	private ArrayList<BookBean> mData;
	private String url;
	private String name;
	private TextView back_tv;
	private TextView day_rank, week_rank, month_rank;
	/**
	 * Period suffix appended to both the request URL and the cache key: "/day", "/week" or
	 * "/total", with "/day" as the default.
	 */
	private String type = "/day";
	private LinearLayout rank_lin;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.mt_cate_rank);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.day_rank:
			type = "/day";
			// The selected tab gets the filled background and white text, and the other two get
			// the plain background and grey text. Every tab case repeats this pattern.
			day_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg);
			day_rank.setTextColor(getResources().getColor(R.color.C_FFFFFF));
			week_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			week_rank.setTextColor(getResources().getColor(R.color.C_666666));
			month_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			month_rank.setTextColor(getResources().getColor(R.color.C_666666));
			getData();
			break;
		case R.id.week_rank:
			type = "/week";
			day_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			day_rank.setTextColor(getResources().getColor(R.color.C_666666));
			week_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg);
			week_rank.setTextColor(getResources().getColor(R.color.C_FFFFFF));
			month_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			month_rank.setTextColor(getResources().getColor(R.color.C_666666));
			getData();
			break;
		case R.id.month_rank:
			// The third tab, named month in the layout ids, requests the "/total" period.
			type = "/total";
			day_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			day_rank.setTextColor(getResources().getColor(R.color.C_666666));
			week_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg_s);
			week_rank.setTextColor(getResources().getColor(R.color.C_666666));
			month_rank.setBackgroundResource(R.drawable.mt_rank_detali_tv_bg);
			month_rank.setTextColor(getResources().getColor(R.color.C_FFFFFF));
			getData();
			break;
		}
	}

	@Override
	protected void initView() {
		rank_lin = (LinearLayout) findViewById(R.id.rank_lin);
		rankcate_list = (ListView) findViewById(R.id.rankcate_list);
		back_tv = (TextView) findViewById(R.id.back_tv);
		day_rank = (TextView) findViewById(R.id.day_rank);
		week_rank = (TextView) findViewById(R.id.week_rank);
		month_rank = (TextView) findViewById(R.id.month_rank);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
		// The "/golden/boy" ranking has no period tabs. The tab row is hidden, so only the default
		// "/day" period can be requested.
		if ("/golden/boy".equals(url)) {
			rank_lin.setVisibility(View.GONE);
		}else {
			rank_lin.setVisibility(View.VISIBLE);
		}
		name = getIntent().getStringExtra("name");
		back_tv.setText(name);
		// Starts with an empty list, so the adapter and row clicks have a list before the first
		// response arrives.
		mData = new ArrayList<BookBean>();
		mAdapter = new CateRankAdapter1(mContext, imageLoader, mData);
		rankcate_list.setAdapter(mAdapter);
		getData();
	}
	
	/**
	 * Fetches the current ranking. For example, with url "/golden/boy" and the default period, the
	 * path is root + "top10/golden/boy/day". The "mark" parameter is always sent empty.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mark", "");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext,
				APIProtocol.getRootURL() + "top10"+ url + type, params, new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
						// This local type hides the period field, which is why the cache key below
						// uses CateRankActivity.this.type.
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>() {
						}.getType();
						BaseDataBean<BaseListDataBean<BookBean>> result;
						try {
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// A result of "0", or a body that parses to null, shows the no-data toast.
						// A result of "2", or a missing data body, leaves the current list on
						// screen unchanged.
						if (result == null || "0".equals(result.getResult())) {
							ToastAlone.showShortToast("暂无数据");
						} else {
							if (!"2".equals(result.getResult()) && result.getData() != null) {
								mData = result.getData().getData();
								mAdapter.setDatas(mData);
								// Saves a hash of the raw response for each ranking path and
								// period, e.g. under the key "cate_rank_md5/golden/boy/day".
								SPUtil.putString("cate_rank_md5"+url+CateRankActivity.this.type, MD5Util.getMD5Str(json));
							}							
						}
					}
					
					@Override
					public void returnDataError() {					}
					
					@Override
					public void failure(Throwable error, String content) {
						// returnDataError is empty, so after a network failure the list keeps its
						// previous contents.
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。06");
						returnDataError();
					}
				});
	}

	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
		day_rank.setOnClickListener(this);
		week_rank.setOnClickListener(this);
		month_rank.setOnClickListener(this);
		rankcate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(mContext, BookDesActivity.class);
				// This plain ListView has no header row, so the clicked position indexes mData
				// directly.
				intent.putExtra("bookId", mData.get(arg2).getId());
				startActivity(intent);
			}
		});
	}

}
