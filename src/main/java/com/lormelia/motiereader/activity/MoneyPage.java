package com.lormelia.motiereader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.Order;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.MD5Util;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.TelneLiaPay;
import com.telnelia.vsofopay.IPayResultCallback;
import com.telnelia.vsofopay.SDKAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值金额: recharge amount page for the pay types 1 支付宝, 2 财付通, 3 网银 and 4 微信 (extra "type"
 * from RechargePage), 1 元 = 100 磨铁币. The user picks one of six amounts or types an own amount.
 * Pay creates the order at TelneLiaPay.postUrl as VPayMoney does (with the pay type added) and
 * hands its pay URL to the payment SDK, the only pay client in the app. With "payAction" on,
 * "payratio" holds each amount's bonus in percent. The payment's outcome is shown on the page.
 */
public class MoneyPage extends LormeliaBaseActivity implements View.OnClickListener {
	private static final int[] AMOUNTS = {2, 5, 10, 20, 50, 100};
	private TextView[] tiles = new TextView[AMOUNTS.length];
	private EditText money_edit;
	private TextView send_weixin_btn, tv_status;
	private ImageView back;
	private int type;
	private ArrayList<Integer> payratio;
	private boolean payAction;
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.money);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tiles[0] = (TextView) findViewById(R.id.money_2);
		tiles[1] = (TextView) findViewById(R.id.money_5);
		tiles[2] = (TextView) findViewById(R.id.money_10);
		tiles[3] = (TextView) findViewById(R.id.money_20);
		tiles[4] = (TextView) findViewById(R.id.money_50);
		tiles[5] = (TextView) findViewById(R.id.money_100);
		money_edit = (EditText) findViewById(R.id.money_edit);
		send_weixin_btn = (TextView) findViewById(R.id.send_weixin_btn);
		tv_status = (TextView) findViewById(R.id.tv_status);
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", 1);
		payratio = getIntent().getIntegerArrayListExtra("payratio");
		payAction = getIntent().getBooleanExtra("payAction", false);
		for (int i = 0; i < AMOUNTS.length; i++) {
			String text = AMOUNTS[i] + "元";
			if (payAction && payratio != null && i < payratio.size()) {
				text += "\n送" + payratio.get(i) + "%";
			}
			tiles[i].setText(text);
		}
	}

	@Override
	protected void setListener() {
		for (TextView tile : tiles) {
			tile.setOnClickListener(this);
		}
		send_weixin_btn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_weixin_btn:
			pay();
			break;
		default:
			// One of the amount tiles: it is marked and replaces any own amount.
			for (int i = 0; i < tiles.length; i++) {
				tiles[i].setSelected(tiles[i] == v);
				if (tiles[i] == v) {
					money = String.valueOf(AMOUNTS[i]);
					money_edit.setText("");
				}
			}
			break;
		}
	}

	/**
	 * An own amount (whole yuan) wins over the picked tile.
	 */
	private void pay() {
		String own = money_edit.getText().toString().trim();
		String mz = own.length() > 0 ? PublicUtil.isNum(own) : money;
		if ("".equals(mz) || Integer.parseInt(mz) <= 0) {
			ToastAlone.showShortToast("请选择或输入充值金额");
			return;
		}
		tv_status.setText("");
		getOrder(String.valueOf(Integer.parseInt(mz)));
	}

	/**
	 * Creates the order (same signed fields as VPayMoney, plus the pay type), then starts the SDK.
	 */
	private void getOrder(final String mz) {
		final String uid = SPUtil.getString("token", "");
		String oid = System.currentTimeMillis() + "";
		final String spid = TelneLiaPay.spid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("mz", mz);
		map.put("uid", uid);
		map.put("oid", oid);
		map.put("spid", spid);
		map.put("md5", MD5Util.exChange(MD5Util.stringToMD5(mz + uid + oid + spid)));
		map.put("type", String.valueOf(type));
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + TelneLiaPay.postUrl, new RequestParams(map), new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void success(String result) {
				Type t = new TypeToken<BaseDataBean<Order>>() {}.getType();
				try {
					BaseDataBean<Order> base = new Gson().fromJson(result, t);
					if (base != null && base.getData() != null && "1".equals(base.getResult())) {
						startPay(mz, uid, base.getData().getOrderId(), spid);
					} else if (base != null) {
						tv_status.setText(base.getError_msg());
					}
				} catch (JsonSyntaxException e) {
					LogUtils.e("MoneyPage 数据解析失败");
					ToastAlone.showShortToast("数据解析失败");
				}
			}

			@Override
			public void returnDataError() {
			}

			@Override
			public void failure(Throwable error, String content) {
				LogUtils.e("MoneyPage 访问网络失败 content = " + content);
				ToastAlone.showShortToast("服务器链接失败");
			}
		});
	}

	/**
	 * Signs the pay URL with the server's order id, as VPayMoney.getVPay does.
	 */
	private void startPay(String mz, String uid, String oid, String spid) {
		String md5 = MD5Util.exChange(MD5Util.stringToMD5(mz + uid + oid + spid));
		String url = APIProtocol.getRootURL() + TelneLiaPay.spurl + "?mz=" + mz + "&md5=" + md5 + "&uid=" + uid + "&oid=" + oid + "&spid=" + spid;
		SDKAPI.startPay(this, url, Integer.parseInt(mz) * 100 + "磨铁币", new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
				// The SDK calls back on the UI thread; its text says paid, failed, pending or left.
				tv_status.setText(signValue);
			}
		});
	}
}
