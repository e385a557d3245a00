/*
 * Shows a search screen that starts on a category grid and switches to a paged, pull-to-refresh
 * book list once a non-empty query returns results. Every load goes through search, which sends
 * the query and the page number held in start. isDown decides whether a response replaces the list
 * and category grid or is appended to the list, and start becomes -1 once the list size equals the
 * reported total. The search button, pull-down and pull-up set start and isDown before calling
 * search, so those fields must be set first.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.lormelia.motiereader.adapter.SearchResultAdapter;
import com.lormelia.motiereader.adapter.SearchSortAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.SortBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SearchResultActivity extends LormeliaBaseActivity implements View.OnClickListener {
	private ImageView back_btn,search_clear,search_img;
	private EditText search_edit;
	private PullToRefreshListView ptrLv;
	private ListView book_list;
	private SearchResultAdapter mAdapter;
	private ArrayList<BookBean> mData;
	private LinearLayout grid_lin;
	/**
	 * Result count reported by the server, parsed on each successful response and compared with
	 * the size of mData to end paging.
	 */
	private int total;
	private GridView sort_gridview;

	private SearchSortAdapter sortAdapter;
	private ArrayList<SortBean> sortData;
	/**
	 * Last query taken from the edit field when the search button is tapped; pull-down and pull-up
	 * reuse it, and it stays "" until a search is made.
	 */
	private String search_content="";
	/**
	 * Next page number to request, starting at 1; -1 means every result is loaded, so pull-up only
	 * shows a toast.
	 */
	private int start=1;
	/**
	 * True makes the next response replace the list and category grid; false appends it to the
	 * list.
	 */
	private boolean isDown = true;
	private String type="index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_search_result);
		super.onCreate(savedInstanceState);
	}
	
	@Override  
	public void onResume() {  
		super.onResume();
		MobclickAgent.onResume(this);
	}  
	@Override
	public void onPause() {  
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	@Override
	protected void initView() {
		search_clear=(ImageView) findViewById(R.id.search_clear);
		sort_gridview=(GridView) findViewById(R.id.sort_gridview);
		grid_lin=(LinearLayout) findViewById(R.id.grid_lin);
		search_edit=(EditText) findViewById(R.id.search_edit);
		ptrLv = (PullToRefreshListView) findViewById(R.id.book_list);
		search_img=(ImageView) findViewById(R.id.search_img);
		back_btn=(ImageView) findViewById(R.id.back_btn);
		book_list=ptrLv.getRefreshableView();
	}

	@Override
	protected void initData() {
		search_edit.setText(search_content);
		// On first run search_content is still "" here, so the grid is shown and the list hidden.
		if("".equals(search_content)){
			grid_lin.setVisibility(View.VISIBLE);
			book_list.setVisibility(View.GONE);
		}else{
			book_list.setVisibility(View.VISIBLE);
			grid_lin.setVisibility(View.GONE);
		}
		mData = new ArrayList<BookBean>();
		sortData = new ArrayList<SortBean>();
		mAdapter = new SearchResultAdapter(mContext,imageLoader,mData);
		sortAdapter=new SearchSortAdapter(mContext,imageLoader,sortData);
		book_list.setAdapter(mAdapter);
		sort_gridview.setAdapter(sortAdapter);
		search_content="";
		type="index";
		// The first request sends an empty query for page 1; its response fills the category grid
		// from the sort list it carries.
		search(search_content);
	}

	@Override
	protected void setListener() {
		sort_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent=new Intent();
				intent.setClass(mContext, CateDetailActivity.class);
				// The grid has no header row, so the position indexes sortData directly; sortData
				// is whatever the latest replace-mode response supplied.
				intent.putExtra("sortid", sortData.get(arg2).getSortId());
				intent.putExtra("cate_name", sortData.get(arg2).getSortName());
				intent.putExtra("tag", "");
				mContext.startActivity(intent);
			}
		});
		search_clear.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		search_img.setOnClickListener(this);
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The category grid is shown only when the field becomes empty.
				if(s.length()==0){
					grid_lin.setVisibility(View.VISIBLE);
					book_list.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//详情页面
		book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent();
				intent.setClass(mContext, BookDesActivity.class);
				// The position is shifted by one, so tapping position 1 opens mData.get(0).
				intent.putExtra("bookId", mData.get(arg2-1).getId());
				startActivity(intent);
			}
		});

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The spinner is dismissed 100 ms later whether or not the request has finished.
				new Handler(){}.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrLv.onRefreshComplete();
					}
				}, 100);

				// Pull-down restarts from page 1 in replace mode with the last submitted query.
				start = 1;
				isDown = true;
				type="";
				search(search_content);
			}


			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				new Handler(){}.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 100);

				// search sets start to -1 when mData.size() reaches total, so no request is sent
				// here.
				if(-1==start){
					new Handler(){}.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrLv.onRefreshComplete();
						}
					}, 100);
					ToastAlone.dataLoadingDone(mContext);
				}else{
					isDown = false;
					type="";
					search(search_content);
				}
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_img:
			// The text is trimmed, so input of only spaces counts as empty and just shows a toast.
			search_content=search_edit.getText().toString().trim();
			if(TextUtils.isEmpty(search_content)){
				ToastAlone.showShortToast("请输入搜索内容");
			}else{
				start = 1;
				isDown = true;
				type="";
				search(search_content);
			}
			break;

		case R.id.back_btn:
			finish();
			break;
		case R.id.search_clear:
			// Clearing the text fires onTextChanged with length 0, which brings the category grid
			// back.
			search_edit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET with queryString and page=start. The parameter shadows the field, so the
	 * visibility switch follows the query actually sent.
	 */
	private void search(final String search_content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("queryString", search_content);
		map.put("page", start+"");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext, APIProtocol.getSearch(), params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void returnDataError() {

			}

			@Override
			public void success(String json) {

				Gson gson=new Gson();
				Type type=new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<BookBean>> result=null;
				try {
					result=gson.fromJson(json, type);
				} catch (JsonSyntaxException e1) {
					ToastAlone.showShortToast("数据解析失败");
					e1.printStackTrace();
					return;
				}

				// Only a result of "1" with data counts as success; anything else shows a toast
				// and leaves the list untouched.
				if (result!=null&&result.getData()!=null && "1".equals(result.getResult())) {
					// An empty query keeps the grid visible even when the request succeeds.
					if("".equals(search_content)){
						grid_lin.setVisibility(View.VISIBLE);
						book_list.setVisibility(View.GONE);
					}else{
						book_list.setVisibility(View.VISIBLE);
						grid_lin.setVisibility(View.GONE);
					}
					if (isDown) {
						if (mData != null) {
							// The old list is emptied before mData is pointed at the new page's
							// list, which the adapter is then given.
							mData.clear();
						}
						mData = result.getData().getData();
						mAdapter.setDatas(mData);
						// The grid is replaced only when the response carries a sort list;
						// otherwise the current categories stay.
						if(result.getData().getSortList() !=null ){
							sortData=result.getData().getSortList();
							sortAdapter.setDatas(sortData);
						}
					} else {
						mAdapter.addDatas(result.getData().getData());
					}
					// Example: if total is 23 and page 1 holds 23 books, start goes to 2 and then
					// -1. If page 1 holds 10 books, start stays 2 and the next pull-up requests
					// page 2.
					if(mData!=null){
						start++;
						total=Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));
						if(mData.size()==total){
							start=-1;
						}
					}
				}else{
					ToastAlone.showShortToast("暂无数据");
				}
			}

			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this,"网络不给力，请重试。58");
				returnDataError();
			}
		});
	}

}
