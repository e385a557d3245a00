/*
 * Shows the list of rewards for one book in a pull-to-refresh list and lets a signed-in user send
 * a new reward of one of eight kinds, with a count and a message. initData reads the book id from
 * the intent and fetches page 1. Pull-down fetches page 1 again and replaces the rows; pull-up
 * appends the next page until start becomes -1. A tile click stores the chosen kind in type,
 * highlights the tile through changeColor and presets the count field. The confirm button checks
 * the kind, the network and the stored user id before submit posts the reward; a successful post
 * raises a counter that onPause can save, and reloads page 1.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lormelia.motiereader.utils.ActivityUitl;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back controls, the eight tiles, the +/- buttons and the confirm button.
 * The lint suppression covers the anonymous Handler subclasses created in setListener to close the
 * refresh spinner. The field type holds the chosen kind from 1 to 8; its initial 0 means no tile
 * was picked.
 */
@SuppressLint("HandlerLeak")
public class RewardActivity1 extends LormeliaBaseActivity implements View.OnClickListener {

	//默认数据，有默认不用修改
	private int type = 0;
	/**
	 * Count text read from num_edit by the +/- buttons and by submit; it is sent unchanged as
	 * "count".
	 */
	private String num;
	private String content;
	/**
	 * Book id from the "bookid" extra; it is placed in the URL path of both the list request and
	 * the reward post.
	 */
	private String id;
	private String bookname;
	/**
	 * Next page to request. It is 1 after a reset and page+1 after each non-empty page. It becomes
	 * -1 once the row count equals the server total, which makes pull-up skip the request and show
	 * the done toast.
	 */
	private int start = 1;
	
	private RelativeLayout lin_02;
	private ImageView back;
	private ImageView num_add;
	private ImageView num_cut;
	private EditText num_edit;
	private EditText content_text;
	private Button button_ok;
	private TextView back_btn;
	private ListView reward_list;
	private RelativeLayout lin_01;
	private RelativeLayout lin_03;
	private RelativeLayout lin_04;
	private RelativeLayout lin_05;
	private RelativeLayout lin_06;
	private RelativeLayout lin_07;
	private RelativeLayout lin_08;
	/**
	 * Rows from the last replacing load; the all-loaded check compares its size with total.
	 */
	private ArrayList<RewardBean> mData;
	private RewardAdapter mAdapter;
	private PullToRefreshListView ptrLv;
	/**
	 * True when the next response should replace the rows (first load, pull-down, after a reward);
	 * false when it should be appended (pull-up).
	 */
	private boolean isDown =true;
	private int total;
	private boolean scrollFlag = false;// 标记是否滑动  
	private int lastVisibleItemPosition;// 标记上次滑动位置  
	private LinearLayout bottom_lin;
	/**
	 * Rewards sent successfully while this screen is open; it starts at 0 each time the activity
	 * is created.
	 */
	private int rewardNumberInt = 0;
	/**
	 * Set from the "readFlag" extra with default 1; only the value 1 lets onPause store the
	 * counter.
	 */
	private int readFlag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_reward1);
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// With any other readFlag, the stored value from an earlier visit is left as it was.
		if(readFlag == 1){
			SPUtil.putInt("rewardNumberInt", rewardNumberInt);
		}
	}
	
	@Override
	protected void initView() {
		
		num_edit = (EditText)findViewById(R.id.num_edit);
		num_cut = (ImageView)findViewById(R.id.num_cut);
		num_add = (ImageView)findViewById(R.id.num_add);
		button_ok = (Button)findViewById(R.id.button_ok);
		lin_01 = (RelativeLayout)findViewById(R.id.lin_01);
		lin_02 = (RelativeLayout)findViewById(R.id.lin_02);
		lin_03 = (RelativeLayout)findViewById(R.id.lin_03);
		lin_04 = (RelativeLayout)findViewById(R.id.lin_04);
		lin_05 = (RelativeLayout)findViewById(R.id.lin_05);
		lin_06 = (RelativeLayout)findViewById(R.id.lin_06);
		lin_07 = (RelativeLayout)findViewById(R.id.lin_07);
		lin_08 = (RelativeLayout)findViewById(R.id.lin_08);
		content_text = (EditText)findViewById(R.id.content_text);
		bottom_lin = (LinearLayout)findViewById(R.id.bottom_lin);
		
		// reward_list is the inner ListView of the pull-to-refresh wrapper. The adapter and the
		// scroll listener are attached to it, and the refresh listener to the wrapper.
		ptrLv = (PullToRefreshListView) findViewById(R.id.reward_list);
		reward_list = ptrLv.getRefreshableView();
		back = (ImageView)findViewById(R.id.back);
		back_btn = (TextView)findViewById(R.id.back_btn);
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");
		back_btn.setText(bookname);
		
		mData = new ArrayList<RewardBean>();
		mAdapter = new RewardAdapter(mContext, imageLoader, mData);
		// The adapter is bound before the first getData, so the response can fill it through
		// setDatas or addDatas.
		reward_list.setAdapter(mAdapter);
		
		readFlag = getIntent().getIntExtra("readFlag", 1);
		
		getData();
	}
	
	@SuppressWarnings("rawtypes")
	private void getData() {
		// Asks for rewards with type 1, page number start and 10 rows per page.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("pageNo", ""+start);
		map.put("pageSize", "10");

		RequestParams params = new RequestParams(map);
		// The page and the replace mode are captured when the request is sent, because a later
		// pull can change start and isDown before this response arrives.
		final int page = start;
		final boolean replace = isDown;
		asyncHttpClient.get(mContext,APIProtocol.getRootURL() + "/book/"+id+"/donate/list?",
				params, new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
		        		Type type = new TypeToken<BaseDataBean<BaseListDataBean<RewardBean>>>() {}.getType();
		        		BaseDataBean<BaseListDataBean<RewardBean>> result = null;
		        		try {
							result = gson.fromJson(json, type);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// A response is used only when result is "1" and the page has at least one
						// row. Otherwise the rows and start stay as they were, so an empty page
						// leaves the old rows on screen and the next pull-up asks for the same
						// page again.
						if(result != null && result.getData() != null &&
								"1".equals(result.getResult()) && result.getData().getData() != null &&
								result.getData().getData().size() > 0){
							// An append whose page no longer matches start is dropped. Example: a
							// pull-down resets start to 1 while page 3 is loading; page 3 then
							// fails the check instead of being added after the new first page.
							if (!replace && page != start) {
								return;
							}
							if(replace){
								// The replacing branch points mData at the new list, so the size
								// check below uses it.
								mData = result.getData().getData();
								mAdapter.setDatas(mData);
							}else{
								mAdapter.addDatas(result.getData().getData());
							}
							// Worked from the captured page, not from start: loading page 2 sets
							// start to 3.
							start = page + 1;
							// The total string is passed through PublicUtil.isNum before it is
							// parsed.
							total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
							// Example: total "10" and a first page of 10 rows gives a size of 10,
							// so start becomes -1 and further pull-ups only show the done toast.
							if(mData.size() == total){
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
						LogUtil.e(this, "网络不给力，请重试。51");
						// On failure only a toast is shown and the empty returnDataError is
						// called; the rows and start do not change.
						returnDataError();
					}
				});
	}
	
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		num_add.setOnClickListener(this);
		num_cut.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		lin_01.setOnClickListener(this);
		lin_02.setOnClickListener(this);
		lin_03.setOnClickListener(this);
		lin_04.setOnClickListener(this);
		lin_05.setOnClickListener(this);
		lin_06.setOnClickListener(this);
		lin_07.setOnClickListener(this);
		lin_08.setOnClickListener(this);
		button_ok.setOnClickListener(this);
		content_text.setOnClickListener(this);
		// Hides the soft keyboard when the message field loses focus; the back button clears that
		// focus before finishing, so this runs on exit too.
		content_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) 
						   getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (!hasFocus) {
					imm.hideSoftInputFromWindow(content_text.getWindowToken(), 0);
				} 
			}
		});
		reward_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
              // 手指触摸滚动时  
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {  
                    scrollFlag = true;  
                } else {  
                    scrollFlag = false;
                }  
            }  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                    int totalItemCount) {  
              
            	// Example: with lastVisibleItemPosition 3, dragging until the first visible item
            	// is 5 hides the bottom bar and stores 5. Dragging back to 4 shows the bar again
            	// and stores 4.
            	if (scrollFlag) {  
            		if (firstVisibleItem > lastVisibleItemPosition) {  
            			bottom_lin.setVisibility(View.GONE);
            		}  
            		if (firstVisibleItem < lastVisibleItemPosition) {  
            			bottom_lin.setVisibility(View.VISIBLE);
            		}  
                    if (firstVisibleItem != lastVisibleItemPosition) {  
                        lastVisibleItemPosition = firstVisibleItem;  
                    }  
                }
            }
        });
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The spinner is closed after 100 ms whether or not the request has returned.
				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 100L);
				// Resets to page 1 in replace mode before fetching.
				start = 1;
				isDown = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 100L);
				// Once everything is loaded, no request is sent; the spinner is closed and the
				// done toast is shown.
				if (-1 == start) {//-1代表数据全部加载完毕
					new Handler() {
					}.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100L);
					ToastAlone.dataLoadingDone(mContext);
					return;
				}
				// Append mode; getData requests the page held in start.
				isDown = false;
				getData();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			content_text.clearFocus();
			finish();
			break;
		case R.id.lin_01:
			// The first tile presets a count of 10 and every other tile presets 1. Each tile sets
			// type to its own position from 1 to 8 and highlights itself through changeColor.
			num_edit.setText("10");
			changeColor(1);
			type = 1;
			break;
		case R.id.lin_02:
			num_edit.setText("1");
			changeColor(2);
			type = 2;
			break;
		case R.id.lin_03:
			num_edit.setText("1");
			changeColor(3);
			type = 3;
			break;
		case R.id.lin_04:
			num_edit.setText("1");
			changeColor(4);
			type = 4;
			break;
		case R.id.lin_05:
			num_edit.setText("1");
			changeColor(5);
			type = 5;
			break;
		case R.id.lin_06:
			changeColor(6);
			num_edit.setText("1");
			type = 6;
			break;
		case R.id.lin_07:
			changeColor(7);
			num_edit.setText("1");
			type = 7;
			break;
		case R.id.lin_08:
			changeColor(8);
			num_edit.setText("1");
			type = 8;
			break;
		case R.id.button_ok:
			//此处需要根据type检查是否打赏类型选择
			if(type == 0){
				ToastAlone.showShortToast("请选择打赏类型");
				break;
			}
			//添加网络请求
			if (ActivityUitl.isNetworkAvailable(mContext)) {
				// A stored user id that is empty or "0" is treated as signed out.
				if(SPUtil.getString("user_id", "") == null || 
						"0".equals(SPUtil.getString("user_id", "")) || 
						"".equals(SPUtil.getString("user_id", ""))){
					ToastAlone.showShortToast("未登录");
					return;
				}else{
					submit();
				}
			}
			break;
		case R.id.num_cut:
			// Empty text counts as 0. Any value below 2 only shows the toast, so this button never
			// takes the count below 1.
			num = num_edit.getText().toString().trim();
			if(num.equals("") || num == null){
				num = "0";
			}
			if(Integer.parseInt(num) < 2){
				ToastAlone.showShortToast("不能再减了，再减就倒贴了！");
			}else{
				num_edit.setText(""+(Integer.parseInt(num)-1));
			}
			break;
		case R.id.num_add:
			// Empty text counts as 0, so pressing + on an empty field gives 1.
			num = num_edit.getText().toString().trim();
			if(num.equals("") || num == null){
				num = "0";
			}
			num_edit.setText(""+(Integer.parseInt(num)+1));
			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void submit(){
		// The count and the message are read when the reward is sent, so any typed edits are
		// included.
		num = num_edit.getText().toString().trim();
		content = content_text.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the stored token as "sd", together with the kind, the count and the message.
		map.put("sd", SPUtil.getString("token", ""));
		map.put("type", type+"");
		map.put("count", num);
		map.put("content", content);

		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext,APIProtocol.getRootURL() + "/book/"+id+"/donate?",
				params, new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						try {
							JSONObject obj = new JSONObject(json);
							String result = obj.getString("result");
							if ("1".equals(result)) {
								ToastAlone.showShortToast("打赏成功");
								// Counts the rewards given here; onPause stores the count under
								// "rewardNumberInt" for the detail screen.
								rewardNumberInt++;
								// Reloads page 1 in replace mode so the new reward appears in the
								// list.
								start = 1;
								isDown = true;
								getData();
							} else {
								// Any result other than "1" shows the server's error_msg. If the
								// result or error_msg field is missing, JSONException is thrown
								// and the parse-failure toast is shown instead.
								ToastAlone.showShortToast(obj.getString("error_msg"));
							}

						} catch (JSONException e) {
							ToastAlone.showShortToast("解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("与服务器连接失败");
						returnDataError();
					}
				});
	}
	
	/**
	 * Gives tile i (1 to 8) the C_CCCCCC background and the other seven tiles C_EEEEEE. Any other
	 * value leaves every background as it was.
	 */
	private void changeColor(int i){
		switch (i) {
		case 1:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 2:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 3:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 4:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 5:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 6:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 7:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			break;
		case 8:
			lin_01.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_02.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_03.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_04.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_05.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_06.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_07.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
			lin_08.setBackgroundColor(getResources().getColor(R.color.C_CCCCCC));
			break;

		default:
			break;
		}
	}
}
