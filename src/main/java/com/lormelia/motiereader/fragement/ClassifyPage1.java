/*
 * Shows one tab's page in a pull-to-refresh WebView. The index passed to the constructor picks an
 * entry of url, and the stored "select_setting" group is appended to it. initView finds the views
 * and initData then sets up and loads the WebView, so initView must run first. A "change_position"
 * broadcast with position 1 to 3 saves that group and reloads, links containing "book" open
 * BookDesActivity, and other links load in place. An animated image covers each load except pull
 * refreshes and is cleared when a page finishes.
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
public class ClassifyPage1 extends LormeliaBaseFragment {
    private PullToRefreshWebView mPullWebView;
    private View classifyPage;
    private WebView mWebView;
    /**
     * Loading indicator, animated in onPageStarted and hidden in onPageFinished.
     */
    private ImageView image;
    // 索引 此索引用于标注你在什么页面
    private int positions;
    /**
     * 缓存文件夹
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    // 设置URL的数组
    private String[] url = {
            APIProtocol.getRootURL2() + "index?group=",
            APIProtocol.getRootURL2() + "free?group=",
            "",
            "",
            APIProtocol.getRootURL2() + "finish?group="};
    private MyBroadcast broadcast;
    private MainActivity main;
    /**
     * 加载状态标记,下拉刷新时为2,页面加载完成后恢复为1
     */
    private int flag = 1;
    /**
     * 选择类型
     */
    int type;

    @SuppressLint("ValidFragment")
    public ClassifyPage1(int position) {
        // positions indexes url, so it must lie in 0..4.
        this.positions = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        classifyPage = inflater.inflate(R.layout.classify1, null, false);
        // Created once per view so that onResume and onPause register and unregister the same
        // receiver.
        broadcast = new MyBroadcast();
        return classifyPage;
    }

    @Override
    protected void initView() {
        image = (ImageView) classifyPage.findViewById(R.id.image);
        // 加界面
        mPullWebView = (PullToRefreshWebView) classifyPage
                .findViewById(R.id.classifyWebview);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 与onPause中的注销成对注册
        IntentFilter filter = new IntentFilter("change_position");
        // Active only until the unregister in onPause.
        mContext.registerReceiver(broadcast, filter);
    }

    @Override
    protected void initData() {
        // 获得类型
        type = SPUtil.getInt("select_setting", 1);
        mWebView = mPullWebView.getRefreshableView();
        // =====以下是关于webview的设置==================================================
        // 设置启用js select选项按钮就是依赖js
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // 使用软件渲染层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 提升渲染的等级
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Online pages load normally; offline they come from cache when present.
        if (ActivityUitl.isNetworkAvailable(mContext)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        /**
         * 开启本地dom存储缓存功能
         */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // One cache directory shared by every tab of this class.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME;

        mWebView.getSettings().setDatabasePath(cacheDirPath);

        /**
         * 设置Application caches缓存存储库的位置大小，以及开启这个数据库的功能
         */
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        /**
         * 对页面进行处理
         */
        mWebView.setWebViewClient(webViewClient);
        // Before KitKat, images stay off until onPageFinished enables them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        // Example: positions 0 with select_setting 2 loads getRootURL2() + "index?group=2"; no
        // user id is added.
        mWebView.loadUrl(url[positions] + type);
        // 下拉刷新的响应事件
        mPullWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                        // Rereads the setting so a group changed by the broadcast is used.
                        type = SPUtil.getInt("select_setting", 1);
                        // 刷新的时候重新加载
                        mWebView.loadUrl(url[positions] + type);
                        // flag 2 stops onPageStarted from showing the loading image during a pull
                        // refresh; onPageFinished sets it back to 1.
                        flag = 2;
                    }
                });

    }

    @Override
    protected void setListener() {
    }

    /**
     * 切换选择
     *
     * @param value
     */
    private void change(int value) {
        SPUtil.putInt("select_setting", value);
    }

    /**
     * 广播接收者的类
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "position" reads as 0 and falls to default, so nothing is saved or
            // reloaded. Example: 2 stores group 2, sets "rank_flush_flag" and loads url[positions]
            // + "2".
            int position = intent.getIntExtra("position", 0);
            switch (position) {
                case 1:
                    SPUtil.putBoolean("rank_flush_flag", true);
                    change(1);
                    mWebView.loadUrl(url[positions] + 1);
                    break;
                case 2:
                    SPUtil.putBoolean("rank_flush_flag", true);
                    change(2);
                    mWebView.loadUrl(url[positions] + 2);
                    break;
                case 3:
                    SPUtil.putBoolean("rank_flush_flag", true);
                    change(3);
                    mWebView.loadUrl(url[positions] + 3);
                    break;
                default:
                    break;
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches "book" anywhere in the URL; the last "/" segment is passed as the book id.
            if (url.contains("book")) {
                String[] bookUrl = url.split("/");
                Intent intent = new Intent();
                intent.setClass(mContext, BookDesActivity.class);
                intent.putExtra("bookId", bookUrl[bookUrl.length - 1]);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            // Returning true means every navigation is handled by the branches above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mPullWebView.onRefreshComplete();
            flag = 1;
            // Clearing the animation is needed as well as hiding the image, or the animation stays
            // attached to the view.
            image.setVisibility(View.GONE);
            image.clearAnimation();
            // 恢复到网络图片加载状态
            mWebView.getSettings().setLoadsImagesAutomatically(true);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipped while flag is 2, so pull refreshes show only the pull indicator.
            if (flag != 2) {
                image.setVisibility(View.VISIBLE);
                Animation am = AnimationUtils.loadAnimation(mContext, R.anim.myset);
                LinearInterpolator lir = new LinearInterpolator();
                am.setInterpolator(lir);
                image.setAnimation(am);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // A failed load is replaced with a page bundled in the app's assets.
            mWebView.loadUrl("file:///android_asset/test.html");
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        mContext.unregisterReceiver(broadcast);
    }

}
