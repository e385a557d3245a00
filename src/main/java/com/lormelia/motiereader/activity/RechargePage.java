/*
 * Shows the saved payment method as the main pay entry with four swap slots, and opens the amount
 * page for whichever method is chosen. The saved integer pay_mode (1 Alipay, 2 Tenpay, 3 online
 * banking, 4 WeChat, 5 SMS) is read once in initView to set the icons, the coin-rate text and the
 * int field type. Each slot click writes a new pay_mode, updates type, calls disposeData to open
 * the next page, then redraws the icons. disposeData forwards type together with the payratio list
 * and the payAction flag that initData takes from the launching intent. getDate is a separate path
 * that asks the server for a payment URL and shows it through setView.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.Consume;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RechargePage extends LormeliaBaseActivity implements View.OnClickListener {
	private ImageView caifutong;
	private ImageView yinhang;
	/**
	 * Replaced in initData by the intent's list, which is null when the launcher sent no
	 * "payratio" extra; it is passed on to MoneyPage unchanged.
	 */
	private ArrayList<Integer> payratio = new ArrayList<Integer>();
	/**
	 * Payment method code from 1 to 5, matching the saved pay_mode; disposeData picks the next
	 * page from it.
	 */
	private int type;
	private ImageView weixin;
	private ImageView vpay;
	private RelativeLayout pay_way;
	private ImageView commonuse_icon;// 常用支付
	private TextView commonuse_text;
	private TextView money_show;
	/**
	 * Copied from the launching intent and forwarded to both MoneyPage and VPayMoney.
	 */
	private boolean payAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rechargepage);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Records an analytics event every time the page comes to the foreground, not only when it
		// is first created.
		MobclickAgent.onEvent(mContext,"cznum");
		super.onResume();
	}

	@Override
	protected void initView() {
		pay_way = (RelativeLayout) findViewById(R.id.pay_way);
		commonuse_icon = (ImageView) findViewById(R.id.commonuse_icon);
		commonuse_text = (TextView) findViewById(R.id.commonuse_text);
		caifutong = (ImageView) findViewById(R.id.caifutong);
		yinhang = (ImageView) findViewById(R.id.yinhang);
		weixin = (ImageView) findViewById(R.id.weixin);
		vpay = (ImageView) findViewById(R.id.vpay);
		money_show = (TextView) findViewById(R.id.money_show);

		caifutong.setOnClickListener(this);
		yinhang.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pay_way.setOnClickListener(this);
		vpay.setOnClickListener(this);

		// The slots rotate: the method shown as the main entry leaves the four slots and the rest
		// move up. For example, mode 3 shows online banking on top and Alipay, Tenpay, WeChat, SMS
		// in the slots.
		switch (SPUtil.getInt("pay_mode", 0)) {
		case 1:
			commonuse_icon.setBackgroundResource(R.drawable.zhifubao_pay);
			commonuse_text.setText("支付宝支付");
			money_show.setText("一元=100磨铁币");
			caifutong.setBackgroundResource(R.drawable.caifutong_image);
			yinhang.setBackgroundResource(R.drawable.yinhang);
			weixin.setBackgroundResource(R.drawable.weixin_image);
			vpay.setBackgroundResource(R.drawable.vpay_image);
			type = 1;
			break;
		case 2:
			commonuse_icon.setBackgroundResource(R.drawable.caifutong_pay);
			commonuse_text.setText("财付通支付");
			money_show.setText("一元=100磨铁币");
			caifutong.setBackgroundResource(R.drawable.zhifubao);
			yinhang.setBackgroundResource(R.drawable.yinhang);
			weixin.setBackgroundResource(R.drawable.weixin_image);
			vpay.setBackgroundResource(R.drawable.vpay_image);
			type = 2;
			break;
		case 3:
			commonuse_icon.setBackgroundResource(R.drawable.wangyin_pay);
			commonuse_text.setText("网银支付");
			money_show.setText("一元=100磨铁币");
			caifutong.setBackgroundResource(R.drawable.zhifubao);
			yinhang.setBackgroundResource(R.drawable.caifutong_image);
			weixin.setBackgroundResource(R.drawable.weixin_image);
			vpay.setBackgroundResource(R.drawable.vpay_image);
			type = 3;
			break;
		case 4:
			commonuse_icon.setBackgroundResource(R.drawable.weixin_pay);
			commonuse_text.setText("微信支付");
			money_show.setText("一元=100磨铁币");
			caifutong.setBackgroundResource(R.drawable.zhifubao);
			yinhang.setBackgroundResource(R.drawable.caifutong_image);
			weixin.setBackgroundResource(R.drawable.yinhang);
			vpay.setBackgroundResource(R.drawable.vpay_image);
			type = 4;
			break;
		case 5:
			commonuse_icon.setBackgroundResource(R.drawable.vpay_icon);
			commonuse_text.setText("短信支付");
			// SMS is the only mode shown at 50 coins per yuan; every other mode shows 100.
			money_show.setText("一元=50磨铁币");
			caifutong.setBackgroundResource(R.drawable.zhifubao);
			yinhang.setBackgroundResource(R.drawable.caifutong_image);
			weixin.setBackgroundResource(R.drawable.yinhang);
			vpay.setBackgroundResource(R.drawable.weixin_image);
			type = 5;
			break;
		// With nothing saved (default 0) or an unknown value, Alipay is shown and used, but the
		// slot images and rate text keep whatever the layout defines.
		default:
			commonuse_icon.setBackgroundResource(R.drawable.zhifubao_pay);
			commonuse_text.setText("支付宝支付");
			type = 1;
			break;
		}
	}

	@Override
	protected void initData() {
		payratio = getIntent().getIntegerArrayListExtra("payratio");
		payAction = getIntent().getBooleanExtra("payAction", false);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the main entry opens the amount page for the current type without changing the
		// saved mode.
		case R.id.pay_way:
			disposeData();
			break;
		case R.id.caifutong:
			// The default of 1 means that with nothing saved this slot switches to Tenpay, as in
			// mode 1, where it shows the Tenpay icon. In modes 2 to 5 it shows Alipay and switches
			// back to 1. Example: saved mode 3, tap here, getInt returns 3, so pay_mode and type
			// become 1 and MoneyPage opens with type 1.
			if (SPUtil.getInt("pay_mode", 1) == 1) {
				SPUtil.putInt("pay_mode", 2);
				type = 2;
				// type must be set before disposeData, which reads it to choose and fill the next
				// page; the icon updates below still apply because this activity is not finished.
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.caifutong_pay);
				commonuse_text.setText("财付通支付");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.yinhang);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			} else {
				SPUtil.putInt("pay_mode", 1);
				type = 1;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.zhifubao_pay);
				commonuse_text.setText("支付宝支付");
				caifutong.setBackgroundResource(R.drawable.caifutong_image);
				yinhang.setBackgroundResource(R.drawable.yinhang);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			}
			money_show.setText("一元=100磨铁币");
			break;

		case R.id.yinhang:
			// The slot shows the bank in modes 1 and 2 (and with nothing saved), the tenpay icon
			// otherwise: it selects the method it shows.
			if (SPUtil.getInt("pay_mode", 2) <= 2) {
				SPUtil.putInt("pay_mode", 3);
				type = 3;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.wangyin_pay);
				commonuse_text.setText("网银支付");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.caifutong_image);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			} else {
				SPUtil.putInt("pay_mode", 2);
				type = 2;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.caifutong_pay);
				commonuse_text.setText("财付通支付");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.yinhang);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			}
			money_show.setText("一元=100磨铁币");
			break;

		case R.id.weixin:
			// Modes below 4 (and nothing saved) show WeChat here and select 4; modes 4 and 5 show
			// the bank and select 3.
			if (SPUtil.getInt("pay_mode", 0) < 4) {
				SPUtil.putInt("pay_mode", 4);
				type = 4;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.weixin_pay);
				commonuse_text.setText("微信支付");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.caifutong_image);
				weixin.setBackgroundResource(R.drawable.yinhang);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			}else{
				SPUtil.putInt("pay_mode", 3);
				type = 3;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.wangyin_pay);
				commonuse_text.setText("网银支付");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.caifutong_image);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			}
			money_show.setText("一元=100磨铁币");
			break;
		case R.id.vpay:
			// Toggles between SMS and WeChat: any mode other than 5, including nothing saved,
			// switches to SMS and its 50-coin rate, while mode 5 switches to WeChat and restores
			// the 100-coin text.
			if (SPUtil.getInt("pay_mode", 0) != 5) {
				SPUtil.putInt("pay_mode", 5);
				type = 5;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.vpay_icon);
				commonuse_text.setText("短信支付");
				money_show.setText("一元=50磨铁币");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.caifutong_image);
				weixin.setBackgroundResource(R.drawable.yinhang);
				vpay.setBackgroundResource(R.drawable.weixin_image);
			}else{
				SPUtil.putInt("pay_mode", 4);
				type = 4;
				disposeData();
				commonuse_icon.setBackgroundResource(R.drawable.weixin_pay);
				commonuse_text.setText("微信支付");
				money_show.setText("一元=100磨铁币");
				caifutong.setBackgroundResource(R.drawable.zhifubao);
				yinhang.setBackgroundResource(R.drawable.caifutong_image);
				weixin.setBackgroundResource(R.drawable.weixin_image);
				vpay.setBackgroundResource(R.drawable.vpay_image);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Every type except 5 opens MoneyPage with type, payratio and payAction. Type 5 opens
	 * VPayMoney with only payAction, so neither the ratio list nor the type reaches the SMS page.
	 */
	public void disposeData() {
		if (type != 5) {
			Intent intent = new Intent(this, MoneyPage.class);
			intent.putExtra("type", type);
			intent.putIntegerArrayListExtra("payratio", payratio);
			intent.putExtra("payAction", payAction);
			startActivity(intent);
		} else {
			startActivity(new Intent().setClass(mContext, VPayMoney.class).putExtra("payAction", payAction));
		}

	}

	/**
	 * Shows the given url in WebViewActivity2 titled "充值" (recharge).
	 */
	public void setView(String url) {
		Intent intent = new Intent(this, WebViewActivity2.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "充值");
		startActivity(intent);
	}
	
	/**
	 * Posts the stored token under "sd" and a fixed amount of "10" to the accounts/tenPay endpoint
	 * of the second root URL; on success the returned data's url is opened through setView.
	 */
	private void getDate() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("amount", "10");
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL2() + "accounts/tenPay", params,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void returnDataError() {
					}

					@Override
					public void success(String content) {
						Gson gson = new Gson();
						// This local Type shadows the int field type inside the callback; it
						// parses the body as a BaseDataBean wrapping a raw BaseListDataBean, whose
						// getData().getUrl() gives the page to open.
						Type type = new TypeToken<BaseDataBean<BaseListDataBean>>() {
						}.getType(); // 获取泛型类型
						try {
							BaseDataBean<BaseListDataBean<Consume>> consume = gson
									.fromJson(content, type);
							setView(consume.getData().getUrl());
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void failure(Throwable error, String content) {
						// A network failure shows a retry toast, writes a log line and calls
						// returnDataError, which does nothing in this handler.
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。" + 47);
						returnDataError();
					}

				});
	}
}
