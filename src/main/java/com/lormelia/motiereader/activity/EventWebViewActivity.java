/*
 * Shows a web page in a WebView, loaded by POSTing the saved token as form data to the url extra,
 * under a title bar set from the title extra. Every link the page follows is intercepted. Links
 * containing "share" open a share sheet built from the link's query parameters, links containing
 * "pay" open the recharge screen, and any other link is posted again with the token. A loading
 * dialog is shown at creation and dismissed once progress reaches 100.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.view.CommonTitleLayout;

/**
 * Event page: posts the token to the url extra, shares or opens recharge from its links. Started by no
 * class of the app: no code names it, and the event notices (MessageActivity) name WebViewActivity.
 */
public class EventWebViewActivity extends LormeliaBaseActivity implements View.OnClickListener {

    private WebView webview;
    private CommonTitleLayout ctl_title;
    private String url;
    private String title;

    private LoadingDialog loadingDialog;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.mt_webview);
        // ctl_title is assigned only in initView, so its use below relies on initView having run
        // during super.onCreate.
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        ctl_title.setTitle(title);
        webview = (WebView) findViewById(R.id.webview);

        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyWebChromeClient());

        WebSettings settings = webview.getSettings();

        settings.setJavaScriptEnabled(true);

        // Exposes CallJavaInterface to page scripts under the name "demo". JavaScript must be
        // enabled first for the bridge to be usable.
        webview.addJavascriptInterface(new CallJavaInterface(), "demo");

        // The body is the text "sd=" plus the token, encoded with the platform's default charset.
        webview.postUrl(url, ("sd=" + SPUtil.getString("token", "")).getBytes());

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        ctl_title = (CommonTitleLayout) findViewById(R.id.ctl_title);


    }

    @Override
    protected void initData() {


    }

    @Override
    protected void setListener() {
    }

    /**
     * 展示分享
     *
     * @param title
     * @param desc
     * @param img
     */
    public void showShare(String title, String desc, String img) {
        String urlmobile = "http://m.reader-app.example/huodong/2015Dec";

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl(urlmobile);
        // Longer texts are cut to 118 characters plus "...". For example, a 150-character desc
        // becomes 121 characters.
        if (desc.length() > 119) {
            desc = desc.substring(0, 118) + "...";
        }
        // 分享文本
        oks.setText(desc);
        // 图片的网络地址
        oks.setImageUrl(img);
        oks.setUrl(urlmobile);
        // The image address is also passed as the comment text.
        oks.setComment(img);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(urlmobile);

        // 启动分享GUI
        oks.show(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String weburl) {

            // "share" is tested first, so a link containing both "share" and "pay" opens the share
            // sheet. For example, ...share?title=A&desc=B&img=C calls showShare("A", "B", "C").
            if (weburl.contains("share")) {

                Uri uri = Uri.parse(weburl);

                String title = uri.getQueryParameter("title");
                String desc = uri.getQueryParameter("desc");
                String img = uri.getQueryParameter("img");

                showShare(title, desc, img);

            } else if(weburl.contains("pay")){

                startActivity(new Intent().setClass(mContext,RechargePage.class));

            } else {
                view.postUrl(weburl, ("sd=" + SPUtil.getString("token", "")).getBytes());
            }

            // Returning true for every link stops the WebView from loading it itself. Only the
            // re-post in the last branch navigates.
            return true;
        }
    }

    private class CallJavaInterface {

        public String calljava(String str) {

            // Returns its argument unchanged.
            return str;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog is dismissed at full progress only if it is still showing, so later page
            // loads leave it closed.
            if (newProgress == 100) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
