/*
 * Drives the pay SDK end to end under Robolectric and checks UrlUtils' URL parsing. open() logs
 * in, makes a 10 yuan order through VPayMoney and calls SDKAPI.startPay with a callback that
 * appends "code sign" to results, then launches the activity that call asked for. smsDialog() and
 * submit() then fill in the phone and SMS-code dialogs. handled() and idle() run the main looper,
 * the pay handler's looper and the clock, so that queued retries and status queries happen. The
 * tests check results in order, server hit counts, order state and account balance.
 */
package com.telnelia.vsofopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormelia.motiereader.AppTest;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.VPayMoney;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import stubserver.PayRoutes;

/** The pay SDK's message flow and result codes against the billing stand-in, and its URL rules. */
public class PaySdkTest extends AppTest {

	/**
	 * Entered in the phone dialog, and passed to PayRoutes.sms to read back the code the server
	 * issued for this number.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * JUnit makes a fresh instance per test, so in the first test indexes 0, 1 and 2 are the
	 * reports of its three orders, in order.
	 */
	private final List<String> results = new ArrayList<String>();

	/**
	 * Makes a 10 yuan order as VPayMoney does and opens the SDK on its pay URL (as the edit changes it)
	 * with a callback that records code and text; waits for the order's answer.
	 */
	private TelneliaPayActivity open(UnaryOperator<String> edit) throws Exception {
		login();
		final VPayMoney host = start(new Intent(RuntimeEnvironment.getApplication(), VPayMoney.class));
		host.findViewById(R.id.ten).performClick();
		waitFor(() -> next(host) != null);
		// The count is taken before startPay, so the wait below also ends when a report arrives
		// with no usable order, as with the bad md5, where confirm may never be enabled.
		final int ended = results.size();
		// The order number carries the pay URL with its md5 and server address, which is what the
		// tests rewrite.
		SDKAPI.startPay(host, edit.apply(PayManager.getInstance().getOrderNo()), PayManager.getInstance().getOrderInfo(),
				(code, sign, info) -> results.add(code + " " + sign));
		// next(host) yields the intent startPay issued from the host.
		final TelneliaPayActivity pay = start(next(host));
		waitFor(() -> pay.findViewById(R.id.confirm_btn).isEnabled() || results.size() > ended);
		return pay;
	}

	private static String text(TelneliaPayActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	/** Pays, gives the phone number and waits for the SMS code dialog. */
	private Dialog smsDialog(TelneliaPayActivity pay) throws Exception {
		pay.findViewById(R.id.confirm_btn).performClick();
		// Lets the phone dialog appear before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.number_txt)).setText(PHONE);
		phone.findViewById(R.id.confirm_btn).performClick();
		// The SMS dialog counts only once a dialog other than the phone dialog is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != phone && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits, in real time, until the SDK's thread has handled what is due by the clock, with the UI's
	 * messages before and after it: the clock moves on only once the requests in flight have been answered.
	 */
	private static void handled(TelneliaPayActivity pay) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(TelneliaPayActivity.getPayHandler(pay).getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the code, lets the SDK's retry come due after 2 s and returns what the SDK reports. */
	private String submit(TelneliaPayActivity pay, Dialog sms, String code) {
		final int ended = results.size();
		((EditText) sms.findViewById(R.id.number_txt)).setText(code);
		sms.findViewById(R.id.confirm_btn).performClick();
		handled(pay);
		idle(2000);
		handled(pay);
		// If nothing was reported, get(ended) throws and the test fails.
		return results.get(ended);
	}

	@Test
	public void exitCancelledCodeRefusedOrderAndNoNetworkEndTheirWay() throws Exception {
		open(url -> url).findViewById(R.id.cancel_btn).performClick();
		assertEquals("109 退出支付[1007]", results.get(0));

		// Cancelling at the SMS step reports 1004 only after the main looper runs.
		smsDialog(open(url -> url)).findViewById(R.id.cancel_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("101 订单异常[1004]", results.get(1));

		// With md5=00 the order is refused at once with 1001.
		open(url -> url.replaceAll("md5=\\w+", "md5=00"));
		assertEquals("101 订单异常[1001]", results.get(2));

		// Binding port 0 gets a free port; closing it leaves nothing listening there, so the
		// connection fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		TelneliaPayActivity pay = open(url -> url.replace(server.url(), "http://localhost:" + socket.getLocalPort() + "/"));
		waitFor(() -> "网络连接失败，请检查网络后重试".equals(text(pay, R.id.txt_info)));
		assertEquals("重试", text(pay, R.id.confirm_btn));
		pay.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请稍候…", text(pay, R.id.txt_info));
		waitFor(() -> "网络连接失败，请检查网络后重试".equals(text(pay, R.id.txt_info)));
		// Neither failed attempt reports, so there are still only the three earlier results and
		// the order stays open.
		assertEquals(3, results.size());
		assertEquals("open", PayRoutes.orders(server).get(0).getAsJsonObject().get("state").getAsString());
	}

	@Test
	public void wrongSmsCodeIsRetriedOnceThenFails() throws Exception {
		TelneliaPayActivity pay = open(url -> url);
		Dialog sms = smsDialog(pay);
		assertEquals("请输入短信验证码", text(pay, R.id.txt_info));
		// Appending "9" makes the code wrong; the hit count of 2 is the first submit plus one
		// retry.
		assertEquals("101 支付失败[1002]", submit(pay, sms, PayRoutes.sms(server, PHONE) + "9"));
		assertEquals("验证码错误", text(pay, R.id.txt_info));
		assertEquals(2, server.hits("android_vfubao/pay/submit"));
		assertEquals("0", account().get("balance").getAsString());
	}

	@Test
	public void paymentMadeByTheTestWhilePendingEndsPaidAndCreditsTheAccount() throws Exception {
		TelneliaPayActivity pay = open(url -> url);
		Dialog sms = smsDialog(pay);
		final JsonObject order = PayRoutes.orders(server).get(0).getAsJsonObject();
		((EditText) sms.findViewById(R.id.number_txt)).setText(PayRoutes.sms(server, PHONE));
		sms.findViewById(R.id.confirm_btn).performClick();
		handled(pay);
		assertEquals("pending", order.get("state").getAsString());
		// After 3 s the SDK has queried the order once, with no result yet.
		idle(3000);
		handled(pay);
		assertEquals(1, server.hits("android_vfubao/pay/query"));
		assertTrue(results.isEmpty());
		// Marking the order paid on the server makes the next query, 3 s later, report 100 and
		// credit 500 for the 10 yuan order.
		PayRoutes.pay(server, order.get("orderId").getAsString());
		idle(3000);
		handled(pay);
		assertEquals("[100 支付成功]", results.toString());
		JsonObject user = account();
		assertEquals("500", user.get("balance").getAsString());
		assertEquals("短信充值", user.getAsJsonArray("recharges").get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void urlUtilsSplitsThePayUrlLowerCased() {
		// Surrounding spaces and upper case test the trim and lower-casing; the port stays in the
		// path.
		String url = " HTTP://Host:8/Pay?MZ=10&Uid=Token501&flag&x=a=b?oid=7 ";
		assertEquals("http://host:8/pay", UrlUtils.extractPath(url));
		Map<String, String> params = UrlUtils.parseQueryParams(url);
		assertEquals("10", params.get("mz"));
		assertEquals("token501", params.get("uid"));
		assertEquals("", params.get("flag"));
		// The value stops at the second "=", so "oid" never becomes a key and the map holds 4
		// entries.
		assertEquals("a", params.get("x"));
		assertEquals(4, params.size());
		// A "?" with nothing after it yields a null path, and no query at all yields an empty map.
		assertNull(UrlUtils.extractPath("http://host/pay?"));
		assertTrue(UrlUtils.parseQueryParams("http://host/pay").isEmpty());
	}
}
