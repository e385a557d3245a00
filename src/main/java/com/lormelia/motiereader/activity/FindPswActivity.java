/*
 * Walks the user through a three-step password reset: enter a phone number and request a code,
 * send back the 4-digit code, then set a new password. setStep shows one of three panels and
 * highlights its step label. Each step's button posts form fields to a server path under
 * APIProtocol.getRootURL() through the inherited asyncHttpClient. A JSON reply whose "result" is
 * "1" moves on to the next step, and any other result toasts the server's "error_msg". getYz
 * stores phone_number and submitYz stores code, and forget sends both, so the requests depend on
 * running in that order.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:找回密码
 */
public class FindPswActivity extends LormeliaBaseActivity implements View.OnClickListener {
    /**
     * The three step panels; setStep with 1, 2 or 3 leaves exactly one of them visible.
     */
    private LinearLayout lin_first, lin_second, lin_third;
    private TextView back_btn;
    /**
     * 注册的输入手机号
     */
    private EditText resigter_number;
    /**
     * 获取验证码
     */
    private TextView get_yz_tv;
    /**
     * 输入验证码
     */
    private EditText yz_number;
    /**
     * 确认验证码
     */
    private TextView submit_yz_tv;
    /**
     * 输入密码
     */
    private EditText password1;
    /**
     * 再次输入密码
     */
    private EditText password2;
    /**
     * 确认重置密码
     */
    private TextView resigter_tv;
    /**
     * Step labels; the current step is drawn in C_FF0000 and the others in C_999999.
     */
    private TextView resigter_first, resigter_second, resigter_third;
    /**
     * phone_number is set in getYz and reused by submitYz and forget; mPassword and mPasswords
     * hold the two trimmed password entries read in forget.
     */
    private String phone_number, mPassword, mPasswords;
    /**
     * Obtained in initData; getYz reads the device id from it, so initData must run before the
     * first code request.
     */
    private TelephonyManager tm;
    /**
     * Local IP address found in initData: either the Wi-Fi address or the result of
     * getLocalIpAddress, which may be null.
     */
    private String ip = null;
    /**
     * Verification code stored by submitYz when it is sent, and later passed to the reset request.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_findpsw);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so analytics records when this screen starts and
        // stops being shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        back_btn = (TextView) findViewById(R.id.back_btn);
        resigter_first = (TextView) findViewById(R.id.resigter_first);
        resigter_second = (TextView) findViewById(R.id.resigter_second);
        resigter_third = (TextView) findViewById(R.id.resigter_third);
        lin_first = (LinearLayout) findViewById(R.id.lin_first);
        lin_second = (LinearLayout) findViewById(R.id.lin_second);
        lin_third = (LinearLayout) findViewById(R.id.lin_third);
        resigter_number = (EditText) findViewById(R.id.resigter_number);
        get_yz_tv = (TextView) findViewById(R.id.get_yz_tv);
        yz_number = (EditText) findViewById(R.id.yz_number);
        submit_yz_tv = (TextView) findViewById(R.id.submit_yz_tv);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        resigter_tv = (TextView) findViewById(R.id.resigter_tv);
    }

    @Override
    protected void initData() {
        // Starts on the phone-number panel.
        setStep(1);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        if ("0.0.0.0".equals(ip)) {
            ip = getLocalIpAddress();
        }
    }

    /**
     * Returns the text form of the first non-loopback address found, scanning interfaces and their
     * addresses in enumeration order, so the result can be an IPv6 address. Returns null if there
     * is no such address or if listing the interfaces throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        // Reached when every address is loopback or the scan failed.
        return null;
    }

    @Override
    protected void setListener() {
        resigter_tv.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        submit_yz_tv.setOnClickListener(this);
        get_yz_tv.setOnClickListener(this);
        resigter_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the code request only at exactly 11 characters: 10 or 12 characters
                // leave the button grey and unclickable, and 11 turns it red and clickable. The
                // length is counted on the raw text, before the trim applied in getYz.
                if (s.length() == 11) {
                    get_yz_tv.setClickable(true);
                    get_yz_tv.setBackgroundColor(getResources().getColor(
                            R.color.C_FF0000));
                    get_yz_tv.setTextColor(
                            getResources().getColor(R.color.C_FFFFFF));
                } else {
                    get_yz_tv.setClickable(false);
                    get_yz_tv.setBackgroundColor(getResources().getColor(
                            R.color.C_EEEEEE));
                    get_yz_tv.setTextColor(
                            getResources().getColor(R.color.C_CCCCCC));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        yz_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same gating for the code submit button, which opens only when the code field
                // holds exactly 4 characters.
                if (s.length() == 4) {
                    submit_yz_tv.setClickable(true);
                    submit_yz_tv.setBackgroundColor(getResources().getColor(
                            R.color.C_FF0000));
                    submit_yz_tv.setTextColor(
                            getResources().getColor(R.color.C_FFFFFF));
                } else {
                    submit_yz_tv.setClickable(false);
                    submit_yz_tv.setBackgroundColor(getResources().getColor(
                            R.color.C_EEEEEE));
                    submit_yz_tv.setTextColor(
                            getResources().getColor(R.color.C_CCCCCC));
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

    /**
     * Sends the typed code, together with the phone number saved by getYz, to accounts/check_code;
     * on result "1" it opens the password panel.
     */
    private void submitYz() {
        // Saved in the field because forget resends it with the new password.
        code = yz_number.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("mobile", phone_number);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext,
                APIProtocol.getRootURL() + "accounts/check_code?",
                params,
                new SimpleAsyncHttpResponseHandler(mContext) {

                    @Override
                    public void success(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("1".equals(result)) {
                                setStep(3);
                            } else {
                                ToastAlone.showShortToast(object.getString("error_msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks "result", lands here and the
                            // current step stays unchanged.
                            ToastAlone.showShortToast("解析失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(Throwable error, String content) {
                        // Network or HTTP failures only show a toast; returnDataError is empty
                        // here, so the panel does not change.
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "网络不给力，请重试。19");
                        returnDataError();
                    }

                    @Override
                    public void returnDataError() {
                    }
                });

    }

    /**
     * Requests a code for the typed number at accounts/mobile/forget, sending the device id along;
     * success moves to the code-entry panel.
     */
    private void getYz() {
        // Kept in a field, and set only here, so the later code check and reset go to this number
        // even if the input is edited afterwards.
        phone_number = resigter_number.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", tm.getDeviceId());
        map.put("mobile", phone_number);
        RequestParams params = new RequestParams(map);
        asyncHttpClient.post(mContext,
                APIProtocol.getRootURL() + "accounts/mobile/forget?",
                params,
                new SimpleAsyncHttpResponseHandler(mContext) {

                    @Override
                    public void success(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("result");
                            if ("1".equals(result)) {
                                ToastAlone.showShortToast("验证码已发送，请耐心等候");
                                setStep(2);
                            } else {
                                ToastAlone.showShortToast(object.getString("error_msg"));
                            }
                        } catch (JSONException e) {
                            ToastAlone.showShortToast("解析失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(Throwable error, String content) {
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "网络不给力，请重试。20");
                        returnDataError();
                    }

                    @Override
                    public void returnDataError() {
                    }
                });
    }


    /**
     * Maps step 1, 2 or 3 to its panel and label colours. For example, setStep(2) hides the first
     * and third panels, shows the second, paints the second label C_FF0000 and the others
     * C_999999. Any other value leaves the screen as it is.
     */
    private void setStep(int i) {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.get_yz_tv:
                getYz();
                break;
            case R.id.submit_yz_tv:
                submitYz();
                break;
            case R.id.resigter_tv:
                forget();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the two password entries locally, then posts them with phone_number and code to the
     * reset path; on success it opens LoginActivity.
     */
    private void forget() {
        mPassword = password1.getText().toString().trim();
        mPasswords = password2.getText().toString().trim();
        // Both entries are trimmed first, so a field holding only spaces counts as empty; the
        // checks run in order and only the first failing one is toasted.
        if (mPassword.length() == 0) {
            ToastAlone.showShortToast("密码不能为空");
        } else if (mPasswords.length() == 0) {
            ToastAlone.showShortToast("密码不能为空");
        } else if (!mPasswords.equals(mPassword)) {
            ToastAlone.showShortToast("两次密码不一致");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("password", mPassword);
            map.put("passwordRepeat", mPasswords);
            map.put("mobile", phone_number);
            map.put("code", code);
            RequestParams params = new RequestParams(map);
            asyncHttpClient.post(mContext,
                    APIProtocol.getRootURL() + "/accounts/resetpwd?",
                    params,
                    new SimpleAsyncHttpResponseHandler(mContext) {

                        @Override
                        public void success(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String result = object.getString("result");
                                if ("1".equals(result)) {
                                    ToastAlone.showShortToast("密码重置成功");
                                    // finish removes this screen so going back from the login
                                    // screen does not return to the reset form.
                                    startActivity(new Intent().setClass(FindPswActivity.this.mContext, LoginActivity.class));
                                    finish();
                                } else {
                                    ToastAlone.showShortToast(object.getString("error_msg"));
                                }
                            } catch (JSONException e) {
                                ToastAlone.showShortToast("解析失败");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(Throwable error, String content) {
                            ToastAlone.showShortToast("网络不给力，请重试。");
                            LogUtil.e(this, "网络不给力，请重试。21");
                            returnDataError();
                        }

                        @Override
                        public void returnDataError() {
                        }
                    });
        }
    }
}
