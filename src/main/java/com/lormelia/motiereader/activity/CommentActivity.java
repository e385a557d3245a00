/*
 * Shows the comments on one book, named by the bookid and bookname extras, ten per page. getData
 * POSTs to the book's review URL with the stored token, showType=time and the page number, and it
 * either replaces or appends rows. Each successful response also refreshes allow and allowMsg,
 * which decide whether the write button opens SendCommentActivity or shows a message. onResume
 * always reloads page one, so the list is fetched again whenever the screen returns to the
 * foreground. Pull-down also reloads page one, pull-up appends the next page until start is -1,
 * and tapping a row opens CommentDetailActivity with that comment's id.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.lormelia.motiereader.adapter.CommentAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.CommentBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends LormeliaBaseActivity implements View.OnClickListener{

    private String bookid;
    private ListView comment_list;
    private CommentAdapter mAdapter;
    private ArrayList<CommentBean> mData;
    private ImageView  write_comment,back;
    /**
     * Next page to request; set to -1 once mData's size equals the reported total.
     */
    private int start = 1;
    private boolean isDown = true;
    private PullToRefreshListView ptrLv;
    private int total;
    private String bookname;
    private TextView title_back;
    /**
     * Whether the server allows a new comment, taken from the latest successful response; it stays
     * false until one arrives.
     */
    private boolean allow;

    private String allowMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_comment);
        super.onCreate(savedInstanceState);
    }




    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title_back= (TextView) findViewById(R.id.title_back);
        ptrLv = (PullToRefreshListView) findViewById(R.id.comment_list);
        comment_list  = ptrLv.getRefreshableView();
        write_comment= (ImageView) findViewById(R.id.write_comment);
    }

    @Override
    protected void initData() {
        bookname=getIntent().getStringExtra("bookname");
        bookid= getIntent().getStringExtra("bookid");
        title_back.setText("评论-"+bookname);
        mData = new ArrayList<CommentBean>();
        mAdapter = new CommentAdapter(mContext, imageLoader, mData);
        comment_list .setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        // Every resume restarts from page 1 in replace mode, discarding any pages that were
        // appended before.
        start=1;
        isDown=true;
        getData();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void getData(){
        HashMap params = new HashMap<String, String>();
        params.put("sd", SPUtil.getString("token", ""));
        params.put("showType", "time");
        params.put("page", start+"");
        params.put("pageSize", "10");
        RequestParams requestParams = new RequestParams(params);
        // The page and the mode are captured when the request is sent, so the response is judged
        // against those values and not against fields that a later pull may have changed.
        final int page = start;
        final boolean replace = isDown;

        asyncHttpClient.post(mContext, APIProtocol.getRootURL()+"/book/"+bookid+"/review?", requestParams, new SimpleAsyncHttpResponseHandler(mContext) {
            @Override
            public void success(String content) {
                Gson gson = new Gson();
                BaseDataBean<BaseListDataBean<CommentBean>> result = null;
                Type type = new TypeToken<BaseDataBean<BaseListDataBean<CommentBean>>>(){}.getType();
                try {
                    result =  gson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    ToastAlone.showShortToast("数据解析失败");
                    e.printStackTrace();
                    return;
                }
                if (result != null&&result.getData()!=null&&"1".equals(result.getResult())) {
                    // Drops a stale append. For example, if a page 3 request is in flight when
                    // pull-down resets start to 1, page 3 no longer equals start and its rows are
                    // ignored. Replace responses are always applied.
                    if (!replace && page != start) {
                        return;
                    }
                    allow=result.getData().isAllowRecommend();
                    allowMsg=result.getData().getAllowRecommendMsg();
                    if (replace) {
                        mData = result.getData().getData();
                        mAdapter.setDatas(mData);
                    } else {
                        mAdapter.addDatas(result.getData().getData());
                    }
                    // start is derived from the request's own page, so a late replace response
                    // still leaves start one past the page it loaded.
                    start = page + 1;
                    total=Integer.parseInt(PublicUtil.isNum(result.getData().getTotal()));

                    // mData is reassigned only on replace loads, so appended pages do not change
                    // the size compared here.
                    if(mData.size()==total){
                        start=-1;
                    }
                } else {
                    // A null result falls back to the generic parse-failure text.
                    ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                }
            }

            @Override
            public void returnDataError() {

            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。09");
                returnDataError();
            }
        });
    }


    @Override
    protected void setListener() {
        write_comment.setOnClickListener(this);
        back.setOnClickListener(this);
        comment_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posts, long l) {
                Intent  intent= new Intent();
                intent.setClass(mContext, CommentDetailActivity.class);
                // Position 0 of the refreshable list is taken by the pull-to-refresh header, so
                // row n maps to mData index n - 1.
                intent.putExtra("replyid",mData.get(posts-1).getId());

                startActivity(intent);
            }
        });
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler() {
                }.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLv.onRefreshComplete();
                    }
                }, 100);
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
                // -1 means the last page has already been loaded, so a done toast is shown and no
                // request is sent.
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
                    isDown = false;
                    getData();
                }
            }
        });
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.write_comment:
                // An empty or "0" user_id means the user is not logged in, and the write button
                // only asks them to log in.
                if(TextUtils.isEmpty(SPUtil.getString("user_id",""))||"0".equals(SPUtil.getString("user_id",""))){
                    ToastAlone.showShortToast("请登录");
                    return;
                }
                // allow and allowMsg come from the latest page response, so this check follows the
                // server's current answer.
                if(allow){
                    startActivity(new Intent().setClass(mContext, SendCommentActivity.class).putExtra("bookid",bookid));
                }else {
                    ToastAlone.showShortToast(allowMsg);
                }

                break;

            default:
                break;
        }

    }
}
