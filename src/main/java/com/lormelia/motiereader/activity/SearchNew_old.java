/*
 * Runs a search screen that shows a recommendation web page in a pull-to-refresh WebView and swaps
 * it for a result list when a query runs. A query comes from the keyboard's search action, the
 * search button or a history dropdown entry, and each path goes through search(). search() saves
 * the text into a comma-separated history string in preferences, posts it to the search endpoint
 * and flips the button to cancel; pressing it again restores the web page. The flag, searchContent
 * and sear_list fields are shared between these handlers and the response callback. initView must
 * run before initData and setListener, because both use views that initView looks up, and search()
 * needs the WebView that initData obtains.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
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
import com.lormelia.motiereader.utils.ActivityUitl;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchNew_old extends LormeliaBaseActivity implements View.OnClickListener {
    private TextView search;
    private ListView all_search_data;
    private SearchContentAdapter sAdapter;
    private SearchAdapter mAdapter;
    private ImageView back;
    /**
     * Screen height in pixels, read once in initView; the history dropdown uses a third of it.
     */
    private int height = 0;
    private int width = 0;
    private AutoCompleteTextView autoTv;
    private String searchContent;
    private BaseDataBean<SearchData<SearchData_D<Search>>> result;
    private ArrayList<Search> list;
    /**
     * True while the result list is showing and the button reads cancel; the button handler reads
     * it to choose between cancelling and searching.
     */
    private boolean flag=false; 
    private WebView search_web;
    private PullToRefreshWebView mPullWebView;
    private LoadingDialog mLoadingDialog;
    /**
     * Appended to the app's private files directory to form both the WebView database path and its
     * app cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache/search";
    /**
     * Book list from the latest search response. List item clicks index into it by row position,
     * so it must stay the same list that sAdapter shows.
     */
    private ArrayList<Search> sear_list;
    private ArrayList<Search> retuiList;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the views exist for any lookups made
        // during it.
        setContentView(R.layout.mt_search_new);
        super.onCreate(savedInstanceState);
    }
    
    public void search(){
      searchContent = autoTv.getText().toString();
      // Only a non-empty query is saved, sent and switches the screen to the list; an empty box
      // just shows a toast.
      if(!"".equals(searchContent)&&searchContent!= null){
         saveHistory("history", autoTv);
         getSearchData();
          search.setText("取消");
          flag=true;
          search_web.setVisibility(View.GONE);
          all_search_data.setVisibility(View.VISIBLE);
      }else{
          Toast.makeText(mContext, "搜索不能为空", Toast.LENGTH_SHORT).show();
      }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dropping focus when the activity pauses keeps the text box from holding focus while it
        // is away.
        autoTv.clearFocus();  
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void initView() {
        sear_list=new ArrayList<Search>();
        back = (ImageView)findViewById(R.id.back);
        list=new ArrayList<Search>();
        // Both adapters wrap the same list object, but only sAdapter is attached to the ListView
        // below.
        sAdapter = new SearchContentAdapter(mContext, imageLoader, list);
        mAdapter = new SearchAdapter(mContext, imageLoader, list);
        all_search_data = (ListView) findViewById(R.id.all_search_data);
        all_search_data.setAdapter(sAdapter);
        autoTv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        autoTv.setOnClickListener(this);
        back.setOnClickListener(this);
        
        search = (TextView) findViewById(R.id.textview1);
        search.setOnClickListener(this);
     
        mPullWebView = (PullToRefreshWebView) findViewById(R.id.search_web);
        WindowManager wm = this.getWindowManager();
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();
        mLoadingDialog = new LoadingDialog(mContext);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        // search_web is first assigned here, so search() and the button handler must not run
        // before initData.
        search_web = mPullWebView.getRefreshableView();
        WebSettings webSetting = search_web.getSettings();
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            search_web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        search_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is chosen once, from connectivity at this moment. When offline, the page
        // loads from cache where it can.
        if (ActivityUitl.isNetworkAvailable(mContext)) {
            search_web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            search_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        search_web.getSettings().setDomStorageEnabled(true);
        search_web.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        search_web.getSettings().setDatabasePath(cacheDirPath);
        search_web.getSettings().setAppCachePath(cacheDirPath);
        search_web.getSettings().setAppCacheEnabled(true);
        search_web.getSettings().setBlockNetworkImage(false);
        search_web.getSettings().setUseWideViewPort(true);
        search_web.setWebChromeClient(new MyWebChromeClient());
        search_web.setWebViewClient(webViewClient);
        // The same recommendation URL is loaded at start and on every pull-to-refresh;
        // onPageFinished ends the refresh spinner.
        search_web.loadUrl(com.lormelia.motiereader.comment.APIProtocol.getRootURL2()
                + "searchRecommend");
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                search_web.loadUrl(com.lormelia.motiereader.comment.APIProtocol.getRootURL2()
                        + "searchRecommend");
            }
        });
    }
    
    @Override
    protected void setListener() {
        all_search_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                 Intent intent = new Intent();
                    intent.setClass(mContext, BookDesActivity.class);
                    // position maps straight into sear_list, which is valid because the adapter
                    // was given the same list in the response handler.
                    intent.putExtra("bookId", sear_list.get(position).getId());
                    startActivity(intent);
            }
        });
        
        autoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both branches hide the keyboard, so gaining focus never brings it up here.
                if(!hasFocus){
                    imm.hideSoftInputFromWindow(autoTv.getWindowToken(), 0);
                }else{
                    imm.hideSoftInputFromWindow(autoTv.getWindowToken(), 0);
                }
            }
        });

        autoTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean onactions = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)autoTv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the request starts, then returns true so the
                    // search action counts as handled.
                    imm.hideSoftInputFromWindow(SearchNew_old.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    onactions = true;
                    search();
                }
                return onactions;
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            // The keyboard is hidden and the window set to keep it hidden only when the soft input
            // mode is still unspecified. After that, focus is dropped and the box is made
            // unfocusable before the activity finishes.
            if (getWindow().getAttributes().softInputMode
                    == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                InputMethodManager imm = (InputMethodManager) autoTv.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoTv.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (getWindow().getAttributes().softInputMode
                    == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            autoTv.clearFocus();
            setTextEditable(false);
            finish();
            break;

        case R.id.autoCompleteTextView1:
            // Each tap on the box rebuilds the history adapter from preferences, so entries saved
            // since the last tap appear.
            initAutoComplete("history", autoTv);
            autoTv.showDropDown();
            break;
        
        case R.id.textview1:
            // The button acts as a toggle. When results are showing it restores the web page and
            // label; otherwise it runs a search.
            if(flag){
                search.setText("搜索");
                flag=false;
                search_web.setVisibility(View.VISIBLE);
                all_search_data.setVisibility(View.GONE);
            }else{
                search();
                // flag follows whether the query was non-empty. For example, an empty box leaves
                // flag false, so the next press searches again.
                flag=!"".equals(searchContent);
            }
        default:
            break;
        }
    }

    /* 设置文本框是否可编辑 */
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
    
    private void initAutoComplete(String field, AutoCompleteTextView auto) {

        // Reads the "history" key whatever field is passed. split drops trailing empty strings, so
        // "c,a,b," gives [c, a, b], while an empty history gives one empty entry.
        final String [] hisArrays = SPUtil.getString("history", "").split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, hisArrays);
        // New entries are prepended, so the first 50 are the most recent. A history of 60 entries
        // shows 50.
        if(hisArrays.length > 50){//只显示前50条
            String[] newArrays = new String[50];
            System.arraycopy(hisArrays, 0, newArrays, 0, 50);
            adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        auto.setAdapter(adapter);
        
        // With more than three entries, the dropdown height is capped at a third of the screen; on
        // a 1920-pixel-high display that is 640.
        if (hisArrays.length > 3) {

            auto.setDropDownHeight(height / 3);
        }
        // Suggestions filter from the first typed character.
        auto.setThreshold(1);
        auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // search() rereads the query from the text box, and saveHistory runs again inside
                // it. That second save adds nothing, because the entry is then already present.
                searchContent = hisArrays[position];
                saveHistory("history", autoTv);
                search();
                search.setText("取消");
                flag=true;
            }
        });
    }
    private void saveHistory(String field, AutoCompleteTextView auto) {

        // The saved text is whatever the box holds, not searchContent.
        String text = auto.getText().toString();

        String longhistory = SPUtil.getString(field, "");
        // An entry is prepended with its trailing comma only when that text is not already an
        // entry. An existing entry is not moved to the front. For example, saving
        // "c" into "a,b," gives "c,a,b,".
        if (!("," + longhistory).contains("," + text + ",")) {
            StringBuilder sb = new StringBuilder(longhistory);

            sb.insert(0, text + ",");
            SPUtil.putString("history", sb.toString());
        }
    }
    
    /**
     * Sends the query as the "queryString" form field to the search endpoint; results arrive on
     * the success callback.
     */
    private void getSearchData() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryString", searchContent);
        RequestParams params = new RequestParams(map);
        
        asyncHttpClient.post(
                APIProtocol.getRootURL2() + "search",
                params, new SimpleAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void success(String content) {
                        try {
                        	Gson gson = new Gson(); 
                        	// Parses into a local result that shadows the field, using a type with
                        	// no SearchData_D layer. The field keeps its old value.
                        	Type type = new TypeToken<BaseDataBean<SearchData<Search>>>(){}.getType(); 
                        	BaseDataBean<SearchData<Search>> result = gson.fromJson(content, type);
                            // sear_list and the adapter receive the same list, which keeps click
                            // positions aligned with rows. An empty list shows a "no records"
                            // toast instead.
                            sear_list = result.getData().getBookList();
                            sAdapter.setDatas(result.getData().getBookList());
                            if(result.getData().getBookList().size() == 0){
                            	ToastAlone.showShortToast("暂无记录");
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON shows a parse-failure toast and leaves the current
                            // list and sear_list unchanged.
                            ToastAlone.showShortToast("数据解析失败");
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void returnDataError() {

                    }

                    @Override
                    public void failure(Throwable error, String content) {
                        // On network failure a toast is shown, then returnDataError runs, which
                        // does nothing in this handler.
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "网络不给力，请重试。5"+5);
                        returnDataError();
                    }

                });
    }

    /**
     * Passes title and progress events to the base client without adding behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
           
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            
        }

    }

    /**
     * Routes link taps by substring, in a fixed order: "book", "more", "special", then "title". A
     * URL containing both "book" and "more" opens book details. It always returns true, so the
     * WebView never navigates by itself; unmatched URLs are loaded explicitly, and when offline
     * only a toast is shown.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (ActivityUitl.isNetworkAvailable(mContext)) {
                // The last path segment is used as the book id, e.g. ".../book/123" gives "123".
                String[] bookUrl = url.split("/");
                if(url.contains("book")){
                    if (ActivityUitl.isNetworkAvailable(mContext)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, BookDesActivity.class);
                        intent.putExtra("bookId", bookUrl[bookUrl.length-1]);
                        startActivity(intent);
                    } else {
                        ToastAlone.showShortToast("当前无网络连接");
                    }
                }else if (url.contains("more")) {
                    // The title is the URL-decoded text after the last "="; for example
                    // "...?name=A%20B" gives "A B". A URL without "=" yields the whole URL.
                    String[] type = url.split("=");
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, CateRankActivity1.class);
                    intent1.putExtra("url", url);
                    intent1.putExtra("title",URLDecoder.decode(type[type.length -1]));
                    intent1.putExtra("mode", "more");
                    startActivity(intent1);
                }else if (url.contains("special")) {
                    String[] type = url.split("=");
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, CateRankActivity1.class);
                    intent1.putExtra("url", url);
                    intent1.putExtra("mode", "special");
                    intent1.putExtra("title",URLDecoder.decode(type[type.length -1]));
                    startActivity(intent1);
                }else if (url.contains("title") || url.contains("titleName")) {
                    String[] flow = url.split("=");
                    Intent intent3 = new Intent();
                    intent3.setClass(mContext, WebViewActivity2.class);
                    intent3.putExtra("url", url);
                    intent3.putExtra("title", URLDecoder.decode(flow[flow.length-1]));
                    startActivity(intent3);                 
                }else{
                    view.loadUrl(url);
                }
            } else {
                ToastAlone.showShortToast("当前无网络连接");
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading dialog and ends any pull-to-refresh that is running, whether or
            // not the page loaded.
            SearchNew_old.this.mLoadingDialog.hide();
            SearchNew_old.this.mPullWebView.onRefreshComplete();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown for each page start, including reloads from refresh and link
            // loads.
            SearchNew_old.this.mLoadingDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error replaces the page with a bundled asset file, which starts its own load
            // and so shows the dialog again until it finishes.
            SearchNew_old.this.search_web.loadUrl("file:///android_asset/test.html");
        }
        
    };

}
