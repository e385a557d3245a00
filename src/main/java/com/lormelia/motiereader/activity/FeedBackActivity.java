/*
 * Lets the user read their earlier feedback messages and send a new one. initData creates the list
 * and adapter, calls getData to POST to message/list with the saved token, and reads the app
 * version. The send button calls send, which posts the user id, token, version and text to
 * add/message. A successful send calls getData again and clears the input, so the list reloads
 * from the server. Network failures show a toast and are logged.
 */
package com.lormelia.motiereader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.FeedBackAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.FeedBackBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends LormeliaBaseActivity implements View.OnClickListener {
    private EditText feed_edit;
    private Button send_btn;
    /**
     * Trimmed text of the latest send attempt.
     */
    private String content;
    private ListView feedback_list;
    private FeedBackAdapter mAdapter;
    private ArrayList<FeedBackBean> mData;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feedback);
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking; each resume report is paired with the onPause report
        // below.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        feed_edit = (EditText) this.findViewById(R.id.feed_edit);
        send_btn = (Button) this.findViewById(R.id.send_btn);
        feedback_list = (ListView) this.findViewById(R.id.feedback_list);

    }

    @Override
    protected void initData() {
        mData = new ArrayList<FeedBackBean>();
        mAdapter = new FeedBackAdapter(mContext, imageLoader, mData);
        // getData only starts the request; the reply reaches mAdapter through the callback, so
        // attaching the adapter on the next line still shows the list.
        getData();
        feedback_list.setAdapter(mAdapter);
        version = LormeliaApplication.mAppVersion;
    }

    private void getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The list request is keyed only by the saved login token, sent as "sd"; with no saved
        // token an empty string is sent.
        map.put("sd", SPUtil.getString("token", ""));
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/message/list?", params, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void success(String json) {

                Gson gson = new Gson();
                // The TypeToken keeps the two-level generic type so Gson builds FeedBackBean items
                // inside the list wrapper.
                Type type = new TypeToken<BaseDataBean<BaseListDataBean<FeedBackBean>>>() {
                }.getType();
                BaseDataBean<BaseListDataBean<FeedBackBean>> result;
                try {
                    // A malformed body throws JsonSyntaxException and returns early; Gson returns
                    // null for an empty body, which the check below leaves silent.
                    result = gson.fromJson(json, type);
                } catch (JsonSyntaxException e) {
                    ToastAlone.showShortToast("数据解析失败");
                    e.printStackTrace();
                    return;
                }
                if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                    // The whole list is replaced by the server's copy, so a reload after a send
                    // shows every message once instead of appending.
                    mData = result.getData().getData();
                    mAdapter.setDatas(mData);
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
                LogUtil.e(this, "网络不给力，请重试。16");
                // returnDataError does nothing here, so a failed load keeps whatever list was
                // shown before.
                returnDataError();
            }
        });
    }

    @Override
    protected void setListener() {
        send_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                send();
                break;

            default:
                break;
        }
    }

    private void send() {
        content = feed_edit.getText().toString().trim();
        // Text that is empty after trimming, such as three spaces, is dropped with no request and
        // no message.
        if (content.length() == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // User id and token come from saved preferences and are empty strings when none are
        // stored.
        map.put("uid", SPUtil.getString("user_id", ""));
        map.put("token", SPUtil.getString("token", ""));
        // version is the app's own, read in initData.
        map.put("version", version);
        map.put("content", content);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/add/message?", params, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void success(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // getString throws JSONException when "result" or "error_msg" is absent, which
                    // lands in the catch and shows the parse-failure toast.
                    String result = obj.getString("result");
                    if ("1".equals(result)) {
                        ToastAlone.showShortToast("反馈成功");
                        // The list is fetched again so the new message appears, and the input box
                        // is emptied for the next message.
                        getData();
                        feed_edit.setText("");
                    } else {
                        ToastAlone.showShortToast(obj.getString("error_msg"));
                    }
                } catch (JSONException e) {
                    ToastAlone.showShortToast("解析失败");
                    e.printStackTrace();
                }

            }

            @Override
            public void returnDataError() {

            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。17");
                returnDataError();
            }
        });
    }
}
