/*
 * Shows the fans of one book and, for a logged-in user, their place in that book's fan ranking.
 * initView creates an empty list, binds it to the adapter and looks up the views. initData reads
 * the "bookid" intent extra and calls send, which starts a GET to bookfollow. The response
 * callback parses the reply, hands the follow list to the adapter and fills or hides the ranking
 * bar. The back image closes the screen.
 */
package com.lormelia.motiereader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.FansAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.FansBean;
import com.lormelia.motiereader.bean.FansTwo;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Fans extends LormeliaBaseActivity implements View.OnClickListener {
    private ListView fan_listview;
    private ImageView back;
    private String bookid;
    /**
     * Starts empty so the adapter can be built in initView; on success it is pointed at the list
     * from the response rather than filled in place.
     */
    private ArrayList<FansTwo> arraylist;
    private FansAdapter adapter;
    private String type;
    /**
     * Holds the parsed response; the success callback checks it for null, data and result "1"
     * before any view is touched.
     */
    private BaseDataBean<FansBean<FansTwo>> result;
    private TextView ranking;
    private RelativeLayout ranking_rela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_fans);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        arraylist = new ArrayList<>();
        adapter = new FansAdapter(mContext, imageLoader, arraylist);

        back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(this);

        fan_listview = (ListView) this.findViewById(R.id.fan_listview);
        ranking = (TextView) this.findViewById(R.id.ranking);
        fan_listview.setAdapter(adapter);
        ranking_rela = (RelativeLayout) this.findViewById(R.id.ranking_rela);
    }

    @Override
    protected void initData() {
        // The id is concatenated into the request URL as is, so a missing extra puts the text
        // "null" into the query.
        bookid = getIntent().getStringExtra("bookid");
        send();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids close the screen; in the shown code only the back image is given this
            // listener, in initView.
            case R.id.back:
            case R.id.back_tv:
                finish();
                break;
            default:
                break;
        }
    }

    private void send() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("bookId", bookid);
        map.put("userId", SPUtil.getString("user_id", ""));
        RequestParams params = new RequestParams(map);
        // The GET query is built by hand: for book "12" and no saved user it reads
        // bookfollow?id=12&pageSize=99&userId=, asking for at most 99 fans.
        asyncHttpClient.get(APIProtocol.getRootURL2() + "bookfollow?" + "id=" + bookid + "&pageSize=" + 99 + "&userId=" + SPUtil.getString("user_id", ""), new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void success(String json) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the nested generic type so Gson
                    // builds FansTwo items; this local type hides the field of the same name.
                    Type type = new TypeToken<BaseDataBean<FansBean<FansTwo>>>() {
                    }.getType();
                    result = gson.fromJson(json, type);

                } catch (Exception e) {
                    ToastAlone.showShortToast("解析失败");
                    e.printStackTrace();
                }

                // Only a reply with data and result "1" updates the screen; a parsed reply with
                // another code shows its error_msg, and a null result shows nothing.
                if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                    arraylist = result.getData().getFollowList();


                    if (arraylist.size() == 0) {
                        ranking_rela.setVisibility(View.GONE);
                    } else {
                        boolean netLogin = SystemUtil.isLogin();
                        if (netLogin) {

                            ranking_rela.setVisibility(View.VISIBLE);
                            // A ranking of "0" means the user is not on this book's fan ranking;
                            // any other value is shown as their place.
                            if (result.getData().getFollowRanking().equals("0")) {
                                ranking.setText("你尚未进入本书的粉丝榜排名");

                            } else {
                                String bookname = result.getData().getBookName();
                                // Long titles are cut to six characters plus "...", so a
                                // nine-character title shows its first six characters followed by
                                // the ellipsis.
                                if (bookname.length() > 6) {
                                    bookname = bookname.substring(0, 6) + "...";
                                }
                                ranking.setText("你在《" + bookname + "》" + "的粉丝榜中排名:" + result.getData().getFollowRanking());
                            }
                        } else {

                            ranking_rela.setVisibility(View.GONE);
                        }

                    }

                    // The adapter gets the new list in every branch above, including an empty list
                    // or a hidden ranking bar.
                    adapter.setDatas(arraylist);
                } else if (result != null) {
                    ToastAlone.showShortToast(result.getError_msg());
                }
            }

            @Override
            public void returnDataError() {

            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。15");
                // returnDataError is empty here, so after the toast the current list stays
                // unchanged.
                returnDataError();
            }
        });

    }
}
