/*
 * Runs a book search screen with three parts: a panel of tappable book-name tags fetched from the
 * server, a row of history tags kept as one comma-separated preference string, and a result list
 * filled by a POST search. A search starts from the keyboard search action, the button, a history
 * dropdown item or a tag tap. Each non-empty search saves the query to history, sends the request,
 * switches the button to cancel, shows the result list and hides the recommendation panel. The
 * fields flag and mflag record that results are showing: back checks both, and the button checks
 * only flag. History tags are rebuilt from the preference after every search and after history is
 * cleared.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.SearchAdapter;
import com.lormelia.motiereader.adapter.SearchContentAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.Search;
import com.lormelia.motiereader.bean.SearchData;
import com.lormelia.motiereader.bean.SearchData_D;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.MultipleTextView;
import com.lormelia.motiereader.view.MultipleTextView.OnMultipleTVItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchNew extends LormeliaBaseActivity implements
	OnClickListener, OnMultipleTVItemClickListener {
    private AutoCompleteTextView autoTv;
    private MultipleTextView rl, record;
    private TextView recommentName;
    private ListView all_search_data;
    private String searchContent;
    private ImageView back, rela_image, rela_image_sear;
    private BaseDataBean<SearchData<SearchData_D<Search>>> result;
    private ScrollView search_scroll;
    private SearchAdapter mAdapter;
    private ArrayList<Search> list, retuiList;
    private LinearLayout tuijian;
    private SearchContentAdapter sAdapter;
    private ArrayList<Search> sear_list;
    private TextView search;
    private boolean flag = false;
    private boolean mflag = false;
    private List<String> dataList;
    private String[] hisStr;
    private LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.mt_search_new);
	super.onCreate(savedInstanceState);
    }
    
    /**
     * Reads the query from the text field. An empty query only shows a toast, and either way the
     * history tags are rebuilt.
     */
    public void search() {
	searchContent = autoTv.getText().toString();
	autoTv.clearFocus();
	if (TextUtils.isEmpty(searchContent)) {
	    Toast.makeText(mContext, "搜索不能为空", Toast.LENGTH_SHORT).show();
	} else {
	    saveHistory("history", autoTv);
	    getSearchData();
	    search.setText("取消");
	    flag = true;
	    all_search_data.setVisibility(View.VISIBLE);
	    tuijian.setVisibility(View.GONE);
	}
	refetLogData();
    }
    /**
     * Same steps as search, but uses searchContent as already set by the tag listeners instead of
     * reading the field, and also sets mflag. It still saves the field's text to history, which is
     * why its callers put the same string into the field first.
     */
    public void dataSearch() {
	if (TextUtils.isEmpty(searchContent)) {
	    Toast.makeText(mContext, "搜索不能为空", Toast.LENGTH_SHORT).show();
	} else {
	    saveHistory("history", autoTv);
	    getSearchData();
	    search.setText("取消");
	    flag = true;
	    mflag=true;
	    all_search_data.setVisibility(View.VISIBLE);
	    tuijian.setVisibility(View.GONE);
	}
	refetLogData();
    }

    @Override
    protected void onPause() {
	super.onPause();
	autoTv.clearFocus();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void initView() {
	search_scroll = (ScrollView) findViewById(R.id.search_scroll);
	rela_image_sear = (ImageView) findViewById(R.id.rela_image_sear);
	rela_image = (ImageView) findViewById(R.id.rela_image);
	rl = (MultipleTextView) findViewById(R.id.main_rl);
	record = (MultipleTextView) findViewById(R.id.record);
	sear_list = new ArrayList<Search>();
	recommentName = (TextView) findViewById(R.id.recommentName);
	back = (ImageView) findViewById(R.id.back);
	// 全站搜索
	list = new ArrayList<Search>();
	sAdapter = new SearchContentAdapter(mContext, imageLoader, list);
	// 全站返回的搜索结果
	mAdapter = new SearchAdapter(mContext, imageLoader, list);
	all_search_data = (ListView) findViewById(R.id.all_search_data);
	// Results are shown through sAdapter, and getSearchData replaces its data on each successful
	// search.
	all_search_data.setAdapter(sAdapter);
	autoTv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
	autoTv.setOnClickListener(this);
	back.setOnClickListener(this);
	search = (TextView) findViewById(R.id.textview1);
	search.setOnClickListener(this);
	rela_image_sear.setOnClickListener(this);
	rela_image.setOnClickListener(this);
	getWindowManager();
	mLoadingDialog = new LoadingDialog(mContext);// 加载提示
	tuijian = (LinearLayout) findViewById(R.id.tuijian);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
	getData();
	refetLogData();
    }

    @Override
    protected void setListener() {
	all_search_data.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// 点击相关搜索跳转
		Intent intent = new Intent();
		intent.setClass(mContext, BookDesActivity.class);
		// Positions match sear_list because getSearchData gives the same book list to sear_list
		// and to sAdapter; before any successful search both start empty.
		intent.putExtra("bookId", sear_list.get(position)
		    .getId());
		startActivity(intent);
	    }

	});
	// 在免得弹出输入键盘，以获取焦点
	autoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both branches hide the soft keyboard, so any focus change in the field closes it.
		if (!hasFocus) {
		    imm.hideSoftInputFromWindow(autoTv.getWindowToken(), 0);
		} else {
		    imm.hideSoftInputFromWindow(autoTv.getWindowToken(), 0);
		}
	    }
	});
	autoTv.setOnEditorActionListener(new OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId,
		KeyEvent event) {
		// Only the keyboard's search action is handled and consumed; returning false leaves other
		// actions to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    InputMethodManager imm = (InputMethodManager) autoTv
			.getContext().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus()
			.getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
		    search();
		    return true;
		}
		return false;
	    }
	});

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    // Results are showing when either flag is set, flag from search or dataSearch and mflag
	    // only from dataSearch. In that case back clears the query and returns to the
	    // recommendation panel instead of finishing.
	    if (flag == true || mflag == true) {
		search.setText("搜索");
		autoTv.setText("");
		flag = false;
		all_search_data.setVisibility(View.GONE);
		tuijian.setVisibility(View.VISIBLE);
		autoTv.clearFocus();
		mflag=false;
	    } else {
		finish();
		// The keyboard is hidden only when the window's soft input mode is the unchanged state,
		// and in that case the mode is then switched to hidden.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
		    InputMethodManager imm = (InputMethodManager) autoTv
			.getContext().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus()
			.getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
		    getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		autoTv.clearFocus();
		setTextEditable(false);
	    }
	    break;
	case R.id.autoCompleteTextView1:
	    // Tapping the field clears flag, so the next button tap runs a new search even while
	    // results are still visible. The dropdown is refilled from history on every tap.
	    flag = false;
	    search.setText("搜索");
	    initAutoComplete("history", autoTv);
	    autoTv.showDropDown();
	    break;
	case R.id.textview1:
	    if (flag == true) {
		search.setText("搜索");
		autoTv.setText("");
		flag = false;
		all_search_data.setVisibility(View.GONE);
		tuijian.setVisibility(View.VISIBLE);
	    } else {
		search();
	    }
	    break;
	case R.id.rela_image_sear:
	    getData();
	    break;
	case R.id.rela_image:
	    // Clearing the preference removes all history tags, because refetLogData empties the view
	    // before it checks for an empty string.
	    SPUtil.putString("history", "");
	    refetLogData();
	    break;
	}
    }

    /**
     * Only called with false here: the field loses focus and cannot take it again until it is made
     * editable.
     */
    private void setTextEditable(boolean isEditable) {
	if (isEditable) {
	    autoTv.setFocusableInTouchMode(true);
	    autoTv.setFocusable(true);
	    autoTv.requestFocus();
	} else {
	    autoTv.clearFocus();
	    autoTv.setFocusable(false);
	}
    }

    // 获取本地历史记录
    private void initAutoComplete(String field, AutoCompleteTextView auto) {
	// Reads the "history" preference whatever field is passed. String.split drops trailing empty
	// strings, so "b,a," gives two entries, b then a, while an empty history gives one empty
	// entry.
	final String[] hisArrays = SPUtil.getString("history", "").split(",");
	auto.setAdapter(new ArrayAdapter<String>(this,
	    android.R.layout.simple_dropdown_item_1line, hisArrays));
	// Only the 50 newest entries are offered, since new entries are inserted at the front.
	if (hisArrays.length > 50) {
	    String[] newArrays = new String[50];
	    System.arraycopy(hisArrays, 0, newArrays, 0, 50);
	    auto.setAdapter(new ArrayAdapter<String>(this,
		android.R.layout.simple_dropdown_item_1line, newArrays));
	}
	auto.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// The position indexes hisArrays, which matches the adapter's array or its first 50
		// entries. Choosing an item puts its text in the field, and search reads the field again;
		// the duplicate check keeps only one copy when it saves again.
		searchContent = hisArrays[position];
		saveHistory("history", autoTv);
		search();
		search.setText("取消");
		flag = true;
	    }
	});
    }

    /**
     * 把指定AutoCompleteTextView中内容加入历史记录，保存到sharedPreference中的"history"字符段
     * 
     * @param field
     *            读取已有历史记录的sharedPreference字符段
     * @param auto
     *            要操作的AutoCompleteTextView
     */
    private void saveHistory(String field, AutoCompleteTextView auto) {
	String text = auto.getText().toString();
	String longhistory = SPUtil.getString(field, "");
	// History is one comma-separated string, newest first, with every entry followed by a comma.
	// Saving "a" into "" gives "a,", then saving "b" gives "b,a,". An entry is added only when
	// text is not already one of the entries.
	if (!("," + longhistory).contains("," + text + ",")) {
	    StringBuilder sb = new StringBuilder(longhistory);
	    sb.insert(0, text + ",");
	    SPUtil.putString("history", sb.toString());
	}
    }

    /**
     * Stores a given string, such as a tapped recommendation, by the same rule as the other
     * overload. A string containing a comma is later split into several entries: saving "x,y" into
     * "a," gives "x,y,a,", which reads back as x, y, a.
     */
    private void saveHistory(String field, String content) {
	String longhistory = SPUtil.getString(field, "");
	if (!("," + longhistory).contains("," + content + ",")) {
	    StringBuilder sb = new StringBuilder(longhistory);
	    sb.insert(0, content + ",");
	    SPUtil.putString("history", sb.toString());
	}
    }

    // 调用历史记录
    private void refetLogData() {
	record.removeAllViews();
	String longhistory = SPUtil.getString("history", "");
	// Sized by character count, which is never smaller than the number of entries split from a
	// non-empty string, so the loop stays in bounds. For "b,a," there are 4 slots and only 0 and 1
	// are filled. An empty history leaves a zero-length array and no tags.
	hisStr = new String[longhistory.length()];
	if (longhistory.length() != 0) {
	    String[] hisArrays = longhistory.split(",");
	    // This local list shadows the dataList field, which keeps the recommendation names.
	    List<String> dataList = new ArrayList<String>();
	    for (int i = 0; i < hisArrays.length; i++) {
		dataList.add(hisArrays[i]);
		hisStr[i] = hisArrays[i];
	    }
	    record.setOnMultipleTVItemClickListener(onMultClient);
	    record.setTextViews(dataList);
	}
    }

    // 历史记录的点击事件
    public OnMultipleTVItemClickListener onMultClient = new OnMultipleTVItemClickListener() {

	@Override
	public void onMultipleTVItemClick(View view, int position) {
	    // Tags are built in the same split order as hisStr, so hisStr[position] is the tapped
	    // entry. The text is set before dataSearch because that method saves the field's text.
	    autoTv.setText(hisStr[position]);
	    searchContent = hisStr[position];
	    dataSearch();
	}
    };

    private void setView(BaseDataBean<SearchData> result) {
	rl.removeAllViews();
	recommentName.setText(result.getData().getRecommentName());
	// Recommendation tags report taps to this activity's onMultipleTVItemClick.
	rl.setOnMultipleTVItemClickListener(this);
	rl.setTextViews(result.getData().getBookNameArray());
    }

    private void getData() {
	// A refresh keeps the shown tags' names until a successful reply replaces tags and names.
	if (dataList == null) {
	    dataList = new ArrayList<String>();
	}
	Map<String, String> map = new HashMap<String, String>();
	new RequestParams(map);
	asyncHttpClient.get(
	    APIProtocol.getRootURL2() + "recomment_bookName", new SimpleAsyncHttpResponseHandler(mContext) {
		@Override
		public void returnDataError() {
		}

		@Override
		public void success(String response) {
		    try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseDataBean<SearchData>>() {
			}.getType();
			BaseDataBean<SearchData> result = gson.fromJson(response, type);
			// Only a non-null body with result "1" and non-null data counts as success. Otherwise
			// the server's error_msg is toasted, or a parse message when Gson returned null, as it
			// does for an empty body.
			if (result != null && result.getData() != null && "1".equals(result.getResult())) {
			    // The field is replaced with names from the same reply the tags are built from,
			    // which keeps tag positions and dataList aligned.
			    dataList = result.getData().getBookNameArray();
			    search_scroll.setVisibility(View.VISIBLE);
			    setView(result);
			} else {
			    ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
			}
		    } catch (JsonSyntaxException e) {
			ToastAlone.showShortToast("数据解析失败");
			e.printStackTrace();
		    }

		}

		@Override
		public void failure(Throwable error, String content) {
		    ToastAlone.showShortToast("网络不给力，请重试。");
		    LogUtil.e(this,"网络不给力，请重试。56");
		    // returnDataError has an empty body here, so a failure only toasts and logs, and the
		    // tags shown before stay.
		    returnDataError();
		}
	    });
    }

    // 搜索数据
    private void getSearchData() {
	Map<String, String> map = new HashMap<String, String>();
	// The query is sent as the form parameter queryString. Callers have already made the result
	// list visible, so it shows the previous results until this reply arrives.
	map.put("queryString", searchContent);
	RequestParams params = new RequestParams(map);
	asyncHttpClient.post(
	    APIProtocol.getRootURL2() + "search",
	    params,new SimpleAsyncHttpResponseHandler(mContext) {
		@Override
		public void returnDataError() {
		}

		@Override
		public void success(String response) {
		    try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseDataBean<SearchData<Search>>>() {
			}.getType();
			BaseDataBean<SearchData<Search>> data = gson.fromJson(response, type);
			if (data != null && data.getData() != null && "1".equals(data.getResult())) {
			    sear_list = data.getData().getBookList();
			    sAdapter.setDatas(data.getData().getBookList());
			    // An empty list still replaces the old results, so the list clears and a
			    // no-records toast appears.
			    if (data.getData().getBookList().size() == 0) {
				ToastAlone.showShortToast("暂无记录");
			    }
			} else {
			    ToastAlone.showShortToast(data != null ? data.getError_msg() : "数据解析失败");
			}
		    } catch (JsonSyntaxException e) {
			ToastAlone.showShortToast("数据解析失败");
			e.printStackTrace();
		    }
		}

		@Override
		public void failure(Throwable error, String content) {
		    ToastAlone.showShortToast("网络不给力，请重试。");
		    LogUtil.e(this,"网络不给力，请重试。57");
		    returnDataError();
		}
	    });
    }

    @Override
    public void onMultipleTVItemClick(View view, int position) {
	// dataList holds the book names from the latest successful recommendation response, the ones
	// the tags show, and stays empty until one succeeds. The position indexes that list.
	saveHistory("history", dataList.get(position));
	autoTv.setText(dataList.get(position));
	searchContent = dataList.get(position);
	// dataSearch saves the field text again and rebuilds the history tags, so the saveHistory and
	// refetLogData calls around it repeat work that the duplicate check makes harmless.
	dataSearch();
	refetLogData();
    }
}
