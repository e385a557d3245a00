/*
 * Shows a book's reward screen: a pull-to-refresh list of past donations, eight reward-type tiles,
 * a count wheel, a message box and a submit button that posts a donation. initView looks up the
 * views, initData sets up the wheel, reads the book extras and loads the first page, and
 * setListener wires the clicks, focus, scroll and refresh handlers. Paging state (start, isDown,
 * total, mData) is shared between getData and the refresh callbacks. The chosen type and count are
 * kept in fields until submit sends them with the message and stored token.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.lormelia.motiereader.view.NumericWheelAdapter;
import com.lormelia.motiereader.view.OnWheelChangedListener;
import com.lormelia.motiereader.view.OnWheelScrollListener;
import com.lormelia.motiereader.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RewardActivityOld extends LormeliaBaseActivity implements View.OnClickListener {
	private RelativeLayout lin_01;
	private RelativeLayout lin_02;
	private RelativeLayout lin_03;
	private RelativeLayout lin_04;
	private RelativeLayout lin_05;
	private RelativeLayout lin_06;
	private RelativeLayout lin_07;
	private RelativeLayout lin_08;
	private Button button;
	private Button button_ok;
	private ImageView back;
	private TextView back_btn;
	private ImageView reward;
	private RelativeLayout lay_mins;
	private RelativeLayout rela_dashang;
	private WheelView mins;
	private EditText content_text;
	/**
	 * Reward kind picked from the tiles. 0 means none is picked, and button_ok refuses to submit
	 * while it is 0; tiles lin_01 to lin_08 set 1 to 8.
	 */
	private int type = 0;
	private String num;
	private String content;
	private AlertDialog dialog;
	private RewardAdapter mAdapter;
	private ArrayList<RewardBean> mData;
	private PullToRefreshListView ptrLv;
	private ListView reward_list;
	/**
	 * Page number for the next getData request. It becomes -1 once the loaded list size equals
	 * total, and pull-up then shows a done toast instead of fetching.
	 */
	private int start = 1;
	/**
	 * When true, a fetched page replaces the list (pull-down or first load); when false, it is
	 * appended (pull-up).
	 */
	private boolean isDown = true;
	private int total; //总条数
	/**
	 * Book id from the "bookid" extra, inserted into the path of both the list URL and the donate
	 * URL.
	 */
	private String id;
	private String bookname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_reward);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs for each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initView() {
		lin_01 = (RelativeLayout) findViewById(R.id.lin_01);
		lin_02 = (RelativeLayout) findViewById(R.id.lin_02);
		lin_03 = (RelativeLayout) findViewById(R.id.lin_03);
		lin_04 = (RelativeLayout) findViewById(R.id.lin_04);
		lin_05 = (RelativeLayout) findViewById(R.id.lin_05);
		lin_06 = (RelativeLayout) findViewById(R.id.lin_06);
		lin_07 = (RelativeLayout) findViewById(R.id.lin_07);
		lin_08 = (RelativeLayout) findViewById(R.id.lin_08);
		button = (Button) findViewById(R.id.button);
		reward = (ImageView) findViewById(R.id.reward);
		lay_mins = (RelativeLayout) findViewById(R.id.lay_mins);
		rela_dashang = (RelativeLayout) findViewById(R.id.rela_dashang);
		mins = (WheelView) findViewById(R.id.mins);
		back = (ImageView) findViewById(R.id.back);
		button_ok = (Button) findViewById(R.id.button_ok);
		back_btn = (TextView) findViewById(R.id.back_btn);
		content_text = (EditText) findViewById(R.id.content_text);
		ptrLv = (PullToRefreshListView) findViewById(R.id.reward_list);
		// The adapter goes on the inner ListView, while item, scroll and refresh listeners are set
		// on the pull-to-refresh wrapper.
		reward_list= ptrLv.getRefreshableView();
	}

	private boolean timeChanged = false;
	/**
	 * True while the donate panel rela_dashang is hidden and the icon shows reward_open; the
	 * reward button toggles it, and focus or scrolling forces it to true.
	 */
	private boolean flag = false;
	/**
	 * Donation count sent by submit. It starts at 10 to match wheel index 9, because count is
	 * always the index plus one.
	 */
	private int count = 10;
	private boolean timeScrolled = false;
	private boolean showFlag = false;
	@Override
	protected void initData() {
		// The wheel offers 1 to 999 and wraps around; index 9 corresponds to the starting count of
		// 10.
		mins.setAdapter(new NumericWheelAdapter(1, 999));
		mins.setCyclic(true);
		mins.setCurrentItem(9);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
				// count is only updated when a scroll finishes, as index + 1; stopping on index 24
				// gives 25.
				count = mins.getCurrentItem()+1;
			}
		};
		mins.addScrollingListener(scrollListener);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint shows the current count, so an empty confirm leaves the value the user
				// sees unchanged.
				final EditText edit = new EditText(RewardActivityOld.this);
				edit.setHint(count+"");
				dialog = new AlertDialog.Builder(RewardActivityOld.this).setCancelable(false)
						.setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info)
						.setView(edit).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (!edit.getText().toString().trim().equals(""))
								{
									int value;
									// Letters, or digits too large for an int, throw
									// NumberFormatException and become 0, which the range check
									// below then rejects.
									try {
										value = Integer.parseInt(edit.getText().toString().trim());
									} catch (NumberFormatException e) {
										value = 0;
									}
									// A typed value from 1 to 999 becomes count, and the wheel moves
									// to index count - 1, so 25 selects index 24. Blank or other
									// input keeps the previous count.
									if (value >= 1 && value <= 999) {
										count = value;
										mins.setCurrentItem(count-1);
									}
								}
								edit.clearFocus();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								edit.clearFocus();
							}
						}).show();
				// The focus listener is attached after show(). Both buttons clear focus, which
				// hides the soft keyboard opened for this field.
				edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (!hasFocus) {
							imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						}
					}
				});
			}
		});
		// An empty click listener makes lay_mins clickable, so taps on the wheel area are consumed
		// there and do nothing else.
		lay_mins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// bookname is displayed on back_btn, which also finishes the activity when tapped.
		id = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");
		back_btn.setText(bookname);
		mData = new ArrayList<RewardBean>();
		mAdapter = new RewardAdapter(mContext, imageLoader, mData);
		reward_list.setAdapter(mAdapter);
		// First load runs with start = 1 and isDown = true, so the page replaces the empty list.
		getData();
	}

	/** 获取数据 */
	private void getData() {
		// Requests one page of 10 donation records for page number start, with the fixed type "1".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("pageNo", "" + start);
		map.put("pageSize", "10");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext,APIProtocol.getRootURL()+"/book/"+id+"/donate/list?",params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this,"网络不给力，请重试。53");
				returnDataError();
			}

			@Override
			public void success(String json) {
				Gson gson = new Gson();
				 // The TypeToken keeps the nested generic type at run time, so Gson can build
				 // RewardBean elements rather than untyped maps.
				 Type type = new TypeToken<BaseDataBean<BaseListDataBean<RewardBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<RewardBean>> result;
				try {
					result = gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}
				// Only result "1" with a data object is used; any other response leaves the list
				// and paging state unchanged and shows nothing.
				if (result != null && result.getData() != null && "1".equals(result.getResult()))
				{
					// An empty page neither advances start nor clears the list.
					if (result.getData().getData() != null && result.getData().getData().size() > 0) {
						if (isDown)
						{
							mData = result.getData().getData();
							mAdapter.setDatas(mData);
						}else {
							mAdapter.addDatas(result.getData().getData());
						}
						// start moves to the next page only after items arrived. total is parsed
						// after passing through PublicUtil.isNum.
						start++;
						total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
						// Example: total 8 and a first page of 8 items gives mData.size() == 8, so
						// start becomes -1 and pull-up stops fetching.
						if (mData.size() == total){
							start = -1;
						}
					}
				}
			}

			@Override
			public void returnDataError() {

			}
		});
	};


	@Override
	protected void setListener() {
		// These views all go to this activity's onClick, which dispatches on view id.
		button_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		reward.setOnClickListener(this);
		lin_01.setOnClickListener(this);
		lin_02.setOnClickListener(this);
		lin_03.setOnClickListener(this);
		lin_04.setOnClickListener(this);
		lin_05.setOnClickListener(this);
		lin_06.setOnClickListener(this);
		lin_07.setOnClickListener(this);
		lin_08.setOnClickListener(this);
		content_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every listed editor action clears focus; the focus listener then hides the
				// keyboard. Returning false lets the default action handling run as well.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_NEXT ||actionId == EditorInfo.IME_ACTION_NONE ||
						actionId == EditorInfo.IME_ACTION_PREVIOUS ||actionId == EditorInfo.IME_ACTION_UNSPECIFIED){
					content_text.clearFocus();
				}
				return false;
			}
		});
		content_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Losing focus hides the keyboard. Gaining focus collapses the donate panel and
				// sets flag, so the icon and panel stay in step.
				if (!hasFocus) {
					imm.hideSoftInputFromWindow(content_text.getWindowToken(), 0);
				}else {
					rela_dashang.setVisibility(View.GONE);
					reward.setImageResource(R.drawable.reward_open);
					flag = true;
				}
			}
		});
		ptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a list row drops focus from the message box and hides the panel, but it
				// does not update flag or the icon.
				content_text.clearFocus();
				rela_dashang.setVisibility(View.GONE);
			}
		});
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change collapses the panel and syncs flag and the icon, the
				// same as focusing the message box.
				content_text.clearFocus();
				rela_dashang.setVisibility(View.GONE);
				reward.setImageResource(R.drawable.reward_open);
				flag = true;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 上拉下拉刷新监听器
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is dismissed 100 ms later no matter how the request ends;
				// it does not wait for the response.
				new Handler() {
				}.postDelayed(new Runnable() {
					public void run() {
						ptrLv.onRefreshComplete();
					}

				}, 100);
				// Resetting start to 1 makes a list that reached -1 loadable again, and isDown
				// makes the new first page replace the old rows.
				start = 1;
				isDown = true; // 是下拉刷新，不是上拉加载更多
				getData();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				new Handler() {
				}.postDelayed(new Runnable() {
					public void run() {
						refreshView.onRefreshComplete();
					}

				}, 100);
				// start == -1 means every record is already loaded, so a done toast is shown
				// instead of a request.
				if (-1 == start) {
					new Handler() {
					}.postDelayed(new Runnable() {
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				} else {
					// isDown = false makes success() append the page for the current start to the
					// adapter.
					isDown = false;
					getData();
				}

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back://返回键
			content_text.clearFocus();
			finish();
			break;
		case R.id.back_btn://返回键
			finish();
			break;
		// Each tile highlights itself through changeColor and records its number as the reward
		// type sent by submit.
		case R.id.lin_01:
			changeColor(1);
			type = 1;
			break;
		case R.id.lin_02:
			changeColor(2);
			type = 2;
			break;
		case R.id.lin_03:
			changeColor(3);
			type = 3;
			break;
		case R.id.lin_04:
			changeColor(4);
			type = 4;
			break;
		case R.id.lin_05:
			changeColor(5);
			type = 5;
			break;
		case R.id.lin_06:
			changeColor(6);
			type = 6;
			break;
		case R.id.lin_07:
			changeColor(7);
			type = 7;
			break;
		case R.id.lin_08:
			changeColor(8);
			type = 8;
			break;
		case R.id.button_ok:
			content_text.clearFocus();
			// Focus is cleared first so the keyboard closes even when validation stops the submit.
			if (type == 0)
			{
				ToastAlone.showShortToast("请选择打赏类型");
				return;
			}
			// A stored user_id that is null, "0" or empty counts as not logged in, and nothing is
			// sent.
			if(SPUtil.getString("user_id","")==null||
					 "0".equals(SPUtil.getString("user_id",""))
					|| "".equals(SPUtil.getString("user_id","")))
					{
					ToastAlone.showShortToast("请登录");
					return;
					}
				submit();
			break;
		// The reward icon toggles the donate panel: flag false hides it and sets true, flag true
		// shows it and sets false.
		case R.id.reward:
			if(!flag){
				reward.setImageResource(R.drawable.reward_open);
				flag = true;
				rela_dashang.setVisibility(View.GONE);
			}else{
				reward.setImageResource(R.drawable.reward_close);
				flag = false;
				rela_dashang.setVisibility(View.VISIBLE);
			}
			content_text.clearFocus();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Posts the selected type, count and trimmed message, with the stored "token" sent as
		// "sd", to the book's donate URL.
		content = content_text.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type+"");
		map.put("count", count+"");
		map.put("content", content);
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext,APIProtocol.getRootURL()+"/book/"+id+"/donate?",params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this,"网络不给力，请重试。54");
				returnDataError();
			}

			@Override
			public void success(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					String result = obj.getString("result");
					// Result "1" is success. Error_no "102" opens a dialog whose 确定 button, though
					// set as the negative button, opens RechargePage. Any other error_no shows
					// error_msg as a toast.
					if ("1".equals(result)) {
						ToastAlone.showShortToast("打赏成功");
					} else {
						if("102".equals(obj.getString("error_no"))){
							new AlertDialog.Builder(mContext).setTitle("温馨提示")
							.setMessage(obj.getString("error_msg"))
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								
									Intent intent = new Intent(mContext, RechargePage.class);
									startActivity(intent);
								}
							})
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
						}else{
							ToastAlone.showShortToast(obj.getString("error_msg"));
						}
					}
				} catch (JSONException e) {
					ToastAlone.showShortToast("解析失败");
					e.printStackTrace();
				}
			}

			@Override
			public void returnDataError() {
				
			}
		});
	}

	/**
	 * The parameter shadows the type field. The matching tile gets C_CCCCCC and the other seven
	 * get C_EEEEEE; a value outside 1 to 8 leaves every background as it was.
	 */
	private void changeColor(int type) {

		switch (type) {
		case 1:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 2:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 3:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 4:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 5:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 6:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 7:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			break;
		case 8:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE ));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC ));
			break;

		default:
			break;
		}
	}
	

	/**
	 * Adds changing listener for wheel that updates the wheel label
	 * 
	 * @param wheel the wheel
	 * @param label the wheel label
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
		// The label gets "s" appended for every new value except 1; a new value of 3 shows label +
		// "s".
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel(newValue != 1 ? label + "s" : label);
			}
		});
	}
}
