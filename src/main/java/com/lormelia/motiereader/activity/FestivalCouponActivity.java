/*
 * Offers a festival gift that the user can take or turn down. Tapping receive or cancel sends the
 * choice to receive_gift with the token, the saved sequence and the device id. It then sets the
 * saved isOpenFestival flag to false and closes the screen after a 500 ms delay. The back key
 * closes the screen after the same delay but sends nothing and leaves the flag as it is.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.util.HashMap;

public class FestivalCouponActivity extends LormeliaBaseActivity implements View.OnClickListener {

    private TextView tv_receive;
    private TextView tv_cancel;
    private TextView tv_ticket;
    /**
     * Used only to read the device id for the gift request; it is set in onCreate, before any
     * click can reach receiveOrcancelFestival.
     */
    private TelephonyManager tm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_festival_coupon);
        super.onCreate(savedInstanceState);
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_receive:
                // Both buttons follow the same order: start the request, set the saved
                // isOpenFestival flag to false, then schedule the delayed close.
                receiveOrcancelFestival(1);
                SPUtil.putBoolean("isOpenFestival", false);
                exit();
                break;
            case R.id.tv_cancel:
                receiveOrcancelFestival(2);
                SPUtil.putBoolean("isOpenFestival", false);
                exit();
                break;
        }
    }

    /**
     * 领取 1 取消 2
     */
    private void receiveOrcancelFestival(final int i) {
        // The choice is sent as "recive", "1" to take the gift or "2" to decline, next to the
        // token, the saved sequence value and the device id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sd", SPUtil.getString("token", ""));
        map.put("sequence", SPUtil.getString("sequence", ""));
        map.put("deviceId", tm.getDeviceId());
        map.put("recive", "" + i);
        RequestParams params = new RequestParams(map);
        String url = APIProtocol.getRootURL2()
                + "receive_gift";

        asyncHttpClient.post(mContext, url, params,
                new SimpleAsyncHttpResponseHandler(mContext) {

                    @Override
                    public void success(String json) {
                        // The reply body is not read: any successful response to a receive shows
                        // the success toast, and a cancel shows nothing.
                        if (i == 1) {
                            ToastAlone.showShortToast("领取成功!");
                        }
                    }

                    @Override
                    public void returnDataError() {

                    }

                    @Override
                    public void failure(Throwable error, String content) {
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "87  网络不给力，请重试。 领取活动礼包与服务器连接失败");
                        returnDataError();
                    }
                });
    }

    /**
     * 退出本Activity
     */
    private void exit() {
        // The Handler is created on the UI thread that handles the click or key, so finish runs
        // there about 500 ms later; the request started just before is not waited on.
        new Handler() {
        }.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    protected void initView() {
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ticket = (TextView) findViewById(R.id.tv_ticket);
        // Fake bold on the paint is added on top of the bold typeface, which also thickens the
        // text when the font has no real bold face.
        tv_ticket.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //加粗
        tv_ticket.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        tv_receive.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes back so the default handling does not run; the screen still
            // closes after the delay, without a request and without clearing isOpenFestival.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
