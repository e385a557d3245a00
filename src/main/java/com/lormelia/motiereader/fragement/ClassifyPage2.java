/*
 * Shows a book list as a web page inside a pull-to-refresh WebView. The page URL is built from the
 * constructor's position plus a sort order read from "select_setting". initView finds the views,
 * then initData configures caching and makes the first load; pull refresh and sort-change
 * broadcasts both reload with the current order. The WebViewClient sends book links to
 * BookDesActivity and shows or hides a spinning image through the shared flag field. The receiver
 * is registered in onCreateView, dropped in onPause and registered again in onResume, and the null
 * check keeps it to one registration at a time.
 */
package com.lormelia.motiereader.fragement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.tab.select.MainActivity;
import com.lormelia.motiereader.utils.ActivityUitl;

@SuppressLint("ValidFragment")
public class ClassifyPage2 extends LormeliaBaseFragment{
	/**
	 * Indexed by positions, with the sort order number appended, so position 0 with order 2 loads
	 * the root plus "index?group=2".
	 */
	private String[] url = new String[]{APIProtocol.getRootURL2()+"index?group=",
			APIProtocol.getRootURL2()+"free?group=",
			"","",
			APIProtocol.getRootURL2()+"finish?group="};
	private View classifyPage;
	private PullToRefreshWebView mPullWebView;
	/**
	 * Holds 1 for ordinary loads and 2 while a pull refresh runs; onPageStarted reads it and
	 * onPageFinished resets it to 1.
	 */
	private int flag = 1;
	private WebView mWebView;
	private int positions;//表示要哪一个页面的数据，对应上面数组中的网址
	int type; //排序的方式
	private MainActivity main;
	private ImageView image;
	/**
	 * Appended to the app's files directory to give one folder for both the WebView database and
	 * the app cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private MyBroadcast broadcast;//用来接收切换排序方式布局是发出的广播

	@SuppressLint("ValidFragment")
	public ClassifyPage2(int position) {
		// Must be a valid index into url, since initData and every reload read url[positions].
		this.positions = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registering here, before onResume, means the first onResume finds broadcast non-null and
		// does not register a second receiver.
		classifyPage = inflater.inflate(R.layout.classify2, null,false);
		broadcast = new MyBroadcast();
		IntentFilter filter = new IntentFilter("change_position");
		mContext.registerReceiver(broadcast, filter);
		return classifyPage;
	}

	@Override
	protected void initView() {
		image = (ImageView) classifyPage.findViewById(R.id.image);
		mPullWebView = (PullToRefreshWebView) classifyPage.findViewById(R.id.classifyWebview);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//从暂停恢复时重新注册广播接收者
		if (broadcast == null) {
			broadcast = new MyBroadcast();
			mContext.registerReceiver(broadcast, new IntentFilter("change_position"));
		}
	}

	@Override
	protected void initData() {
		// Reads the order last written by change, with 1 as the fallback.
		type = SPUtil.getInt("select_setting", 1);
		// mPullWebView is set in initView, so that must have run before this.
		mWebView = mPullWebView.getRefreshableView();
		WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	 mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    	mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // When online, pages load normally; when offline, cached copies are used even if stale,
        // and the network is tried only when nothing is cached.
        if (ActivityUitl.isNetworkAvailable(mContext)) {
    		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    	} else {
    		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setDatabaseEnabled(true);  
    	// Gives a path of the form files-dir plus "/webcache", shared by the database and the app
    	// cache below.
    	String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;  
    	mWebView.getSettings().setDatabasePath(cacheDirPath); 
    	mWebView.getSettings().setAppCachePath(cacheDirPath);  
    	mWebView.getSettings().setAppCacheEnabled(true);
    	//支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        
    	
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(webViewClient);
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		    } else {
			// Below KitKat, images stay off until onPageFinished turns them on, so the page text
			// can show first.
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
        // First load, for example url[1] with order 3 gives the root plus "free?group=3".
        mWebView.loadUrl(url[positions]+type);
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reading the order again picks up changes from the receiver, which stores the
				// setting but never updates this field.
				type = SPUtil.getInt("select_setting", 1);
				mWebView.loadUrl(url[positions]+type);
				// Set so that the onPageStarted for this reload skips the spinning image while the
				// pull header is in use.
				flag = 2;
			}
		});
	}
	

	@Override
	protected void setListener() {
		
	}
	
	//拦截网页的重定向
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//如果有book说明是阅读，就传参数，并且转到阅读哪里去
			if(url.contains("book")){
				String[] bookUrl = url.split("/");
				Intent intent = new Intent();
				intent.setClass(mContext, BookDesActivity.class);
				intent.putExtra("bookId", bookUrl[bookUrl.length-1]);
				startActivity(intent);
			}else{
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading the URL on its own; non-book links are
			// loaded into the same view by the line above.
			return true;
		}
		
		//网站数据加载完后停掉加载的刷新控件
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the pull refresh and clears flag, so the next ordinary load shows the spinner
			// again.
			mPullWebView.onRefreshComplete();
			flag = 1;
			image.setVisibility(View.GONE);
			image.clearAnimation();
			// Turns images back on after the deferred loading used below KitKat.
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only loads not started by a pull show the image, rotating at a steady speed because
			// of the linear interpolator.
			if(flag != 2){
				image.setVisibility(View.VISIBLE);
				Animation am = AnimationUtils.loadAnimation(mContext, R.anim.myset);
				LinearInterpolator lir = new LinearInterpolator();
				am.setInterpolator(lir);
				image.setAnimation(am);
			}
		}
		
		// Loading the asset page also ends in onPageFinished, which stops the refresh and hides
		// the spinner.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			//数据加载出错,加载本地自定义的网页
			mWebView.loadUrl("file:///android_asset/test.html");
		}

	};

	/**
	 * The stored value is read back by initData and by every pull refresh.
	 */
	private void change(int setting){
		SPUtil.putInt("select_setting", setting);
	}
	
	//Fragment与Fragment之间的通信：定义广播接收者，接收发送出来的广播，处理消息
	class MyBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, which matches no case, so only positions 1 to 3 change
			// anything.
			int position = intent.getIntExtra("position", 0);
			switch (position) {
			case 1:
				// Each case sets "rank_flush_flag", stores the order and reloads; for example,
				// position 2 on a fragment built with position 4 loads the root plus
				// "finish?group=2".
				SPUtil.putBoolean("rank_flush_flag", true);
				change(1);
				mWebView.loadUrl(url[positions]+"1");
				break;
			case 2:
				SPUtil.putBoolean("rank_flush_flag", true);
				change(2);
				mWebView.loadUrl(url[positions]+"2");
				break;
			case 3:
				SPUtil.putBoolean("rank_flush_flag", true);
				change(3);
				mWebView.loadUrl(url[positions]+"3");
				break;
			}
		}
	}
	
	//暂停时注销广播接收者
	public void onPause() {
		super.onPause();
		// A null value means the receiver is already unregistered; clearing it afterwards prevents
		// a second unregister and tells onResume to register a new one.
		if (broadcast != null) {
			mContext.unregisterReceiver(broadcast);
			broadcast = null;
		}
	}
}
