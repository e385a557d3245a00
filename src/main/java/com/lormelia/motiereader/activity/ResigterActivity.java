/*
 * Runs a three-step phone sign-up screen and then logs the new account in. Step one posts the
 * typed number to send_code and, on result "1", shows the second panel; step two posts the entered
 * code with that same number to check_code and, on result "1", shows the third panel; step three
 * checks the name and both passwords, then registers with the number and code saved by the earlier
 * steps. A successful register calls Login with the phone number and password, which writes the
 * account fields to SPUtil preferences. It then applies any festival gift from that login response
 * to the local bookshelf, asks for version info and closes the screen. initView must run before
 * initData, because setStep uses the panels that initView looks up, and initData must run before
 * any request, because each request reads the device id through tm.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.FestivalArray;
import com.lormelia.motiereader.bean.GiftArray;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.db.DAO;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.BookNetUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ResigterActivity extends LormeliaBaseActivity implements View.OnClickListener {
    private EditText resigter_number, yz_number, username, password, password2;
    private TextView back_tv, resigter_first, resigter_second, resigter_third, yhxy_tv, submit_yz_tv, get_yz_tv,
            resigter_tv;
    private LinearLayout lin_first, lin_second, lin_third;
    private String ip = null;
    private TelephonyManager tm;
    /**
     * Counts login attempts for the current Login chain. It starts at 1 and each failure adds one,
     * with a retry while the count is at most 3. Trace: first failure gives 2 and a retry, second
     * gives 3 and a retry, third gives 4 and no retry, so at most three requests are sent.
     */
    private int reqLogin = 1;
    /**
     * phone_number is captured by getYz and reused by submitYz, resigter and the auto-login, and
     * code is captured by submitYz and reused by resigter. Both stay null until their step's
     * button is pressed.
     */
    private String phone_number, code, mUserName, mPassword, mPasswords;
    private DAO dao;
    /**
     * Shares its name with java.io.File. In `new File(...)` the name still resolves to the type,
     * while `File.getPath()` and similar calls read this field.
     */
    private File File = null;
    /**
     * Bookshelf list read by getFestivalArray. It is used to skip gift books already on the shelf
     * and is then sorted and written back.
     */
    private ArrayList<BookBean> cacheBookList;
    private CheckBox checkBox1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the views already exist if the base
        // class reaches initView during its own onCreate.
        setContentView(R.layout.mt_resigter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is paired here with onPause so it sees each time the screen is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        resigter_first = (TextView) findViewById(R.id.resigter_first);
        resigter_second = (TextView) findViewById(R.id.resigter_second);
        resigter_third = (TextView) findViewById(R.id.resigter_third);

        lin_first = (LinearLayout) findViewById(R.id.lin_first);
        lin_second = (LinearLayout) findViewById(R.id.lin_second);
        lin_third = (LinearLayout) findViewById(R.id.lin_third);

        resigter_number = (EditText) findViewById(R.id.resigter_number);
        get_yz_tv = (TextView) findViewById(R.id.get_yz_tv);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        yhxy_tv = (TextView) findViewById(R.id.yhxy_tv);
        yz_number = (EditText) findViewById(R.id.yz_number);
        submit_yz_tv = (TextView) findViewById(R.id.submit_yz_tv);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        resigter_tv = (TextView) findViewById(R.id.resigter_tv);

    }

    @Override
    protected void setListener() {

        resigter_tv.setOnClickListener(this);
        back_tv.setOnClickListener(this);
        yhxy_tv.setOnClickListener(this);
        submit_yz_tv.setOnClickListener(this);
        get_yz_tv.setOnClickListener(this);

        // The send-code button looks enabled and clickable only while the number field holds
        // exactly 11 characters. Length is the only test, so "abcdefghijk" also qualifies.
        resigter_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 11) {
                    get_yz_tv.setClickable(true);
                    get_yz_tv.setBackgroundColor(getResources().getColor(R.color.C_FF0000));
                    get_yz_tv.setTextColor(getResources().getColor(R.color.C_FFFFFF));
                } else {
                    get_yz_tv.setClickable(false);
                    get_yz_tv.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
                    get_yz_tv.setTextColor(getResources().getColor(R.color.C_CCCCCC));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The same gating applies to the code field: the submit button is enabled only at exactly
        // 4 characters. No other check is made on the code before it is posted.
        yz_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    submit_yz_tv.setClickable(true);
                    submit_yz_tv.setBackgroundColor(getResources().getColor(R.color.C_FF0000));
                    submit_yz_tv.setTextColor(getResources().getColor(R.color.C_FFFFFF));
                } else {
                    submit_yz_tv.setClickable(false);
                    submit_yz_tv.setBackgroundColor(getResources().getColor(R.color.C_EEEEEE));
                    submit_yz_tv.setTextColor(getResources().getColor(R.color.C_CCCCCC));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;

            // The send-code request goes out only when the agreement checkbox is ticked. Otherwise
            // a toast asks the user to read the agreement, and nothing is sent.
            case R.id.get_yz_tv:
                if (checkBox1.isChecked()) {
                    getYz();
                } else {
                    ToastAlone.showShortToast("请您仔细阅读用户协议");
                }
                break;
            case R.id.submit_yz_tv:
                submitYz();
                break;
            case R.id.resigter_tv:
                resigter();
                break;
            // Opens the user agreement in WebViewActivity2, passing the root URL plus "xy" and a
            // title as extras.
            case R.id.yhxy_tv:
                Intent intent1 = new Intent();
                intent1.putExtra("url", APIProtocol.getRootURL() + "xy");
                intent1.putExtra("title", "用户协议");
                intent1.setClass(mContext, WebViewActivity2.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 提交验证码
     */
    private void submitYz() {
        // The code is read here and kept in the field because resigter sends it again in step
        // three.
        code = yz_number.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        // phone_number comes from getYz, not from the current text of the number field. If the
        // field was edited after sending, the originally sent number is still the one checked.
        map.put("mobile", phone_number);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "accounts/check_code?", params,
                new SimpleAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void success(String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            String result = obj.getString("result");
                            // Only the exact string "1" counts as success. Any other value shows
                            // the server's error_msg. A missing "result" or "error_msg", or a body
                            // that is not JSON, throws a JSONException and shows the parse-failure
                            // toast instead.
                            if ("1".equals(result)) {
                                setStep(3);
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
                        LogUtil.e(this, "网络不给力，请重试。48");
                        returnDataError();
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getYz() {
        phone_number = resigter_number.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();
        // tm is assigned in initData; calling this before initData would throw a
        // NullPointerException.
        map.put("deviceId", tm.getDeviceId());
        map.put("mobile", phone_number);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "accounts/send_code?", params,
                new SimpleAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void success(String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            String result = obj.getString("result");
                            if ("1".equals(result)) {
                                ToastAlone.showShortToast("验证码已发送，请耐心等候");
                                // Step two is shown only after the server confirms the send. A
                                // failed send leaves the number panel in place so the user can try
                                // again.
                                setStep(2);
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
                        LogUtil.e(this, "网络不给力，请重试。49");
                        returnDataError();
                    }
                });
    }

    /**
     * 注册
     */
    private void resigter() {
        mUserName = username.getText().toString().trim();
        mPassword = password.getText().toString().trim();
        mPasswords = password2.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty name, empty first password,
        // empty second password, then mismatch. Both empty-password cases show the same message.
        // Because of trim, a password of only spaces counts as empty.
        if (mUserName.length() == 0) {
            ToastAlone.showShortToast("昵称不能为空");
        } else if (mPassword.length() == 0) {
            ToastAlone.showShortToast("密码不能为空");
        } else if (mPasswords.length() == 0) {
            ToastAlone.showShortToast("密码不能为空");
        } else if (!mPasswords.equals(mPassword)) {
            ToastAlone.showShortToast("两次密码不一致");
        } else {
            // Both passwords, the name, the number from step one, the code from step two and the
            // device id are posted together. The server therefore sees exactly the values the
            // earlier steps validated.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("password", mPassword);
            map.put("passwordRepeat", mPasswords);
            map.put("name", mUserName);
            map.put("mobile", phone_number);
            map.put("deviceId", tm.getDeviceId());
            map.put("code", code);

            RequestParams params = new RequestParams(map);
            asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/accounts/mobile/register?", params,
                    new SimpleAsyncHttpResponseHandler(mContext) {
                        @Override
                        public void success(String json) {
                            System.out.println(json);
                            try {
                                JSONObject obj = new JSONObject(json);
                                String result = obj.getString("result");
                                if ("1".equals(result)) {
                                    ToastAlone.showShortToast("注册成功");
                                    // The automatic login uses the phone number, not the nickname,
                                    // as the login name, together with the confirmed password.
                                    Login(phone_number, mPasswords);// 注册成功直接请求登陆
                                    MobclickAgent.onEvent(mContext, "mt_login");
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
                            LogUtil.e(this, "网络不给力，请重试。50");
                            returnDataError();
                        }
                    });
        }
    }

    @Override
    protected void initData() {
        dao = new DAO(mContext);
        setStep(1);
        // tm must be assigned before any of the request methods run, since each puts
        // tm.getDeviceId() into its parameters.
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        ip = Formatter.formatIpAddress(info.getIpAddress());
        if ("0.0.0.0".equals(ip)) {
            ip = getLocalIpAddress();
        }
    }

    /**
     * 页面步骤
     */
    private void setStep(int i) {
        // Shows exactly one of the three panels and highlights the matching step label, greying
        // the other two. Values other than 1, 2 or 3 change nothing.
        switch (i) {
            case 1:
                lin_first.setVisibility(View.VISIBLE);
                lin_second.setVisibility(View.GONE);
                lin_third.setVisibility(View.GONE);
                resigter_first.setTextColor(getResources().getColor(R.color.C_FF0000));
                resigter_second.setTextColor(getResources().getColor(R.color.C_999999));
                resigter_third.setTextColor(getResources().getColor(R.color.C_999999));
                break;
            case 2:
                lin_first.setVisibility(View.GONE);
                lin_second.setVisibility(View.VISIBLE);
                lin_third.setVisibility(View.GONE);
                resigter_first.setTextColor(getResources().getColor(R.color.C_999999));
                resigter_second.setTextColor(getResources().getColor(R.color.C_FF0000));
                resigter_third.setTextColor(getResources().getColor(R.color.C_999999));
                break;
            case 3:
                lin_first.setVisibility(View.GONE);
                lin_second.setVisibility(View.GONE);
                lin_third.setVisibility(View.VISIBLE);
                resigter_first.setTextColor(getResources().getColor(R.color.C_999999));
                resigter_second.setTextColor(getResources().getColor(R.color.C_999999));
                resigter_third.setTextColor(getResources().getColor(R.color.C_FF0000));
                break;
        }
    }

    /**
     * 获取内网ip
     */
    public String getLocalIpAddress() {
        try {
            // Walks every interface and address and returns the first non-loopback one found. That
            // address may be IPv4 or IPv6, depending on enumeration order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Returned when no non-loopback address exists or when listing the interfaces throws a
        // SocketException.
        return null;
    }

    /**
     * 登录
     *
     * @param mPassword 密码
     * @param mName     用户名
     */
    private void Login(final String mName, final String mPassword) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The login name goes in the "email" field, so the phone number passed by resigter is sent
        // under that key. The device model is also sent as "ua".
        map.put("email", mName);
        map.put("password", mPassword);
        map.put("deviceId", tm.getDeviceId());
        map.put("ua", Build.MODEL);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/accounts/login?", params,
                new SimpleAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void success(String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            String result = obj.getString("result");
                            if ("1".equals(result)) {
                                // The saved values are written one by one in this order. If any
                                // key in "data" is missing, getString throws. The preferences
                                // already written stay, and the remaining steps, including finish,
                                // are skipped.
                                SPUtil.putString("user_name_temp", mName);
                                JSONObject data = obj.getJSONObject("data");
                                SPUtil.putString("token", data.getString("token"));
                                SPUtil.putString("user_id", data.getString("id"));
                                SPUtil.putString("user_name", data.getString("name"));
                                SPUtil.putString("user_score", data.getString("score"));
                                SPUtil.putString("user_level", data.getString("level"));
                                SPUtil.putString("user_icon", data.getString("icon"));
                                SPUtil.putBoolean("switch_account", true);

                                // The account details are already stored at this point, so the
                                // task distribution runs after they are in place.
                                dao.distributionTask();
                                SPUtil.putString("previousUserId", data.getString("id"));
                                SPUtil.putBoolean("refresh_book", true);
                                SPUtil.putBoolean("login_lormelia_setting", true);
                                ToastAlone.showShortToast("登录成功");
                                // The same login response is parsed again for festival gifts. Any
                                // failure there is caught inside getFestivalArray and does not
                                // stop the steps that follow.
                                getFestivalArray(json);
                                XGPushManager.registerPush(getApplicationContext(), data.getString("id"));

                                // Bookshelf sync and the version check start only after the token
                                // is saved. checkVersion reads that token from SPUtil.
                                BookNetUtils.synTheLocalBookshelf(mContext);
                                checkVersion();
                                // The screen closes right after the requests are started. Their
                                // callbacks may run after the activity has finished.
                                finish();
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
                        // The retry happens before the toast, so every failed attempt shows the
                        // network toast, including the ones that are retried. Each retry reuses
                        // the same name and password captured as final parameters.
                        reqLogin++;
                        if (reqLogin <= 3) {
                            Login(mName, mPassword);
                        }
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "网络不给力，请重试。23");
                        returnDataError();
                    }
                });
    }

    /**
     * xutils请求版本信息
     */
    private void checkVersion() {
        HttpUtils httpUtils = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        // The saved login token is sent under the key "sd", which also identifies the user in
        // receiveOrcancelFestival.
        params.addBodyParameter("sd", SPUtil.getString("token", ""));
        httpUtils.send(HttpRequest.HttpMethod.POST, APIProtocol.getRootURL2()
                + "checkversion/android", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogUtil.e(this, "xutils json = " + json);
                Gson gson = new Gson();
                // The raw BaseDataBean type is used, so Gson fills only that class's own fields. A
                // syntax error shows a toast, and setView is not called.
                Type type = new TypeToken<BaseDataBean>() {
                }.getType();
                BaseDataBean<BaseDataBean> result = new BaseDataBean<BaseDataBean>();
                try {
                    result = gson.fromJson(json, type);
                    setView(result);
                } catch (JsonSyntaxException e) {
                    ToastAlone.showShortToast("数据解析失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "1181 网络不给力，请重试。68");
            }
        });
    }

    /**
     * 添加节日礼包
     */
    private void getFestivalArray(String json) {
        try {
            // Reads data.festivalArray from the login response. A missing field causes a
            // NullPointerException, which the outer catch absorbs, so login still completes.
            Type type = new TypeToken<BaseDataBean<BaseListDataBean<FestivalArray>>>() {
            }.getType();
            Gson gson = new Gson();
            BaseDataBean<BaseListDataBean<FestivalArray>> gsonResult = gson.fromJson(json, type);
            ArrayList<FestivalArray> festivalArray = gsonResult.getData().getFestivalArray();
            // Only the first festival in the list is applied. An empty list skips everything,
            // including saving.
            if (festivalArray.size() > 0) {
                // receiveOrcancelFestival and FestivalCouponActivity send it back as "sequence".
                SPUtil.putString("sequence", festivalArray.get(0).getSequence());
                ArrayList<GiftArray> giftArray = festivalArray.get(0).getGiftArray();
                ArrayList<BookBean> giftBooks = new ArrayList<BookBean>();
                boolean flag = false;// 有无阅读券标记
                int ticketTotal = 0;// 阅读券总数
                // --------- 判断礼包中是否有阅读券以及是否有书 ---------

                for (int i = 0; i < giftArray.size(); i++) {
                    if (giftArray.get(i).getGiftType() == 1) {
                        giftArray.get(i).getBook().setSort("1");
                        giftBooks.add(giftArray.get(i).getBook());
                    } else if (giftArray.get(i).getGiftType() == 2) {
                        flag = true;
                        ticketTotal += giftArray.get(i).getTicket();
                    }
                }

                // --------- 判断书籍是否在书架中出现,不存在的添加 ---------
                boolean isExist = false;
                cacheBookList = BookFileUtils.readCacheBooklist();
                // A gift book is added only if no shelf entry has the same id. isExist is reset
                // after each book, so one match does not affect the next book.
                for (int i = 0; i < giftBooks.size(); i++) {
                    LogUtil.e(this, "942 礼包中的书 b.getName() = " + giftBooks.get(i).getName());
                    for (int j = 0; j < cacheBookList.size(); j++) {
                        BookBean b = cacheBookList.get(j);
                        if (b.getId().equals(giftBooks.get(i).getId())) {
                            isExist = true; // 书架中存在该书
                        }
                    }
                    if (!isExist) {// 书架中不存在该书
                        LogUtil.e(this, "950 添加到书架的书 b.getName() = " + giftBooks.get(i).getName());
                        BookFileUtils.addBook(giftBooks.get(i));
                    }
                    isExist = false; // 还原标记
                }
                // --------- 节日礼包存在的判断完毕 ---------
                // --------- 书架缓存排序后重新加入 -----------
                Collections.sort(cacheBookList, BookFileUtils.getBeanComparator());
                for (int i = 0; i < cacheBookList.size(); i++) {
                    BookFileUtils.addBook(cacheBookList.get(i));
                }
                BookFileUtils.saveBooks();
                SPUtil.putBoolean("isReadLocalBooks", true);
                // When the gift includes tickets, FestivalCouponActivity is opened with the total.
                // Otherwise the gift is claimed right away with receive value 1.
                if (flag) {// 判断是否存在阅读券
                    Intent intent = new Intent(mContext, FestivalCouponActivity.class);
                    intent.putExtra("ticketTotal", ticketTotal);
                    startActivity(intent);
                    LogUtil.e(this, "938 弹出领取阅读劵提示框");
                } else {
                    receiveOrcancelFestival(1);
                    LogUtil.e(this, "940 不弹出领取阅读劵提示框");
                }
                // The festival data is saved only after the bookshelf and ticket handling, so an
                // exception earlier in this method also skips the save.
                saveFestivalArray(festivalArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读劵领取或取消
     *
     * @param i 1.领取
     */
    private void receiveOrcancelFestival(final int i) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sd", SPUtil.getString("token", ""));
        // Reads the sequence that getFestivalArray stored just before calling this, so that write
        // must come first.
        map.put("sequence", SPUtil.getString("sequence", ""));
        map.put("deviceId", tm.getDeviceId());
        // The i argument goes out as the "recive" parameter. Only the value 1 is passed from this
        // screen.
        map.put("recive", "" + i);

        RequestParams params = new RequestParams(map);
        String url = APIProtocol.getRootURL2() + "receive_gift";
        asyncHttpClient.post(mContext, url, params, new SimpleAsyncHttpResponseHandler(mContext) {
            @Override
            public void success(String json) {
                // On success nothing is shown to the user; the call is logged only when i is 1.
                if (i == 1) {
                    LogUtil.e(this, "1023 无阅读券,领取成功");
                }
            }

            @Override
            public void returnDataError() {
            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "1031 网络不给力，请重试。18");
                returnDataError();
            }
        });
    }

    /**
     * 保存节日礼包数据
     */
    private void saveFestivalArray(ArrayList<FestivalArray> festivalArraies) {
        // Uses external storage when present, otherwise the data directory, under
        // /LormeliaReader/data/cache/FestivalArray/.
        if (FileUtil.isHaveSDCard()) {
            File = Environment.getExternalStorageDirectory();
        } else {
            File = Environment.getDataDirectory();
        }
        File = new File(File.getPath() + "/LormeliaReader/data/cache/FestivalArray/");
        // If the path exists but is not a directory, that entry is deleted and the directories are
        // created. The next check covers the case where mkdirs did not create them.
        if (!File.isDirectory()) {
            File.delete();
            File.mkdirs();
        }
        if (!File.exists()) {
            File.mkdirs();
        }
        Gson gson = new Gson();
        // The whole festival list is serialized to JSON with Gson and passed to FileUtil.writeFile
        // together with the directory path built above.
        FileUtil.writeFile(File.getPath(), gson.toJson(festivalArraies));
    }

    public void setView(BaseDataBean result) {
        // Copies the server's message version into a static field on the application, where other
        // screens can read it.
        LormeliaApplication.messageVersion = result.getMessageVersion();
        // A non-empty appStart text is shown as a toast, with 2000 passed as its duration. An
        // empty string shows nothing.
        if (!result.getAppStart().equals("")) {
            ToastAlone.showToast(mContext, result.getAppStart(), 2000);
        }
    }

}
