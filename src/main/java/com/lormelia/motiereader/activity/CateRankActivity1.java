/*
 * Shows a paged list of More items loaded from a URL passed in the launching intent, in either a
 * plain or a "special" mode. initData reads the url, title and mode extras and binds the adapter
 * to moreList. It then loads page one through getData for "more" or getDataSpecial for "special".
 * Both loaders share start, isDown, total and result: isDown chooses between replacing and
 * appending, and start advances after each good page until it is set to -1 once moreList holds
 * total items. Pull-to-refresh drives later loads, and a tapped row opens BookDesActivity with
 * that item's bookId.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.CateRankAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.More;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.CommonTitleLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CateRankActivity1 extends LormeliaBaseActivity implements View.OnClickListener {
    private PullToRefreshListView ptrLv;
    private ListView rankcate_list;
    private CateRankAdapter mAdapter;
    private String title;
    private String url;
    private BaseDataBean<BaseListDataBean<More>> result;
    private ArrayList<More> moreList;
    private CommonTitleLayout ctl_title;
    /**
     * Screen width in pixels, read in onCreate; getDataSpecial sizes the header image to width by
     * width / 3.
     */
    int width;
    /**
     * Next page number to request, starting at 1; -1 means every item is loaded, and pull-up
     * checks for it before sending a request.
     */
    private int start = 1;
    /**
     * True makes the next successful response replace the list (first load or pull-down); false
     * makes it append.
     */
    private boolean isDown = true;
    /**
     * Item count reported by the server, compared with moreList's size to detect the last page.
     */
    private int total;
    /**
     * Set only when getDataSpecial adds the header view; onItemClick shifts row positions by one
     * more when it is true.
     */
    private boolean IsHead = false;
    /**
     * Extra that initData compares with "more" and "special"; any other value starts no load at
     * all.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up during its own onCreate.
        setContentView(R.layout.mt_cate_rank1);
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The listener is installed on every resume, so ptrLv must already have been assigned in
        // initView.
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh indicator is closed 100 ms later whether or not the request has
                // finished; the list updates when the response arrives.
                new Handler() {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLv.onRefreshComplete();
                    }
                }, 100);
                // Pull-down restarts at page 1 in replace mode and calls getData in either mode,
                // so it never rebuilds the special header.
                start = 1;
                isDown = true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                new Handler() {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 100);
                // start is -1 only after the last page was loaded, so no request is sent and a
                // loading-done toast is shown instead.
                if (-1 == start) {
                    new Handler() {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrLv.onRefreshComplete();
                        }
                    }, 100);
                    ToastAlone.dataLoadingDone(mContext);
                } else {
                    // Appends the page numbered by the current start to the existing rows.
                    isDown = false;
                    getData();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        SPUtil.putBoolean("Single_click", false);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initView() {
        ptrLv = (PullToRefreshListView) findViewById(R.id.rankcate_list);
        rankcate_list = ptrLv.getRefreshableView();
        ctl_title = (CommonTitleLayout) findViewById(R.id.ctl_title);

    }

    @Override
    protected void initData() {
        moreList = new ArrayList<More>();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mode = getIntent().getStringExtra("mode");
        ctl_title.setTitle(title);
        mAdapter = new CateRankAdapter(mContext, imageLoader, moreList);
        rankcate_list.setAdapter(mAdapter);
        if (mode.equals("more")) {
            getData();
        } else if (mode.equals("special")) {
            getDataSpecial();
        }

    }

    /**
     * Clears the image loader's memory and disc caches and then GETs url with an empty mark and
     * page=start. A successful reply replaces or appends rows according to isDown.
     */
    private void getData() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
        HashMap params = new HashMap<String, String>();
        params.put("mark", "");
        // The page number is sent as a string, for example "2" after the first page has loaded.
        params.put("page", start + "");
        RequestParams requestParams = new RequestParams(params);
        url.split("=");
        asyncHttpClient.get(mContext, url, requestParams, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void returnDataError() {

            }

            @Override
            public void success(String content) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseDataBean<BaseListDataBean<More>>>() {
                    }.getType();
                    // result is a field, so if parsing throws the handler returns before the
                    // check below.
                    result = gson.fromJson(content, type);
                } catch (Exception e) {
                    ToastAlone.showShortToast("解析失败");
                    e.printStackTrace();
                    return;
                }

                // The server signals success with result "1" and non-null data; a non-null result
                // that fails this check shows its error_msg, and a null result shows nothing.
                if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                    if (isDown) {
                        moreList = result.getData().getData();
                        mAdapter.setDatas(moreList);
                    } else {
                        mAdapter.addDatas(result.getData().getData());
                    }
                    // Worked case: if the first page returns 25 items and total is 25, start moves
                    // to 2 and is then set to -1, so pull-up stops requesting.
                    start++;
                    // Integer.parseInt throws NumberFormatException if the string returned by
                    // isNum is not a plain integer.
                    total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));

                    // moreList is reassigned only on replace loads, so this compares total against
                    // the list taken from the first page.
                    if (moreList.size() == total) {
                        start = -1;
                    }
                } else if (result != null) {

                    ToastAlone.showShortToast(result.getError_msg());
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                // Network failures only show a toast and log; start and isDown keep their values,
                // so the next pull retries the same page.
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。07");
                returnDataError();
            }
        });
    }

    /**
     * Same request as getData without clearing the image caches; on a first-page load it may also
     * add a header above the list.
     */
    private void getDataSpecial() {
        HashMap params = new HashMap<String, String>();
        params.put("mark", "");
        params.put("page", start + "");
        RequestParams requestParams = new RequestParams(params);
        url.split("=");
        asyncHttpClient.get(mContext, url, requestParams, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void returnDataError() {

            }

            @Override
            public void success(String content) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseDataBean<BaseListDataBean<More>>>() {
                    }.getType();
                    result = gson.fromJson(content, type);
                } catch (Exception e) {
                    ToastAlone.showShortToast("解析失败");
                    e.printStackTrace();
                }

                if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                    if (isDown) {
                        moreList = result.getData().getData();
                        mAdapter.setDatas(moreList);
                        // The header is built only on a replace load, and only when both the
                        // picture URL and the introduce text are non-empty.
                        if (result.getData().getPicture() != null && !result.getData().getPicture().equals("") && result.getData().getIntroduce() != null && !result.getData().getIntroduce().equals("")) {
                            IsHead = true;
                            View v = View.inflate(mContext, R.layout.special_head, null);
                            final ImageView image = (ImageView) v.findViewById(R.id.special_image);
                            TextView special_text = (TextView) v.findViewById(R.id.special_text);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                            // The image height is a third of the screen width, for example 360 px
                            // on a 1080 px wide screen.
                            layoutParams.height = width / 3;
                            image.setLayoutParams(layoutParams);
                            // A bundled placeholder scaled to width by width / 3 is shown until
                            // the remote picture finishes loading.
                            Bitmap bim = com.lormelia.motiereader.utils.PublicUtil.readBitMap(mContext, R.drawable.special_reco);
                            image.setImageBitmap(Bitmap.createScaledBitmap(bim, width, width / 3, true));
                            imageLoader.loadImage(result.getData().getPicture(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // The loaded picture is scaled to the same width by width / 3
                                    // box, so the header keeps its size when the placeholder is
                                    // replaced.
                                    image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, width / 3, true));
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                            special_text.setText(result.getData().getIntroduce());

                            // The header is added after the adapter has been set, and from then on
                            // it takes list position 1.
                            rankcate_list.addHeaderView(v);

                        }
                    } else {
                        mAdapter.addDatas(result.getData().getData());
                    }
                    start++;
                    total = Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));

                    if (moreList.size() == total) {
                        start = -1;
                    }
                } else if (result != null) {
                    ToastAlone.showShortToast(result.getError_msg());
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。08");
                returnDataError();
            }
        });
    }

    @Override
    protected void setListener() {

        rankcate_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // positions are offset by the pull-to-refresh header and, if shown, the special header
                int subscript=pos;
                if(IsHead){
                    if(pos ==1){

                        return;
                    }  else {
                        subscript= pos-2;
                    }

                }else {
                    subscript= pos-1;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, BookDesActivity.class);
                // moreList must still hold the row being tapped, because subscript indexes into it
                // directly.
                intent.putExtra("bookId", moreList.get(subscript).getBookId());
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
