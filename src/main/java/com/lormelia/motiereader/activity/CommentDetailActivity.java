/*
 * Shows one book review with its replies, lets the user page through more replies and post a new
 * one. initView puts a header view above the pull-to-refresh list, and initData needs that list to
 * exist before it binds the adapter, reads the "replyid" extra and calls getData. getData loads
 * the review and its first page of replies, fills the header through setView and sets start to the
 * next page to fetch. Pulling up calls getAddData to append page start. Pulling down, or a
 * successful send, resets start to 1 and reloads through getData.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.ReplyAdatper;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.CommentBean;
import com.lormelia.motiereader.bean.ReplyBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书评回复回到页面
 */
@SuppressLint("HandlerLeak")
public class CommentDetailActivity extends LormeliaBaseActivity implements View.OnClickListener
{
	/**
	 * Pull-to-refresh wrapper; comment_detail_list is the ListView inside it that holds the header
	 * and the reply rows.
	 */
	private PullToRefreshListView ptrLv;
	private ListView comment_detail_list;
	private EditText comment_edit;
	private Button send_btn;
	/**
	 * Next reply page to request: 1 before the first load, 2 after getData succeeds, then one more
	 * after each appended page, and -1 once every reply is loaded, which stops pull-up from
	 * requesting more.
	 */
	private int start = 1;
	private ReplyAdatper mAdapter;
	private ArrayList<ReplyBean> mData;
	private String replyId;
	private String comment;
	/**
	 * Total reply count reported by the server, compared against loaded rows to decide when to
	 * stop paging.
	 */
	private int total;
	/**
	 * Header view inflated in initView; setView looks up its child views on every load.
	 */
	private View v;
	/**
	 * Review returned by the last successful getData; setView reads it, so it must be set before
	 * setView runs.
	 */
	private CommentBean headData;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.mt_comment_detail);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initView()
	{
		ptrLv = (PullToRefreshListView) findViewById(R.id.comment_detail_list);
		comment_detail_list = ptrLv.getRefreshableView();
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		send_btn = (Button) findViewById(R.id.send_btn);
		v = View.inflate(mContext, R.layout.mt_comment_head, null);
		// The header is added here, before initData calls setAdapter; ListView on Android versions
		// before API 19 rejects a header added after an adapter is set.
		comment_detail_list.addHeaderView(v);

	}

	@Override
	protected void initData()
	{
		mData = new ArrayList<ReplyBean>();
		mAdapter = new ReplyAdatper(mContext, imageLoader, mData);
		// The id from the extra goes into every request URL here: the review load, the reply page
		// and the reply post.
		replyId = getIntent().getStringExtra("replyid");
		comment_detail_list.setAdapter(mAdapter);
		getData();
		
		
	}
	private void setView()
	{
		CircleImageView person_img = (CircleImageView) v.findViewById(R.id.person_img);
		TextView username = (TextView) v.findViewById(R.id.username);
		TextView comment_time = (TextView) v.findViewById(R.id.comment_time);
		TextView comment_title =  (TextView) v.findViewById(R.id.comment_title);
		TextView comment_content = (TextView) v.findViewById(R.id.comment_content);
		person_img.setVisibility(View.VISIBLE);
		imageLoader.displayImage(headData.getUserIcon(),person_img);
		username.setText(headData.getUserName());
		comment_title.setText(headData.getName());
		comment_content.setText(headData.getContent());
		comment_time.setText(headData.getCreateTime());
	}
	private void getData()
	{
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The parameter map is empty; the review is picked by the id in the URL path alone.
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL()+"/review/"+replyId,
				params, new SimpleAsyncHttpResponseHandler(mContext)
				{

					@Override
					public void success(String json)
					{
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the nested generic type, so Gson
						// builds CommentBean with ReplyBean items instead of untyped maps.
						Type type = new TypeToken<BaseDataBean<CommentBean<ReplyBean>>>(){}.getType();
						BaseDataBean<CommentBean<ReplyBean>> result;
						try
						{
							result = gson.fromJson(json, type);
						}
						catch (JsonSyntaxException e)
						{
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						if(result!=null&&result.getData()!=null&&"1".equals(result.getResult()))
						{
							mData.clear();
							headData = result.getData();
							// From here mData points to the server's reply list, and that list is
							// handed to the adapter.
							mData = result.getData().getReplyList();
							// When there are no replies, one empty ReplyBean is added so the list
							// always has at least one row under the header.
							if (0 == mData.size())
							{
								ReplyBean b = new ReplyBean();
								mData.add(b);
							}
							mAdapter.setDatas(mData);
							// Example: total 25 with 10 replies returned leaves start at 2 for
							// paging. Total 10 with 10 returned, or total 0, sets start to -1.
							total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
							start = 2;
							if (mData.size() == total||total == 0)
							{
								start = -1;
							}
							setView();
						}
						else
						{
							ToastAlone.showShortToast(result == null ? "数据解析失败" : result.getError_msg());
						}
					}

					// Left empty, so a network failure only shows a toast and logs.
					@Override
					public void returnDataError()
					{
					
					}

					@Override
					public void failure(Throwable error, String content)
					{
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。10");
						returnDataError();
					}
				});
		
	}
	/**
	 * Fetches page number start of the replies and appends it to what the adapter already holds;
	 * pull-up calls it only while start is not -1.
	 */
	private void getAddData()
	{
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", start+"");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext, APIProtocol.getRootURL()+"/reply/6/"+replyId+"/list?",
				params, new SimpleAsyncHttpResponseHandler(mContext)
				{

					@Override
					public void success(String json)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<ReplyBean>>>(){}.getType();
						BaseDataBean<BaseListDataBean<ReplyBean>> result;
						try
						{
							result = gson.fromJson(json, type);
						}
						catch (JsonSyntaxException e)
						{
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						if(result!=null&&result.getData()!=null&&"1".equals(result.getResult()))
						{
							mData = result.getData().getReplyList();
							mAdapter.addDatas(mData);
							// Example: total 25 and pages of 10. After page 2 the count is 20 and
							// start becomes 3; after page 3 the count is 25, so start becomes -1.
							start++;
							if (mAdapter.getCount() == total)
							{
								start = -1;
							}
						}
						else
						{
							ToastAlone.showShortToast(result == null ? "数据解析失败" : result.getError_msg());
						}
					}

					@Override
					public void returnDataError()
					{
					
					}

					@Override
					public void failure(Throwable error, String content)
					{
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。11");
						returnDataError();
					}
				});
		
	}
	@Override
	protected void setListener()
	{
		send_btn.setOnClickListener(this);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The refresh indicator is closed after 100 ms no matter how the request ends; the
				// load itself finishes on its own later.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ptrLv.onRefreshComplete();
					}
				}, 100);
				// Reloading begins again from the first page, so getData replaces the list instead
				// of appending to it.
				start = 1;
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshView.onRefreshComplete();
					}
				}, 100);

				// When everything is loaded, no request is sent; the indicator is closed and a
				// notice is shown instead.
				if (-1 == start)
				{

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				}
				else
				{
					getAddData();
				}
			}
		});
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.send_btn:
				send();
				break;
			default:
				break;
		}
	}
	private void send()
	{
		comment = comment_edit.getText().toString().trim();
		// Whitespace-only input is trimmed to empty and nothing is sent.
		if(comment.length()==0)return;
		HashMap<String, String> map = new HashMap<String, String>();
		// The stored login token is sent as "sd"; when none is stored, an empty string is sent.
		map.put("sd", SPUtil.getString("token", ""));
		map.put("content", comment);
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL()+"/reply/6/"+replyId+"/add?",
				params, new SimpleAsyncHttpResponseHandler(mContext)
				{

					@Override
					public void success(String json)
					{
						try
						{
							JSONObject obj = new JSONObject(json);
							String result = obj.getString("result");
							if("1".equals(result))
							{
								ToastAlone.showShortToast("评论成功");
								// After a successful post the whole list is reloaded from page
								// one, so the new reply appears, and the input box is cleared.
								start = 1;
								getData();
								comment_edit.setText("");
							}
							else
							{
								// getString throws JSONException when error_msg is missing, which
								// lands in the catch below.
								ToastAlone.showShortToast(obj.getString("error_msg"));
							}
						}
						catch (JSONException e)
						{
							ToastAlone.showShortToast("解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void returnDataError()
					{
					
					}

					@Override
					public void failure(Throwable error, String content)
					{
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。12");
						returnDataError();
					}
				});
		
	}
	

}
