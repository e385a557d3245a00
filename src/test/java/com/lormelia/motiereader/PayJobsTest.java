/*
 * Exercises the app's recharge, pay-SDK, record, coupon, festival, share-reward and WeChat screens
 * under Robolectric against the test server. Most tests log in, start an activity from an intent,
 * click its views, then check the next intent it started, the latest toast, dialog or popup, and
 * the orders and account the server keeps. The started and payScreen helpers wait until an
 * activity has launched another screen, and payScreen also waits until the SDK screen can be paid.
 * Screens pass choices to each other through SPUtil values such as pay_mode, so a click on one
 * page changes what the next page started shows.
 */
package com.lormelia.motiereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.*;
import com.lormelia.motiereader.comment.Constants;
import com.lormelia.motiereader.weixin.simcpux.AppRegister;
import com.lormelia.motiereader.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telnelia.vsofopay.TelneliaPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PayRoutes;

/** Recharge, the pay SDK, records, coupons, festival coupons, share rewards and WeChat. */
public class PayJobsTest extends AppTest {

	/**
	 * The Robolectric application, used as the context of the intents built here and as the target
	 * of the shadows that read receivers, permissions and popup windows.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * The view must be a TextView or a subclass; an id absent from the layout gives null and a
	 * NullPointerException here.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the next screen the activity starts. */
	private Intent started(Activity a) throws Exception {
		// A one-slot array lets the lambda keep the intent it found, since a lambda can only read
		// effectively final locals.
		Intent[] next = new Intent[1];
		// The condition both polls next(a) and stores its result, so the intent that ended the
		// wait is the one returned.
		waitFor(() -> (next[0] = next(a)) != null);
		return next[0];
	}

	/** Opens the pay SDK's screen the activity started and waits for its pay button. */
	private TelneliaPayActivity payScreen(Activity host) throws Exception {
		Intent intent = started(host);
		// Fails at once if the activity launched anything other than the pay SDK's screen.
		assertEquals(TelneliaPayActivity.class.getName(), intent.getComponent().getClassName());
		TelneliaPayActivity pay = start(intent);
		// Callers click or read this screen only after confirm_btn reports enabled.
		waitFor(() -> pay.findViewById(R.id.confirm_btn).isEnabled());
		return pay;
	}


	@Test
	public void rechargeChoiceRemembersTheMethodAndOpensItsAmountPage() throws Exception {
		login();
		// The same intent is started twice, so the second page shows the pay_mode the clicks in
		// between stored.
		Intent fromAccount = new Intent(app, RechargePage.class).putExtra("payAction", true)
				.putIntegerArrayListExtra("payratio", new ArrayList<Integer>(Arrays.asList(0, 5, 10, 10, 15, 20)));
		RechargePage page = start(fromAccount);
		assertEquals("支付宝支付", text(page, R.id.commonuse_text));
		page.findViewById(R.id.pay_way).performClick();
		Intent money = next(page);
		assertEquals(MoneyPage.class.getName(), money.getComponent().getClassName());
		// The default slot opens MoneyPage with type 1.
		assertEquals(1, money.getIntExtra("type", 0));
		MoneyPage amounts = start(money);
		assertEquals("10元\n送10%", text(amounts, R.id.money_10));

		page.findViewById(R.id.caifutong).performClick();
		// Clicking the caifutong slot stores pay_mode 2, and the MoneyPage it opens gets the same
		// value as type, so the stored choice and the page's type match.
		assertEquals(2, SPUtil.getInt("pay_mode", 0));
		assertEquals(2, next(page).getIntExtra("type", 0));
		// The vpay slot opens VPayMoney instead of MoneyPage and passes payAction on.
		page.findViewById(R.id.vpay).performClick();
		Intent vpay = next(page);
		assertEquals(VPayMoney.class.getName(), vpay.getComponent().getClassName());
		assertTrue(vpay.getBooleanExtra("payAction", false));

		// The vpay click was the last choice, so the new page shows that method's label and its
		// rate of 50 coins per yuan.
		page = start(fromAccount);
		assertEquals("短信支付", text(page, R.id.commonuse_text));
		assertEquals("一元=50磨铁币", text(page, R.id.money_show));
	}

	@Test
	public void smsAmountTileCreatesAnOrderAndStartsTheSdkWithItsPayUrl() throws Exception {
		login();
		VPayMoney vpay = start(new Intent(app, VPayMoney.class).putExtra("payAction", true));
		assertEquals(View.VISIBLE, vpay.findViewById(R.id.ten_text).getVisibility());
		vpay.findViewById(R.id.twenty).performClick();
		TelneliaPayActivity pay = payScreen(vpay);
		// Index 0 is the only order this test created: mz is the tile's face value, uid is the
		// login token, and state stays open until the order is paid.
		JsonObject order = PayRoutes.orders(server).get(0).getAsJsonObject();
		assertEquals("20", order.get("mz").getAsString());
		assertEquals("token501", order.get("uid").getAsString());
		assertEquals("open", order.get("state").getAsString());
		assertEquals("Lormelia Reader", text(pay, R.id.business_name_txt));
		// 20 yuan at 50 coins per yuan gives 1000, the rate RechargePage shows for this method.
		assertEquals("1000磨铁币", text(pay, R.id.product_name_txt));
		assertEquals("20元", text(pay, R.id.will_pay_txt));
		assertEquals("去支付", text(pay, R.id.confirm_btn));
		assertEquals("话费支付", text(pay, R.id.title));
	}

	@Test
	public void paySdkAsksPhoneAndSmsCodeAndEndsWaitingForConfirmationUnpaid() throws Exception {
		login();
		VPayMoney vpay = start(new Intent(app, VPayMoney.class));
		vpay.findViewById(R.id.ten).performClick();
		TelneliaPayActivity pay = payScreen(vpay);
		pay.findViewById(R.id.confirm_btn).performClick();
		// Idling the main looper lets the click's dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog phone = ShadowDialog.getLatestDialog();
		assertEquals("请输入本机手机号码", ((TextView) phone.findViewById(R.id.txt_info)).getText().toString());
		((EditText) phone.findViewById(R.id.number_txt)).setText("12345");
		phone.findViewById(R.id.confirm_btn).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isShowing());
		((EditText) phone.findViewById(R.id.number_txt)).setText("13800000001");
		phone.findViewById(R.id.confirm_btn).performClick();
		// Waits for a dialog other than the phone one, which appears only after the server has
		// answered the valid number.
		waitFor(() -> ShadowDialog.getLatestDialog() != phone && ShadowDialog.getLatestDialog().isShowing());
		Dialog sms = ShadowDialog.getLatestDialog();
		assertEquals("请输入收到的短信验证码", ((TextView) sms.findViewById(R.id.txt_info)).getText().toString());
		((EditText) sms.findViewById(R.id.number_txt)).setText(PayRoutes.sms(server, "13800000001"));
		sms.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> {
			// Each poll advances app time by 500 ms, so delayed steps before finish() can run.
			idle(500);
			return pay.isFinishing();
		});
		assertEquals("支付待确认，请按短信提示确认", ShadowToast.getTextOfLatestToast());
		// Confirming the code leaves the order pending and the balance at 0: no coins are credited
		// before confirmation.
		assertEquals("pending", PayRoutes.orders(server).get(0).getAsJsonObject().get("state").getAsString());
		assertEquals("0", account().get("balance").getAsString());
	}

	@Test
	public void moneyPagePaysThroughTheBillingStandInAndShowsTheUnpaidEnd() throws Exception {
		login();
		RechargePage page = start(new Intent(app, RechargePage.class));
		page.findViewById(R.id.pay_way).performClick();
		MoneyPage money = start(next(page));
		// Clicking 50 and then 10 shows the tiles act as a single choice, with only the last one
		// selected.
		money.findViewById(R.id.money_50).performClick();
		money.findViewById(R.id.money_10).performClick();
		assertTrue(money.findViewById(R.id.money_10).isSelected());
		assertFalse(money.findViewById(R.id.money_50).isSelected());
		// This button creates the order for the selected tile and launches the SDK.
		money.findViewById(R.id.send_weixin_btn).performClick();
		TelneliaPayActivity pay = payScreen(money);
		assertEquals("1000磨铁币", text(pay, R.id.product_name_txt));
		pay.onBackPressed();
		// The status text stays empty until the SDK's result reaches MoneyPage.
		waitFor(() -> text(money, R.id.tv_status).length() > 0);
		assertEquals("退出支付[1003]", text(money, R.id.tv_status));
		JsonObject order = PayRoutes.orders(server).get(0).getAsJsonObject();
		// type 1 matches the type the default slot passed to MoneyPage.
		assertEquals("1", order.get("type").getAsString());
		assertEquals("cancelled", order.get("state").getAsString());
		assertEquals("0", account().get("balance").getAsString());
	}

	@Test
	public void rechargeAndSpendingRecordsPageRefreshAndShowTheEmptyView() throws Exception {
		login();
		Personal_Recharge recharges = start(new Intent(app, Personal_Recharge.class));
		// A new account has no records, so the empty view shows.
		waitFor(() -> recharges.findViewById(R.id.no_consume).getVisibility() == View.VISIBLE);
		VPayMoney vpay = start(new Intent(app, VPayMoney.class));
		vpay.findViewById(R.id.ten).performClick();
		// Waiting for the SDK intent makes sure the order exists; the server then marks it paid
		// directly, without the SDK screen.
		started(vpay);
		PayRoutes.pay(server, PayRoutes.orders(server).get(0).getAsJsonObject().get("orderId").getAsString());
		View ptr = recharges.findViewById(R.id.listview_personal);
		ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// true pulls down to reload from the first page.
		pull((PullToRefreshListView) ptr, true);
		waitFor(rows(list, 1));
		// The 10-yuan SMS tile gives 10 × 50 = 500 coins.
		assertEquals("+500磨铁币", row(list, 0, R.id.text4));
		assertEquals("短信充值", row(list, 0, R.id.text1));
		assertEquals(View.GONE, recharges.findViewById(R.id.no_consume).getVisibility());

		// Built through a controller so the test can pause and resume this screen later.
		ActivityController<Personal_Consume> screen = Robolectric.buildActivity(Personal_Consume.class).setup();
		ptr = screen.get().findViewById(R.id.listview_personals);
		ListView spending = ((PullToRefreshListView) ptr).getRefreshableView();
		// A page holds 20 rows, so the first load shows 20 and one pull up adds the 2 rows left,
		// 22 in all.
		waitFor(rows(spending, 20));
		assertEquals("《旧时光的书》", row(spending, 0, R.id.text1));
		assertEquals("第六章", row(spending, 0, R.id.text2));
		assertEquals("-10", row(spending, 0, R.id.text4));
		assertEquals("阅读券", row(spending, 0, R.id.text5));
		pull((PullToRefreshListView) ptr, false);
		waitFor(rows(spending, 22));
		assertEquals("打赏", row(spending, 21, R.id.text2));
		// A resume shows page 1 again; paging then goes on from there.
		screen.pause().resume();
		waitFor(rows(spending, 20));
		pull((PullToRefreshListView) ptr, false);
		waitFor(rows(spending, 22));
		pull((PullToRefreshListView) ptr, false);
		// A pull past the last row asks again and reports that everything is loaded.
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spendingPulledUpBeforeTheResumeReloadAnswersShowsPageOneOnce() throws Exception {
		login();
		ActivityController<Personal_Consume> screen = Robolectric.buildActivity(Personal_Consume.class).setup();
		PullToRefreshListView ptr = (PullToRefreshListView) screen.get().findViewById(R.id.listview_personals);
		ListView spending = ptr.getRefreshableView();
		waitFor(rows(spending, 20));
		pull(ptr, false);
		waitFor(rows(spending, 22));
		// The server answers nothing while the test holds it: the resume's reload of page 1 is still on its way
		// when the pull up asks for page 1 too.
		synchronized (server) {
			screen.pause().resume();
			pull(ptr, false);
		}
		// Four hits: the first page 1, page 2, the resume's page 1 and the pull up's page 1; the
		// wait also needs no request still pending.
		waitFor(() -> server.hits("v2/accounts/pay/detail") == 4 && !requestInFlight());
		shadowOf(Looper.getMainLooper()).idle();
		// 20 rows, not 40: the two answers for page 1 do not add up in the list.
		assertEquals(20, spending.getAdapter().getCount() - spending.getHeaderViewsCount());
	}

	private static Callable<Boolean> rows(ListView list, int count) {
		// Header views are not data rows, so they are taken off the adapter's count.
		return () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == count;
	}

	/** The text a view of the list's row shows. */
	private static String row(ListView list, int position, int id) {
		// The row is built afresh without a recycled view, so its text comes from the adapter's
		// data; the position is moved past the headers.
		return ((TextView) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void couponsListRedeemedCodesAndShowTheRules() throws Exception {
		login();
		// The permission is granted before the coupon screens start.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ActivityController<PersonalYdzActivity> screen = Robolectric.buildActivity(PersonalYdzActivity.class).setup();
		PersonalYdzActivity coupons = screen.get();
		waitFor(() -> coupons.findViewById(R.id.rl_no_coupon).getVisibility() == View.VISIBLE);
		coupons.findViewById(R.id.tv_convert).performClick();
		ConvertYdzActivity convert = start(next(coupons));
		EditText code = (EditText) convert.findViewById(R.id.et_redemption_code);
		code.setText("NOSUCHCODE");
		// The confirm button follows the code field: enabled while it has text, disabled once the
		// invalid code is cleared.
		assertTrue(convert.findViewById(R.id.tv_confirm_exchange).isEnabled());
		convert.findViewById(R.id.tv_confirm_exchange).performClick();
		waitFor(() -> code.length() == 0);
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
		assertFalse(convert.findViewById(R.id.tv_confirm_exchange).isEnabled());
		code.setText("SPRING2026");
		convert.findViewById(R.id.tv_confirm_exchange).performClick();
		// A valid code credits 300 coupons, which the server's account then shows.
		waitFor(() -> "兑换成功，获得300阅读券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300", account().get("coupon").getAsString());

		// The list is loaded again only when the screen resumes.
		screen.pause().resume();
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.lv_ydz)).getRefreshableView();
		waitFor(rows(list, 1));
		assertEquals("300", row(list, 0, R.id.tv_balance));
		assertEquals("29天", row(list, 0, R.id.tv_expireTime));
		assertEquals(View.GONE, coupons.findViewById(R.id.rl_no_coupon).getVisibility());

		coupons.findViewById(R.id.rl_coupon_info).performClick();
		CouponInfoActivity info = start(next(coupons));
		ListView rules = (ListView) info.findViewById(R.id.lv_coupon_des);
		// The rules page lists five entries.
		assertEquals(5, rules.getAdapter().getCount());
	}

	@Test
	public void festivalCouponsAreClaimedAndLoggedOutUsersSentToLogin() throws Exception {
		login();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		SPUtil.putString("sequence", "6e7440a7-0972-4726-88ac-e96a05633824");
		// ticketTotal 200 is the amount the claim later credits to the account.
		FestivalCouponActivity festival = start(new Intent(app, FestivalCouponActivity.class).putExtra("ticketTotal", 200));
		festival.findViewById(R.id.tv_receive).performClick();
		waitFor(() -> "领取成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Extra app time lets the screen finish after the success toast.
		idle(500);
		assertTrue(festival.isFinishing());
		// Claiming clears isOpenFestival, and the server adds book 1003 to the shelf as well as
		// the coupons.
		assertFalse(SPUtil.getBoolean("isOpenFestival", true));
		assertEquals("200", account().get("coupon").getAsString());
		assertTrue(account().getAsJsonArray("shelf").toString().contains("1003"));

		// The name extra becomes the button's text.
		RegisterFestivalCouponActivity register = start(new Intent(app, RegisterFestivalCouponActivity.class).putExtra("name", "登录"));
		assertEquals("登录", text(register, R.id.tv_register));
		register.findViewById(R.id.tv_register).performClick();
		assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
		idle(500);
		assertTrue(register.isFinishing());
	}

	@Test
	public void shareRewardsListAndClaimWithTheRedPackPopup() throws Exception {
		login();
		MyShareRead share = Robolectric.buildActivity(MyShareRead.class, new Intent(app, MyShareRead.class)).setup()
				.windowFocusChanged(true).get();
		((ViewPager) share.findViewById(R.id.vp_guide)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		share.findViewById(R.id.tv_start).performClick();
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share_read_content).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.vp_guide).getVisibility());
		// The body appears only after the server's answer.
		waitFor(() -> share.findViewById(R.id.ll_body).getVisibility() == View.VISIBLE);
		assertEquals("读者甲", text(share, R.id.tv_name));
		assertEquals("累计获得25阅读券", text(share, R.id.tv_coupons));
		share.findViewById(R.id.iv_book02).performClick();
		assertEquals("1004", next(share).getStringExtra("bookId"));
		ListView gifts = (ListView) share.findViewById(R.id.lv_share_read);
		// The first 10 rewards are shown; tv_more shows the other 2 and then hides, since none are
		// left.
		assertEquals(10, gifts.getAdapter().getCount());
		share.findViewById(R.id.tv_more).performClick();
		assertEquals(12, gifts.getAdapter().getCount());
		assertEquals(View.GONE, share.findViewById(R.id.tv_more).getVisibility());
		assertEquals("已领取", row(gifts, 0, R.id.tv_status));
		assertEquals("可领取", row(gifts, 3, R.id.tv_status));

		// A view built for row 3, the first one that can be claimed, is passed with position and
		// id 3.
		gifts.performItemClick(gifts.getAdapter().getView(3, null, gifts), 3, 3);
		waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		// 25 + 5 = 30: the total grows by the 5 coupons the popup shows and the account now holds.
		assertEquals("累计获得30阅读券", text(share, R.id.tv_coupons));
		assertEquals("已领取", row(gifts, 3, R.id.tv_status));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("获得5阅读券", ((TextView) popup.findViewById(R.id.tv_quan)).getText().toString());
		assertEquals("5", account().get("coupon").getAsString());
	}

	@Test
	public void weChatRegistrationIsDeclaredAndRuns() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(refresh);
		// Exactly one receiver, AppRegister, is declared for the refresh action.
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof AppRegister);
		// The test only checks that the receiver runs without throwing.
		app.sendBroadcast(refresh);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weChatSuccessStoresTheCodeOnlyForSignIn() throws Exception {
		// A one-slot array lets each start below hand a different response to the same IWXAPI.
		BaseResp[] answer = new BaseResp[1];
		// Constants.api is static; this IWXAPI accepts every call and passes answer[0] straight to
		// the activity's handler.
		Constants.api = new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				handler.onResp(answer[0]);
				return true;
			}
		};
		// The statics are reset so values left by other tests cannot pass the checks.
		Constants.WX_CODE = null;
		Constants.isWeiXinLogin = false;
		// A plain BaseResp, not a SendAuth.Resp, leaves both statics untouched, yet the activity
		// still finishes.
		answer[0] = new BaseResp() {
		};
		assertTrue(start(new Intent(app, WXEntryActivity.class)).isFinishing());
		assertNull(Constants.WX_CODE);
		assertFalse(Constants.isWeiXinLogin);
		SendAuth.Resp auth = new SendAuth.Resp();
		// Only an auth response with a code stores that code and sets isWeiXinLogin.
		auth.code = "wx-code";
		answer[0] = auth;
		assertTrue(start(new Intent(app, WXEntryActivity.class)).isFinishing());
		assertEquals("wx-code", Constants.WX_CODE);
		assertTrue(Constants.isWeiXinLogin);
		// The static is reset so later tests do not reach this IWXAPI.
		Constants.api = null;
	}

	@Test
	public void eachRechargeSlotSelectsTheMethodItShows() throws Exception {
		// The four slots whose icon changes with the stored mode; pay_way is checked in the first
		// test.
		int[] slots = { R.id.caifutong, R.id.yinhang, R.id.weixin, R.id.vpay };
		// The list index is the mode: entry 0 fills the unused mode 0, so
		// indexOf(R.drawable.caifutong_image) gives 2, and that icon must store pay_mode 2.
		List<Integer> icons = Arrays.asList(0, R.drawable.zhifubao, R.drawable.caifutong_image, R.drawable.yinhang,
				R.drawable.weixin_image, R.drawable.vpay_image);
		// 5 modes × 4 slots = 20 fresh pages, each laid out from the mode stored just before it
		// starts.
		for (int mode = 1; mode <= 5; mode++) {
			for (int slot : slots) {
				SPUtil.putInt("pay_mode", mode);
				RechargePage page = start(new Intent(app, RechargePage.class));
				View view = page.findViewById(slot);
				// getCreatedFromResId gives the drawable the slot shows; its index is the mode a
				// click must store.
				int shown = icons.indexOf(shadowOf(view.getBackground()).getCreatedFromResId());
				view.performClick();
				assertEquals("mode " + mode + " slot " + slot, shown, SPUtil.getInt("pay_mode", 0));
				// Every slot click also launches a screen.
				assertNotNull(next(page));
			}
		}
	}
}
