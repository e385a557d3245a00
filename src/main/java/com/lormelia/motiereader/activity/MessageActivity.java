/*
 * Shows the notification list fetched from the server and opens a tapped entry in
 * WebViewActivity_Mess with its url and title. The list is refetched on every onResume. initData
 * binds an empty list first; a successful response with entries replaces mData and hands it to the
 * adapter, so the item click listener and the adapter read the same list. Opening an entry, from
 * the list or from a pushed notice, stores "message_<id>" as true in SPUtil. Back, by button or by
 * key, goes to HomeActivity and finishes this screen.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.MessageAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.MessageBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends LormeliaBaseActivity implements
				View.OnClickListener {
	
	private ListView   message_list;
	private ImageView  back_img;
	private ArrayList<MessageBean> mData;
	private MessageAdapter mAdapter;
	private PercentLinearLayout no_consume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView's findViewById calls resolve against this layout.
		setContentView(R.layout.mt_message);
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initView() {
		no_consume = (PercentLinearLayout)findViewById(R.id.no_consume);
		back_img = (ImageView)findViewById(R.id.back_img);
		message_list = (ListView)findViewById(R.id.message_list);
	}

	@Override
	protected void initData() {
		mData = new ArrayList<MessageBean>();
		mAdapter = new MessageAdapter(mContext, imageLoader, mData);
		mAdapter.setDatas(mData);
		message_list.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		// This runs on each resume, so returning from an opened message refetches the list.
		getData();
		super.onResume();
		MobclickAgent.onResume(this);
		// The "message_list" flag (a notice push was opened) opens the message named in the
		// launching intent, marks "message_<mesgId>" as opened, and then clears the flag so this
		// happens once. An intent that names none (every caller's) shows the list itself.
		if(SPUtil.getBoolean("message_list", false) && getIntent().hasExtra("url")){
			Intent intent=new Intent();
			intent.putExtra("url", this.getIntent().getStringExtra("url"));
			intent.putExtra("title", this.getIntent().getStringExtra("title"));
			SPUtil.putBoolean("message_"+this.getIntent().getStringExtra("mesgId"), true);
			intent.setClass(mContext, WebViewActivity_Mess.class);
			startActivity(intent);
			SPUtil.putBoolean("message_list", false);
		}
	}

	/**
	 * 
	 * 获取数据
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestParams params = new RequestParams(map);
		// Posts an empty parameter set to the notification list endpoint; the handler calls
		// success with the raw JSON, or failure on a network error.
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "notification/huodong/list",
				params, new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<MessageBean>>>() {
						}.getType();
						BaseDataBean<BaseListDataBean<MessageBean>> result = null;
						try {
							// A malformed body stops here after a toast, and the list on screen
							// stays as it was.
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// Success requires result "1" and data present. For example, a response
						// with result "1" and three entries in data.data shows them and hides the
						// no_consume empty view, while an empty array shows no_consume.
						if (result != null && result.getData() != null
								&& "1".equals(result.getResult())) {
							if(result.getData().getData().size()!=0){
							mData = result.getData().getData();
							mAdapter.setDatas(mData);
							no_consume.setVisibility(View.GONE);
							}else{
								no_consume.setVisibility(View.VISIBLE);
							}
						} else if (result != null) {
							ToastAlone.showShortToast(result.getError_msg());
						}
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。26");
						returnDataError();

					}
				});
	}



	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				// arg2 is the tapped position and indexes mData, which matches the adapter's list
				// because success sets both together.
				intent.putExtra("url", mData.get(arg2).getUrl());
				intent.putExtra("title", mData.get(arg2).getTitle());
				SPUtil.putBoolean("message_"+mData.get(arg2).getId(), true);
				intent.setClass(mContext, WebViewActivity_Mess.class);
				
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				// Starts HomeActivity explicitly instead of relying on the back stack, then closes
				// this screen.
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; HomeActivity is still started afterwards,
		// the same as with the back button.
		super.onBackPressed();
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
