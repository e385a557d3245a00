/*
 * Shows a paged list of donations for one book and lets the user send a donation picked from eight
 * fixed amounts. initData reads the book id and name from the launching intent and loads the first
 * page through getData. getData is called again by pull-down (reload from page 1), by pull-up
 * (next page), and after a successful submit. getData and submit share the paging state start,
 * isDown and total. A tier click stores its amount in count, and confirmReward shows a dialog
 * whose positive button calls submit, which posts the donation and branches on the server's result
 * and error_no.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.lormelia.motiereader.adapter.RewardAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.RewardBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RewardActivity extends LormeliaBaseActivity implements View.OnClickListener {
	private PullToRefreshListView ptrLv;
	private ListView reward_list;
	private View view;
	private RelativeLayout rela1,rela2;
	private RelativeLayout rela3,rela4;
	private RelativeLayout rela5,rela6;
	private RelativeLayout rela7,rela8;
	private AlertDialog dialog;

	private ImageView back;
	private TextView back_btn;
	/**
	 * Sent as the donate request's type parameter; nothing shown here changes it, so submit always
	 * sends 1.
	 */
	private int type = 1;

	private ArrayList<RewardBean> mData;
	private RewardAdapter mAdapter;
	/**
	 * Sent as the donation content; nothing shown here assigns it, so it stays the empty string.
	 */
	private String content = "";

	private String id;
	private String bookname;

	/**
	 * Page number for the next list request, starting at 1; -1 marks that every item has been
	 * loaded and stops pull-up loading.
	 */
	private int start = 1;
	/**
	 * True when the next response should replace the list, false when it should be appended to it.
	 */
	private boolean isDown = true;
	private int total;
	/**
	 * Amount of the pending donation, set by a tier click in onClick before confirmReward and read
	 * by submit.
	 */
	private int count = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The layout is set before super.onCreate runs, and initView must run before initData and
		// setListener, since both use the views it assigns.
		setContentView(R.layout.mt_reward);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng 统计
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // umeng 统计
	}
	@Override
	protected void initView() {
		// The header holds the eight clickable donation tiers rela1 to rela8 and is added above
		// the list rows.
		view = View.inflate(mContext, R.layout.reward_head, null);
		rela1 = (RelativeLayout) view.findViewById(R.id.rela1);
		rela2 = (RelativeLayout) view.findViewById(R.id.rela2);
		rela3 = (RelativeLayout) view.findViewById(R.id.rela3);
		rela4 = (RelativeLayout) view.findViewById(R.id.rela4);
		rela5 = (RelativeLayout) view.findViewById(R.id.rela5);
		rela6 = (RelativeLayout) view.findViewById(R.id.rela6);
		rela7 = (RelativeLayout) view.findViewById(R.id.rela7);
		rela8 = (RelativeLayout) view.findViewById(R.id.rela8);
		
		back = (ImageView) findViewById(R.id.back);
		back_btn = (TextView) findViewById(R.id.back_btn);
		ptrLv = (PullToRefreshListView) findViewById(R.id.reward_list);
		reward_list = ptrLv.getRefreshableView();
		// The tiers stay hidden until the first list response parses without error.
		view.setVisibility(View.GONE);
		reward_list.addHeaderView(view);
	}
	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the user must pick a button;
	 * cancel does nothing, and count keeps its value until the next tier click.
	 */
	public void confirmReward() {
		dialog = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle("温馨提示")
		.setMessage("确认打赏")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	@Override
	protected void initData() {
		// The id is placed into both request URLs, and the name becomes the back button's text.
		id = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");
		back_btn.setText(bookname);
		mData = new ArrayList<RewardBean>();
		mAdapter = new RewardAdapter(mContext, imageLoader, mData);
		reward_list.setAdapter(mAdapter);
		getData();
	}
	/**
	 * Requests page start with 10 items per page. On success it replaces or appends rows according
	 * to isDown, advances start and stores the server total.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("pageNo", "" + start);
		map.put("pageSize", "" + 10);
		RequestParams params = new RequestParams(
				map);
		asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "/book/" + id
				+ "/donate/list?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<RewardBean>>>() {
						}.getType();
						BaseDataBean<BaseListDataBean<RewardBean>> result;
						try {
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// Shown once parsing succeeds, even if the page turns out to be empty.
						view.setVisibility(View.VISIBLE);
						// Rows and paging change only when result is "1" and the page holds at
						// least one item; otherwise start is left unchanged.
						if (result != null && result.getData() != null
								&& "1".equals(result.getResult())&&result.getData().getData()!=null&&result.getData().getData().size()>0) {
							if (isDown) {
								mData = result
										.getData().getData();
								mAdapter.setDatas(mData);
							} else {
								mAdapter.addDatas(result.getData().getData());
							}
							// For example, a first page loaded with start 1 leaves start at 2,
							// ready for the next pull-up.
							start++;
							total = Integer.parseInt(PublicUtil.isNum(result
									.getData().getTotal()));
							// If the first page returns 7 items and total is "7", the sizes match
							// and start becomes -1, so the next pull-up only shows the data-loaded
							// toast.
							if (mData.size() == total) {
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
						// The log text has a number appended to it, which tells it apart from the
						// matching message in submit.
						LogUtil.e(this, "网络不给力，请重试。" + 51);
						returnDataError();
					}
				});
	}
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		rela1.setOnClickListener(this);
		rela2.setOnClickListener(this);
		rela3.setOnClickListener(this);
		rela4.setOnClickListener(this);
		rela5.setOnClickListener(this);
		rela6.setOnClickListener(this);
		rela7.setOnClickListener(this);
		rela8.setOnClickListener(this);
		// The row click listener is empty, so tapping a list row does nothing.
		ptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
		// 下拉刷新（也算加载更多）
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// 拉下刷新
				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 100);
				// Pull-down always reloads from page 1 and replaces the existing rows.
				start = 1;
				isDown = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// 拉上加载更多
				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 100);

				// With start at -1, no request is sent and the indicator is closed again after 100
				// ms.
				if (-1 == start) {
					new Handler() {
					}.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				} else {
					isDown = false;
					getData();
				}
			}

		});
	}
	/**
	 * Both back controls close the screen. Each tier stores its fixed amount in count before
	 * asking for confirmation; for example, rela3 sets 1888.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.rela1:
				
				count=188;
				confirmReward();
			break;
		case R.id.rela2:
			count=588;
			confirmReward();
			break;
		case R.id.rela3:
			count=1888;
			confirmReward();
			break;
		case R.id.rela4:
			count=5888;
			confirmReward();
			break;
		case R.id.rela5:
			count=18888;
			confirmReward();
			break;
		case R.id.rela6:
			count=58888;
			confirmReward();
			break;
		case R.id.rela7:
			count=88888;
			confirmReward();
			break;
		case R.id.rela8:
			count=100000;
			confirmReward();
			break;

		default:
			break;
		}
	}
	/**
	 * Posts type, count, content and the stored token to the book's donate endpoint. On success it
	 * shows a toast, sets a saved flag and reloads the list from page 1.
	 */
	private void submit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "" + type);
		map.put("count", "" + count);
		map.put("content", content);
		// Sends the saved token under the key "sd", or an empty string when none is stored.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/book/" + id
				+ "/donate?", params, new SimpleAsyncHttpResponseHandler(
				mContext) {
			@Override
			public void success(String json) {
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					String result=obj.getString("result");
					if ("1".equals(result)) {
						// 打赏成功后重新加载列表
						ToastAlone.showShortToast("打赏成功");
						SPUtil.putBoolean("login_lormelia_setting", true);
						start = 1;
						isDown = true;
						getData();
					} else {
						// For error_no "102", a dialog shows the server's error_msg, and its
						// confirm button opens RechargePage.
						if ("102".equals(obj.getString("error_no"))) {
							new AlertDialog.Builder(mContext)
									.setTitle("温馨提示")
									.setMessage(obj.getString("error_msg"))
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													Intent intent = new Intent(
															mContext,
															RechargePage.class);
													startActivity(intent);
												}
											}).show();
						}else if ("201".equals(obj.getString("error_no"))){
							// For error_no "201", the same kind of dialog opens LoginActivity
							// instead.
							new AlertDialog.Builder(mContext)
							.setTitle("温馨提示")
							.setMessage(obj.getString("error_msg"))
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(
													mContext,
													LoginActivity.class);
											startActivity(intent);
										}
									}).show();
						}else {
							// Any other error only shows the server's error_msg as a toast.
							ToastAlone.showShortToast(obj.getString("error_msg"));
						}
					}
				} catch (JSONException e) {
					// JSONObject.getString throws JSONException when a key is missing, so a reply
					// without result, error_no or error_msg also ends up here.
					ToastAlone.showShortToast("解析失败");
					e.printStackTrace();
				}
			}

			@Override
			public void returnDataError() {
			}

			@Override
			public void failure(Throwable error, String content) {
				// returnDataError is empty here, so a network failure only shows a toast and
				// writes a log entry.
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。" + 52);
				returnDataError();
			}
		});
	}

}
