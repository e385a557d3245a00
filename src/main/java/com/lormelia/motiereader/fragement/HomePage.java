/*
 * Displays a fixed web page in a pull-to-refresh WebView. initView finds the views; initData turns
 * on JavaScript, installs the client and loads group 1 of the finish list, while a pull refresh
 * loads group 2 instead. The WebViewClient opens book links in BookDesActivity, and the flag field
 * makes the rotating image appear only for loads not started by a pull.
 */
package com.lormelia.motiereader.fragement;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.comment.APIProtocol;

public class HomePage extends LormeliaBaseFragment{
	 private View homePage;
	 private PullToRefreshWebView mPullWebView;
	 /**
	  * Holds 2 while a pull refresh is running and 1 otherwise; onPageFinished resets it.
	  */
	 private int flag = 1;
	 private WebView mWebView;
	 private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homePage = inflater.inflate(R.layout.homepage, null, false);
		return homePage;
	}

	@Override
	protected void initView() {
		image = (ImageView) homePage.findViewById(R.id.image);
		mPullWebView = (PullToRefreshWebView) homePage.findViewById(R.id.homeWebview);
	}

	
	@Override
	protected void initData() {
		// Depends on mPullWebView, which initView sets.
		mWebView = mPullWebView.getRefreshableView();
     	WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(webViewClient);
        // The first load uses group 1, but a pull refresh switches the page to group 2.
        mWebView.loadUrl(APIProtocol.getRootURL2()+"finish?group=1");
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				mWebView.loadUrl(APIProtocol.getRootURL2()+"finish?group=2");
				// Makes onPageStarted skip the spinner for the load started by the pull.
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
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			//网站数据加载完后停掉加载的刷新控件
			mPullWebView.onRefreshComplete();
			// Resetting flag lets the next ordinary load show the spinner again.
			flag = 1;
			image.setVisibility(View.GONE);
			image.clearAnimation();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Ordinary loads show the image, spinning at a steady rate because of the linear
			// interpolator.
			if(flag != 2){
				image.setVisibility(View.VISIBLE);
				Animation am = AnimationUtils.loadAnimation(mContext, R.anim.myset);
				LinearInterpolator lir = new LinearInterpolator();
				am.setInterpolator(lir);
				image.setAnimation(am);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with the bundled test.html asset before passing the error
			// to the default handler.
			mWebView.loadUrl("file:///android_asset/test.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};
	
}
