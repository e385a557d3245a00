package com.telnelia.vsofopay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Payment screen of the SDK, started by PayManager (layout "vsofopay", theme
 * "transcutestyle_telnelia", both looked up by name). It shows merchant, product and amount, asks
 * for the phone number and, when the billing server wants one, the SMS code, and reports the end
 * through IPayResultCallback (100 paid, 101 failed, 102 waiting for the user's confirmation, 109
 * left). Server work runs on PayHandler's own thread; views change only on the UI thread.
 * <p>
 * Billing protocol. P is the pay URL (PayManager's orderNo) without its query, Q its query
 * fields (mz, md5, uid, oid, spid), both as UrlUtils gives them (lower-cased). Every request is a
 * form POST; every answer is a JSON object whose optional resultCode/resultData become the query
 * result ("" when absent). T stands for the fields token and ordernumber of the init answer.
 * <ul>
 * <li>initChannel, refreshChannel: P with Q + imsi. Answer: statusCode ("0" = order accepted,
 * else finish 101 order_error[1001]), statusMessage, merchantCode, orderNumber, token,
 * merchantName, channel. No answer: hint network_error, the pay button becomes retry.</li>
 * <li>requestWithPhone: P/phone with T + phone, channel, imsi, imei, model. Answer: statusCode
 * ("0" = accepted, else hint sms_send_fail); resultCode "0" with resultData (a reference) means
 * an SMS code went to the phone: the SMS dialog opens and confirmSmsCode follows. Otherwise the
 * payment is submitted at once.</li>
 * <li>submitPay, retryPay: P/submit with T + phone, channel, smscode; confirmSmsCode sends the
 * same plus session (the phone answer's resultData). Answer: statusCode "0" = charged, or pending
 * while resultData is non-empty (then P/query is polled for 15 s; after that resultCode "0" ends
 * with 102, any other code asks for an SMS code and submits again). Any other statusCode is
 * unpaid: one retry after 2 s, then 101 pay_fail[1002] (102 if a confirmation is pending).</li>
 * <li>queryPayState: P/query with T, every 3 s while pending. statusCode "0" with empty
 * resultData = paid (100); anything else keeps waiting.</li>
 * <li>cancelPay (back key): P/cancel with T, answer ignored, then 109 exit_pay[1003].</li>
 * </ul>
 */
public class TelneliaPayActivity extends Activity {

	private String logTag = "TelneliaPayActivity";
	private PayManager payManager;
	private HandlerThread payThread;
	private PayHandler payHandler;
	private UiHandler uiHandler;
	private PayStep[] steps = PayStep.values();
	private UserInfo userInfo = new UserInfo();
	private DeviceInfo deviceInfo;
	/** Null until the init request is answered. */
	private ChannelInfo channelInfo;
	/** Init answer: the billing order (token, orderNumber). */
	private PayResponse order;
	private PayResponse phoneAnswer;
	private QueryResult queryResult = new QueryResult();
	private PayResult payResult = new PayResult();
	private int retryCount;
	private boolean timedOut;
	private boolean finished;
	private String payPath;
	private Map<String, String> orderParams;
	private InputDialog phoneDialog;
	private InputDialog smsDialog;
	private TextView titleView;
	private TextView hintView;
	private TextView exitView;
	private TextView payView;
	private TextView businessView;
	private TextView productView;
	private TextView amountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		payManager = PayManager.getInstance();
		Context ctx = payManager.getContext();
		setTheme(ResourceLookup.getStyleId(ctx, "transcutestyle_telnelia"));
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayoutId(ctx, "vsofopay"));
		titleView = (TextView) findViewById(ResourceLookup.getId(ctx, "title"));
		hintView = (TextView) findViewById(ResourceLookup.getId(ctx, "txt_info"));
		exitView = (TextView) findViewById(ResourceLookup.getId(ctx, "cancel_btn"));
		payView = (TextView) findViewById(ResourceLookup.getId(ctx, "confirm_btn"));
		businessView = (TextView) findViewById(ResourceLookup.getId(ctx, "business_name_txt"));
		productView = (TextView) findViewById(ResourceLookup.getId(ctx, "product_name_txt"));
		amountView = (TextView) findViewById(ResourceLookup.getId(ctx, "will_pay_txt"));

		exitView.setOnClickListener(new ExitPayClickListener(this));
		payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a channel the init request failed: the button retries it.
				if (channelInfo == null) {
					goToStep(TelneliaPayActivity.this, PayStep.LOADING);
					payHandler.sendEmptyMessage(1005);
				} else {
					goToStep(TelneliaPayActivity.this, PayStep.PHONE);
					uiHandler.sendEmptyMessage(1019);
				}
			}
		});
		phoneDialog = new InputDialog(this, text(this, "phone_info"), 1001);
		phoneDialog.setOnDismissListener(new PayDismissListener(this));
		smsDialog = new InputDialog(this, text(this, "smscode_info"), 1002);
		smsDialog.setOnDismissListener(new PayDismissListener(this));

		deviceInfo = new DeviceInfo(ctx);
		payPath = UrlUtils.extractPath(payManager.getOrderNo());
		orderParams = UrlUtils.parseQueryParams(payManager.getOrderNo());

		uiHandler = new UiHandler(this);
		payThread = new HandlerThread(logTag);
		payThread.start();
		payHandler = new PayHandler(this, payThread.getLooper());
		goToStep(this, PayStep.LOADING);
		payHandler.obtainMessage(1001, text(this, "app_name_telnelia")).sendToTarget();
		payHandler.sendEmptyMessage(1012);
	}

	@Override
	public void onBackPressed() {
		payHandler.sendEmptyMessage(1006);
	}

	@Override
	protected void onDestroy() {
		uiHandler.removeCallbacksAndMessages(null);
		payThread.quit();
		super.onDestroy();
	}

	static String getLogTag(TelneliaPayActivity a) {
		return a.logTag;
	}

	static Context getAppContext(TelneliaPayActivity a) {
		return a.payManager.getContext();
	}

	static PayManager getPayManager(TelneliaPayActivity a) {
		return a.payManager;
	}

	static PayHandler getPayHandler(TelneliaPayActivity a) {
		return a.payHandler;
	}

	static UiHandler getUiHandler(TelneliaPayActivity a) {
		return a.uiHandler;
	}

	static PayStep[] getSteps(TelneliaPayActivity a) {
		return a.steps;
	}

	static UserInfo getUserInfo(TelneliaPayActivity a) {
		return a.userInfo;
	}

	static ChannelInfo getChannelInfo(TelneliaPayActivity a) {
		return a.channelInfo;
	}

	static DeviceInfo getDeviceInfo(TelneliaPayActivity a) {
		return a.deviceInfo;
	}

	static QueryResult getQueryResult(TelneliaPayActivity a) {
		return a.queryResult;
	}

	static PayResult getPayResult(TelneliaPayActivity a) {
		return a.payResult;
	}

	static InputDialog getPhoneDialog(TelneliaPayActivity a) {
		return a.phoneDialog;
	}

	static InputDialog getSmsDialog(TelneliaPayActivity a) {
		return a.smsDialog;
	}

	static void increaseRetryCount(TelneliaPayActivity a) {
		a.retryCount++;
	}

	static int getRetryCount(TelneliaPayActivity a) {
		return a.retryCount;
	}

	static void setTimedOut(TelneliaPayActivity a, boolean timedOut) {
		a.timedOut = timedOut;
	}

	static void sendDelayedMessage(TelneliaPayActivity a, int what, int arg1, int arg2, Object obj, long delayMs) {
		a.payHandler.sendMessageDelayed(a.payHandler.obtainMessage(what, arg1, arg2, obj), delayMs);
	}

	/**
	 * Reports the end once, on the UI thread, and closes the screen.
	 */
	static void finishPay(final TelneliaPayActivity a, final int code, final String msg, final String orderNo) {
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (a.finished) {
					return;
				}
				a.finished = true;
				a.payHandler.removeCallbacksAndMessages(null);
				closeDialog(a.phoneDialog);
				closeDialog(a.smsDialog);
				AppLog.info(a.logTag, "finishPay code=" + code + " msg=" + msg);
				a.payManager.getResultCallback().onPayResult(code, msg, orderNo);
				a.finish();
			}
		});
	}

	/** UI thread. */
	static void goToStep(TelneliaPayActivity a, PayStep step) {
		AppLog.verbose(a.logTag, "step " + step);
		a.hintView.setText(text(a, step.hint));
		a.payView.setEnabled(step.payable);
		a.payView.setText(text(a, a.channelInfo == null && step.payable ? "retry" : "to_pay"));
	}

	/** UI thread. */
	static void applyPaymentInfo(TelneliaPayActivity a, PaymentInfo info) {
		a.businessView.setText(info.merchantName);
		a.productView.setText(info.productName);
		a.amountView.setText(info.amount);
	}

	static void updateTitle(TelneliaPayActivity a, String title) {
		setTextOnUi(a, a.titleView, title);
	}

	static void updateExitText(TelneliaPayActivity a, String exit) {
		setTextOnUi(a, a.exitView, exit);
	}

	static void updateHint(TelneliaPayActivity a, String hint) {
		setTextOnUi(a, a.hintView, hint);
	}

	/** Worker thread: creates the billing order for the pay URL. */
	static void initChannel(TelneliaPayActivity a) {
		Map<String, String> params = new HashMap<String, String>(a.orderParams);
		params.put("imsi", a.deviceInfo.getImsi(getAppContext(a)));
		JSONObject answer = request(a, a.payPath, params);
		if (answer == null) {
			a.uiHandler.sendEmptyMessage(1017);
			a.payHandler.obtainMessage(1009, text(a, "network_error")).sendToTarget();
			return;
		}
		PayResponse response = toResponse(answer);
		if (!"0".equals(response.getStatusCode())) {
			finishPay(a, 101, text(a, "order_error") + "[1001]", a.payManager.getOrderNo());
			return;
		}
		a.order = response;
		a.channelInfo = new ChannelInfo(answer.optString("channel"));
		a.uiHandler.obtainMessage(1018, new PaymentInfo(answer.optString("merchantName"),
				a.payManager.getOrderInfo(), a.orderParams.get("mz") + "元")).sendToTarget();
		a.uiHandler.sendEmptyMessage(1017);
	}

	/** Worker thread: reads the device again (the SIM may have changed) and repeats the init. */
	static void refreshChannel(TelneliaPayActivity a) {
		a.deviceInfo = new DeviceInfo(getAppContext(a));
		initChannel(a);
	}

	/** UI thread: queues the phone request; message 1008 (continuePay) follows it. */
	static void requestWithPhone(final TelneliaPayActivity a, String phone, ChannelInfo channel,
			String imsi, String imei, String model) {
		goToStep(a, PayStep.PAYING);
		a.payResult = new PayResult();
		final Map<String, String> params = orderFields(a);
		params.put("phone", phone);
		params.put("channel", channel.channel);
		params.put("imsi", imsi);
		params.put("imei", imei);
		params.put("model", model);
		a.payHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = request(a, a.payPath + "/phone", params);
				a.phoneAnswer = answer == null ? null : toResponse(answer);
			}
		});
	}

	/** Worker thread, after the phone answer: ask for the SMS code or submit at once. */
	static void continuePay(final TelneliaPayActivity a) {
		if (a.phoneAnswer == null || !"0".equals(a.phoneAnswer.getStatusCode())) {
			a.uiHandler.sendEmptyMessage(1017);
			a.payHandler.obtainMessage(1009, text(a, a.phoneAnswer == null ? "network_error" : "sms_send_fail")).sendToTarget();
		} else if ("0".equals(a.queryResult.resultCode) && !"".equals(a.queryResult.resultData)) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goToStep(a, PayStep.SMS);
					a.smsDialog.show();
				}
			});
		} else {
			a.payHandler.obtainMessage(1003, a.payResult).sendToTarget();
		}
	}

	/** UI thread: sends the SMS code with the reference the phone answer gave. */
	static void confirmSmsCode(final TelneliaPayActivity a, String code) {
		goToStep(a, PayStep.PAYING);
		a.payResult.setSmsCode(code);
		final String session = a.queryResult.resultData;
		a.payHandler.post(new Runnable() {
			@Override
			public void run() {
				a.retryCount = 0;
				pay(a, a.payResult, session);
			}
		});
	}

	/** Called from the UI thread it hands over to the worker as message 1004. */
	static void submitPay(TelneliaPayActivity a, PayResult result) {
		if (Looper.myLooper() != a.payThread.getLooper()) {
			goToStep(a, PayStep.PAYING);
			a.payHandler.obtainMessage(1004, result).sendToTarget();
			return;
		}
		a.retryCount = 0;
		pay(a, result, "");
	}

	static void retryPay(TelneliaPayActivity a, PayResult result) {
		pay(a, result, "");
	}

	/** Worker thread: polls the order while a confirmation is pending. */
	static void queryPayState(TelneliaPayActivity a) {
		if (a.timedOut) {
			return;
		}
		JSONObject answer = request(a, a.payPath + "/query", orderFields(a));
		if (answer != null && "0".equals(answer.optString("statusCode")) && "".equals(a.queryResult.resultData)) {
			a.payHandler.removeMessages(1002);
			a.payHandler.sendEmptyMessage(1014);
		} else if (!a.timedOut) {
			a.payHandler.sendEmptyMessageDelayed(1016, 3000L);
		}
	}

	/** Worker thread: drops the billing order and leaves. */
	static void cancelPay(TelneliaPayActivity a) {
		if (a.order != null) {
			request(a, a.payPath + "/cancel", orderFields(a));
		}
		finishPay(a, 109, text(a, "exit_pay") + "[1003]", a.payManager.getOrderNo());
	}

	/**
	 * Worker thread: one pay request. "0" goes on to 1015 (paid, or pending with polling); any
	 * other answer, or none, goes to 1011 (retry, then fail).
	 */
	private static void pay(TelneliaPayActivity a, PayResult result, String session) {
		if (result == null) {
			result = a.payResult;
		}
		Map<String, String> params = orderFields(a);
		params.put("phone", a.userInfo.getPhoneNumber());
		params.put("channel", a.channelInfo.channel);
		params.put("smscode", result.getSmsCode());
		params.put("session", session);
		JSONObject answer = request(a, a.payPath + "/submit", params);
		PayResponse response = answer == null ? null : toResponse(answer);
		result.setResponse(response);
		if (response != null && "0".equals(response.getStatusCode())) {
			a.payHandler.sendEmptyMessage(1015);
			if (!"".equals(a.queryResult.resultData)) {
				a.payHandler.sendEmptyMessageDelayed(1016, 3000L);
			}
		} else {
			a.payHandler.obtainMessage(1009, response == null ? text(a, "network_error") : response.getStatusMessage()).sendToTarget();
			a.payHandler.obtainMessage(1011, result).sendToTarget();
		}
	}

	private static Map<String, String> orderFields(TelneliaPayActivity a) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", a.order.getToken());
		params.put("ordernumber", a.order.getOrderNumber());
		return params;
	}

	private static PayResponse toResponse(JSONObject answer) {
		PayResponse response = new PayResponse();
		response.setStatusCode(answer.optString("statusCode"));
		response.setStatusMessage(answer.optString("statusMessage"));
		response.setMerchantCode(answer.optString("merchantCode"));
		response.setOrderNumber(answer.optString("orderNumber"));
		response.setToken(answer.optString("token"));
		return response;
	}

	/**
	 * Worker thread: form POST to url, JSON answer or null when the server cannot be reached or
	 * answers something else. resultCode/resultData of the answer become the query result.
	 */
	private static JSONObject request(TelneliaPayActivity a, String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			AppLog.debug(a.logTag, "post " + url + " " + body);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line);
			}
			in.close();
			AppLog.debug(a.logTag, "answer " + text);
			JSONObject answer = new JSONObject(text.toString());
			a.queryResult.resultCode = answer.optString("resultCode");
			a.queryResult.resultData = answer.optString("resultData");
			return answer;
		} catch (Exception e) {
			AppLog.error(a.logTag, "request " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String text(TelneliaPayActivity a, String name) {
		return a.getString(ResourceLookup.getStringId(getAppContext(a), name));
	}

	private static void setTextOnUi(TelneliaPayActivity a, final TextView view, final String value) {
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setText(value);
			}
		});
	}

	private static void closeDialog(InputDialog dialog) {
		dialog.setOnDismissListener(null);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
