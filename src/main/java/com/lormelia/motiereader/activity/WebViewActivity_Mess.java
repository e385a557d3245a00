/*
 * Shows a message page in a WebView, loaded by GET with userId, time and sign query parameters
 * built from the stored user id and the current millisecond time. The sign is the MD5 of md5key,
 * and md5key is the MD5 of user id, time and a fixed salt, so the sign hashes twice. A loading
 * dialog shows during the load and closes at progress 100. Page starts whose URL contains /book/
 * open the book detail screen with request code 7, and returning from it steps the WebView back.
 * The title bar's back only steps back through history.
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

import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.utils.MD5Util;
import com.lormelia.motiereader.view.CommonTitleLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息页面的WebView
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity_Mess extends LormeliaBaseActivity implements
        View.OnClickListener {

    private WebView webview;
    /**
     * Title bar that shows the title extra and reports back taps through a callback.
     */
    private CommonTitleLayout ctl_title;

    private String title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        ctl_title = (CommonTitleLayout) findViewById(R.id.ctl_title);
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
            // view代表当前的WebView，newProgress是0-100数值
            public void onProgressChanged(WebView view, int newProgress) {
                if (100 == newProgress) {
                    // 当加载到100%时
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Created in initData; the progress callback checks for null because it can fire first.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        ctl_title.setTitle(title);
        loadingDialog = new LoadingDialog(mContext);
        long systime = System.currentTimeMillis();
        // The user id is "0" when none is stored.
        String userId = SPUtil.getString("user_id", "0");
        // For user id "42" and time 1000, the string hashed is "421000" followed by the fixed
        // salt.
        String md5key = MD5Util.getMD5Str(userId + systime
                + "SIGN_SALT_PLACEHOLDER");
        // key=0：MD5加密用户id+时间戳+AppKey
        webview.setWebViewClient(new WebViewClient());
        // The parameters are appended after a ?, and sign is md5key hashed a second time.
        webview.loadUrl(url + "?userId=" + userId + "&time=" + systime + "&sign="
                + MD5Util.getMD5Str(md5key));
        // The dialog opens after the load call and closes when progress reaches 100.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Stripping the fixed site prefix leaves the rest of the URL as the book id passed
                // to the detail screen.
                if (url.contains("/book/")) {
                    String str = url.replace("http://m.reader.example/book/", "");
                    startActivityForResult(new Intent(mContext,
                            BookDesActivity.class).putExtra("bookId", str), 7);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only the numeric error code is shown.
                ToastAlone.showShortToast(errorCode + "");
            }

            // This still overrides WebViewClient.onPageFinished without the annotation and does
            // nothing beyond the base call.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the detail screen steps the WebView back off the /book/ page that
        // launched it.
        if (requestCode == 7) {
            webview.goBack();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setListener() {
        ctl_title.setCommonTitileListener(new CommonTitleLayout.CommonTitleListener() {
            @Override
            public void onBack() {
                // With no history the callback does nothing, so the activity stays open.
                if (webview.canGoBack()) {
                    webview.goBack();// 返回前一个页面
                }
            }
        });
    }

    /**
     * No view is registered with this listener here, and the method is empty.
     */
    @Override
    public void onClick(View v) {
    }

}
