/*
 * Opens the page named by the url extra in a WebView, with the title extra in the header and the
 * stored token sent as the POST body sd=<token>. A loading dialog appears as the load starts and
 * closes when the chrome client reports progress 100. Page starts whose URL contains /book/ open
 * the book detail screen with request code 7, and coming back from it steps the WebView back. The
 * back icon also steps back through history and finishes the activity when no history is left.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.utils.MD5Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 以POST方式带上用户token打开网页的WebView页面
 * 
 * 
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity2 extends LormeliaBaseActivity implements
		View.OnClickListener {

	private WebView webview;
	private TextView title_name;
	private ImageView back_tv;
	private String title, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_webview);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initView() {
		title_name = (TextView) findViewById(R.id.title);
		back_tv = (ImageView) findViewById(R.id.back_tv);
		webview = (WebView) findViewById(R.id.webview);
		// Pages may run JavaScript and open windows without a user gesture.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置是否需要滚动条设置是否需要滚动条
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 设置网页自适应
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// 进度条设置
		webview.setWebChromeClient(new WebChromeClient() {
			// The dialog is created only in initData, so the null check covers progress reported
			// before then.
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 == newProgress) {
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

			}
		});
	}

	private LoadingDialog loadingDialog;

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		title_name.setText(title);
		loadingDialog = new LoadingDialog(mContext);
		long systime = System.currentTimeMillis();
		String userId = SPUtil.getString("user_id", "0");
		// key=0：MD5加密用户id+时间戳+AppKey
		MD5Util.getMD5Str(userId + systime
				+ "SIGN_SALT_PLACEHOLDER");
		webview.setWebViewClient(new WebViewClient());
		// The body is the string sd= followed by the token as is, turned into bytes; the token is
		// empty when none is saved.
		webview.postUrl(url, ("sd=" + SPUtil.getString("token", ""))
				.getBytes());
		if (null != loadingDialog && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// This client replaces the plain one set before loading and handles book links and errors.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Stripping the fixed site prefix leaves the rest of the URL as the book id, so
				// the prefix followed by 123 gives bookId "123".
				if (url.contains("/book/")) {
					String str = url.replace("http://m.reader.example/book/", "");
					// Request code 7 is matched in onActivityResult.
					startActivityForResult(new Intent(mContext,
							BookDesActivity.class).putExtra("bookId", str), 7);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the numeric error code is shown; description and failingUrl are ignored.
				ToastAlone.showShortToast(errorCode + "");
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Steps the WebView back off the /book/ page that opened the detail screen.
		if (requestCode == 7){
			webview.goBack();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void setListener() {
		back_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			// Back walks the page history first and closes the screen only when none is left.
			if (webview.canGoBack()) {
				webview.goBack();// 返回前一个页面
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
