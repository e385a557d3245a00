/*
 * Shows one tab of server-rendered pages in a pull-to-refresh WebView. The "key" argument picks an
 * entry of url, and the stored "select_setting" group and the user id are appended to it.
 * onCreateView reads the index, initView finds the views and builds the handler, and initData then
 * sets up the WebView, its cache, the offline buttons, a one-time delayed reload and the pull
 * listener; initView must run first because initData uses the views it finds. Link taps go through
 * webViewClient, which opens book, "more", "special" and title pages in other activities, and the
 * "change_position" broadcast reloads the page while the fragment is resumed. When the network is
 * down or a load fails, mWebView is hidden and the no_consume panel is shown instead.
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
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.CateRankActivity1;
import com.lormelia.motiereader.activity.WebViewActivity2;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.tab.select.MainActivity;
import com.lormelia.motiereader.utils.ActivityUitl;

import java.io.File;
import java.net.URLDecoder;

/**
 * The JavascriptInterface suppression covers the CallJavaInterface object that initData exposes to
 * page scripts.
 */
@SuppressLint({"ValidFragment", "JavascriptInterface"})
public class ClassifyPage extends LormeliaBaseFragment {
    // Wraps mWebView; every reload path calls onRefreshComplete on it to end the pull animation.
    private PullToRefreshWebView mPullWebView;
    private View classifyPage;
    private WebView mWebView;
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
            APIProtocol.getRootURL2() + "ranking?group=",
            APIProtocol.getRootURL2() + "channel_sort?group=",
            APIProtocol.getRootURL2() + "finish?group="};
    // Created once in onCreateView so that the instance registered in onResume is the same one
    // unregistered in onPause.
    private MyBroadcast broadcast;
    /**
     * 加载状态标记,刷新或切换时为2,页面加载完成后恢复为1
     */
    private int flag = 1;
    /**
     * 选择类型
     */
    int type;
    // Read once in initData with default "0" and appended as the userId query parameter to every
    // page URL and to links loaded in place.
    private String userId;
    private TextView refresh_net;
    private TextView set_net;
    // Offline panel; mWebView and this panel are toggled together, so every path that hides one
    // shows the other.
    private PercentLinearLayout no_consume;

    // Found through getActivity() rather than classifyPage, so it belongs to the host activity's
    // layout, not to this fragment's view.
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        classifyPage = inflater.inflate(R.layout.classify, null, false);
        broadcast = new MyBroadcast();
        // 获得传过来的参数
        this.positions = getArguments().getInt("key");
        return classifyPage;
    }

    @Override
    protected void initView() {
        // 初始化handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mWebView.setVisibility(View.GONE);
                no_consume.setVisibility(View.VISIBLE);
            }
        };

        refresh_net = (TextView) classifyPage.findViewById(R.id.refresh_net);
        set_net = (TextView) classifyPage.findViewById(R.id.set_net);
        // 加界面
        mPullWebView = (PullToRefreshWebView) classifyPage
                .findViewById(R.id.classifyWebview);
        progressbar = (ProgressBar) getActivity().findViewById(R.id.progress);

        no_consume = (PercentLinearLayout) classifyPage.findViewById(R.id.no_consume);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is live only between this registration and the unregister in onPause.
        IntentFilter filter = new IntentFilter("change_position");
        mContext.registerReceiver(broadcast, filter);
        // Clears the tap lock that shouldOverrideUrlLoading sets before opening another activity,
        // so taps work again after returning here.
        SPUtil.putBoolean("Single_click", false);
    }

    @Override
    protected void initData() {
        // 获得类型
        type = SPUtil.getInt("select_setting", 1);
        // Every listener below uses mWebView, so it is assigned before any of them is set.
        mWebView = mPullWebView.getRefreshableView();
        userId = SPUtil.getString("user_id", "0");


        // 重新连接网络
        refresh_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityUitl.isNetworkAvailable(mContext)) {
                    mWebView.setVisibility(View.VISIBLE);
                    no_consume.setVisibility(View.GONE);
                    // The group is read again from SPUtil here, so a setting changed since
                    // initData is used.
                    mWebView.loadUrl(url[positions] + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);
                } else {
                    ToastAlone.showShortToast("当前无网络连接");
                    mWebView.setVisibility(View.GONE);
                    no_consume.setVisibility(View.VISIBLE);
                }
            }
        });

        // 跳转系统设置界面
        set_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen; the page is not reloaded on return until
                // refresh_net is tapped or another reload fires.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent); //直接进入手机中的wifi网络设置界面
            }
        });

        // =====以下是关于webview的设置==================================================
        // 设置启用js select选项按钮就是依赖js
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // js接口内部类调用
        mWebView.addJavascriptInterface(new CallJavaInterface(), "android");
        // 使用软件渲染层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11, hence the version check.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 提升渲染的等级
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        /**
         * 加载缓存 获得缓存的文件夹
         */
        File appCacheDir = new File(getActivity().getFilesDir()
                .getAbsolutePath()
                + APP_CACAHE_DIRNAME + url[positions]);
        // The directory is the files dir plus "/webcache" plus the whole page URL, so the URL's
        // slashes become nested path segments; if it exists, pages load from cache first and fall
        // back to the network.
        if (appCacheDir.exists()) {
            // 使用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            // 其他情况直接从网络下载
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        /**
         * 开启本地dom存储缓存功能
         */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // The same path as the existence check above, so that check looks at the directory the
        // WebView stores its database and app cache in.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME + url[positions];

        mWebView.getSettings().setDatabasePath(cacheDirPath);

        /**
         * 设置Application caches缓存存储库的位置大小，以及开启这个数据库的功能
         */
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setAppCacheMaxSize(100);

        /**
         * 不阻止网络图片加载
         */
        mWebView.getSettings().setBlockNetworkImage(false);

        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        /**
         * 对页面进行处理
         */
        mWebView.setWebViewClient(webViewClient);
        //首先先设置网络图片不加载
        mWebView.getSettings().setLoadsImagesAutomatically(false);
        // Images stay off until onPageFinished turns them on. Example: positions 2, select_setting
        // 3 and userId "42" load getRootURL2() + "ranking?group=3&userId=42".
        mWebView.loadUrl(url[positions] + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);


        /**
         * 有网络时延迟重新加载一次,程序一次运行中只执行一次
         */
        if (ActivityUitl.isNetworkAvailable(mContext)) {
            // Runs 4000 ms later only if the network was up at setup. LormeliaApplication.isWebRefreshed
            // is shared by the whole process, so the first page whose timer fires reloads past the
            // cache and every later page skips it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!LormeliaApplication.isWebRefreshed) {
                        // Switching to LOAD_DEFAULT makes this reload skip the cache-first mode
                        // chosen above; the mode stays LOAD_DEFAULT for later loads.
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        mWebView.loadUrl(url[positions] + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);
                        LormeliaApplication.isWebRefreshed = true;
                    }
                }
            }, 4000);
        }
        // 下拉刷新的响应事件
        mPullWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                        // type follows the stored setting, but the URL below reads the setting
                        // itself.
                        type = SPUtil.getInt("select_setting", 1);
                        // 刷新的时候从网络重新加载
                        if (ActivityUitl.isNetworkAvailable(mContext)) {
                            mWebView.getSettings().setCacheMode(
                                    WebSettings.LOAD_DEFAULT);
                            mWebView.loadUrl(url[positions]
                                    + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);
                        } else {
                            mWebView.setVisibility(View.GONE);
                            no_consume.setVisibility(View.VISIBLE);
                        }
                        // webflag lets MyWebChromeClient update the progress bar for the next
                        // progress event even on tabs other than 0; onRefreshComplete ends the
                        // pull animation at once instead of when the page finishes.
                        flag = 2;
                        webflag = true;
                        mPullWebView.onRefreshComplete();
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
        // URLs built later read "select_setting" from SPUtil, so the next load picks up this
        // value.
        SPUtil.putInt("select_setting", value);
    }

    /**
     * 广播接收者的类
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The WebView is shown first; the offline branches below hide it again when there is
            // no network.
            mWebView.setVisibility(View.VISIBLE);
            no_consume.setVisibility(View.GONE);
            type = SPUtil.getInt("select_setting", 1);
            // 将当前页面切换到的还是刷新现在的  或者用户滑到另一个页面,服务器广播返回,刷新tag
            if (intent.getIntExtra("current", 0) == (positions)) {
                // 以下是判断是否可以刷新
                if (ActivityUitl.isNetworkAvailable(mContext)) {
                    mWebView.loadUrl(url[positions] + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);
                } else {
                    mWebView.setVisibility(View.GONE);
                    no_consume.setVisibility(View.VISIBLE);
                }
            }

            // A "position" of 1 to 3 reloads every registered page regardless of its index; when
            // both conditions hold, loadUrl is called twice for the same URL.
            if (intent.getIntExtra("position", 0) > 0
                    && intent.getIntExtra("position", 0) < 4) {
                if (ActivityUitl.isNetworkAvailable(mContext)) {
                    mWebView.loadUrl(url[positions] + SPUtil.getInt("select_setting", 1) + "&userId=" + userId);
                } else {
                    mWebView.setVisibility(View.GONE);
                    no_consume.setVisibility(View.VISIBLE);
                }
            }
            // 切换后标记为刷新状态(flag变为2,默认是1)
            flag = 2;
            webflag = true;
            mPullWebView.onRefreshComplete();

        }
    }

    /**
     * javascript的接口 内部类: 控制ViewPager是否拦截触摸事件
     */
    private class CallJavaInterface {
        @JavascriptInterface
        public boolean ignoreTouchCancel(final boolean ignore) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // getActivity() is null once the fragment is detached, and the cast requires
                    // the host to be MainActivity.
                    MainActivity main = (MainActivity) getActivity();
                    if (main == null) {
                        return;
                    }
                    // true keeps the pager from intercepting touches, so horizontal swipes inside
                    // the page stay with the page.
                    if (ignore) {
                        // 代表 不拦截事件的传递
                        main.pager.requestDisallowInterceptTouchEvent(true);
                    } else {
                        // 代表 拦截事件的传递
                        main.pager.requestDisallowInterceptTouchEvent(false);
                    }
                }
            });
            return ignore;
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (ActivityUitl.isNetworkAvailable(mContext)) {
                // The lock lives in SPUtil and is set before an activity opens; onResume clears
                // it, so further taps are ignored until the user returns here.
                if (!SPUtil.getBoolean("Single_click", false)) { // 如果不是短时间内重复点击
                    SPUtil.putBoolean("Single_click", true);    // 锁
                    // 处理：单独点击Webview中的item只发出一次请求
                    String[] bookUrl = url.split("/");
                    // The branches are tested in order, so a URL that contains both "/book/" and
                    // "more" opens the book page.
                    if (url.contains("/book/") && !url.contains("android/2")) {
                        if (ActivityUitl.isNetworkAvailable(mContext)) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, BookDesActivity.class);
                            intent.putExtra("bookId", bookUrl[bookUrl.length - 1]);
                            startActivity(intent);
                        } else ToastAlone.showShortToast("当前无网络连接");
                    } else if (url.contains("more")) {
                        //跳转至更多
                        String[] str = url.split("=");
                        Intent intent = new Intent();
                        intent.setClass(mContext, CateRankActivity1.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", URLDecoder.decode(str[str.length - 1]));
                        intent.putExtra("mode", "more");
                        startActivity(intent);
                    } else if (url.contains("special")) {
                        //跳转专题
                        String[] str = url.split("=");
                        Intent intent = new Intent();
                        intent.setClass(mContext, CateRankActivity1.class);
                        intent.putExtra("url", url);
                        intent.putExtra("mode", "special");
                        intent.putExtra("title", URLDecoder.decode(str[str.length - 1]));
                        startActivity(intent);
                    } else if (url.contains("title") || url.contains("titleName")) {
                        //类别跳转
                        String[] str = url.split("=");
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebViewActivity2.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", URLDecoder.decode(str[str.length - 1]));
                        startActivity(intent);
                    }
                    else {
                        // The page stays in this WebView, so the lock is released as soon as the
                        // load starts.
                        url += "&userId=" + userId;
                        view.loadUrl(url);
                        SPUtil.putBoolean("Single_click", false);   // 释放锁
                    }
                }
            } else {
                SPUtil.putBoolean("Single_click", false);   // 释放锁
                mWebView.setVisibility(View.GONE);
                no_consume.setVisibility(View.VISIBLE);
            }
            // Returning true stops the WebView from loading the link itself, so every navigation
            // goes through the branches above, and offline taps only show the panel.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mPullWebView.onRefreshComplete();
            // Every completed page ends the pull animation, re-enables images and hides the shared
            // progress bar.
            flag = 1;
            // 恢复到网络图片加载状态
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            progressbar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressbar.setVisibility(View.VISIBLE);
            Animation am = AnimationUtils.loadAnimation(mContext, R.anim.myset);
            LinearInterpolator lir = new LinearInterpolator();
            am.setInterpolator(lir);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The failing page is replaced with an empty load before the handler shows the offline
            // panel.
            mWebView.loadUrl("");
            handler.sendEmptyMessage(1);
        }
    };


    // 刷新分类界面的handler,创建于主线程之上
    private Handler handler;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        mContext.unregisterReceiver(broadcast);
    }

    /**
     * @title 定义一个 WebChromeClient 处理网页标题和加载进度
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Tab 0 updates the bar on every event; other tabs only on the first event after a
            // pull refresh or broadcast, because webflag is cleared below. Example: 50 sets the
            // bar to 53, and 100 hides it.
            if (positions != 0) {
                if (webflag) {   //若为刷新则直接进入
                    progressbar.setProgress(newProgress + 3);
                    if (newProgress == 100) {
                        progressbar.setVisibility(View.GONE);
                    } else {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                progressbar.setProgress(newProgress + 3);
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
            webflag = false;
            super.onProgressChanged(view, newProgress);
        }


    }

    // Set by the pull listener and MyBroadcast, cleared after one progress event.
    private boolean webflag = false;        //是否为刷新触发的加载

}
