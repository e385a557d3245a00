/*
 * Shows the web page named by the url intent extra in a pull-to-refresh WebView, with the title
 * extra as its header text. onCreate does all the setup. It enables JavaScript, chooses the cache
 * mode by network state, places database and app cache storage under the files directory and holds
 * images back until a page finishes. webViewClient ties each page start and finish to the loading
 * dialog and the refresh indicator, and a pull reloads the starting url.
 */
package com.lormelia.motiereader.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.ActivityUitl;
import com.lormelia.motiereader.utils.LoadingDialog;

/**
 * Web page of the url extra with pull to refresh. Started by no class of the app: the scan resources
 * (ids, strings, a capture layout) have no scanning class that would hand it a scanned url.
 */
public class MSCodeScanner extends LormeliaBaseActivity {

	private TextView back_tv;
	private ImageView back;
	private PullToRefreshWebView mPullWebView;
	private WebView mWebView;
	private LoadingDialog mLoadingDialog;

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private String url, title;
	/**
	 * Stays true until the first link navigation has been loaded.
	 */
	private boolean flag = true;

	private WebViewClient webViewClient = new WebViewClient() {
		// Only the first navigation is loaded in this WebView. After that, flag is false and every
		// later one returns true without loading, so it is dropped.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只在第一次跳转时加载
			if(flag){
				view.loadUrl(url);
				flag = false;
			}
			
			return true;

		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the pull indicator and then lets the images that were held back during loading
			// appear.
			mPullWebView.onRefreshComplete();

			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mLoadingDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every load, refreshes included; onPageFinished dismisses the dialog.
			mLoadingDialog.show();
		}

	};

	@Override
	protected void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mscodescanner);
		back_tv = (TextView) findViewById(R.id.back_tv);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.classifyWebview1);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingDialog = new LoadingDialog(mContext);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		back_tv.setText(title);
		mWebView = mPullWebView.getRefreshableView();
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// Software layer rendering for this WebView, applied only where the layer API exists (API
		// 11 and up).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// With a network, pages load normally; offline, cached copies are used even if stale,
		// falling back to the network.
		if (ActivityUitl.isNetworkAvailable(mContext)) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Database and app cache share one directory: webcache under the app's files directory.
		String dir = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		mWebView.getSettings().setDatabasePath(dir);
		mWebView.getSettings().setAppCachePath(dir);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(webViewClient);
		// 页面加载完成后再加载图片
		mWebView.getSettings().setLoadsImagesAutomatically(false);
		// Loads the extra as given; a missing url extra passes null.
		mWebView.loadUrl(url);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reloads the starting url, not the page currently shown.
				mWebView.loadUrl(url);
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly instead of stepping back through the WebView's history.
		finish();

	}

}
