/*
 * Robolectric tests that drive the account screens against the stub server and check three things
 * afterward: the views, the SPUtil preferences and the server's own data. Most tests reach the
 * personal tab through personal() or loggedIn(). They click a row or button, use opened() to check
 * which screen that started, start that screen from the intent it was given, and come back with
 * back() or result(). Answers from the server arrive off the UI thread, so every check that
 * depends on one goes through waitFor instead of being asserted at once. AccountRoutes.code reads
 * the SMS code the server issued, so registering and resetting can type the real code.
 */
package com.lormelia.motiereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.*;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.comment.Constants;
import com.lormelia.motiereader.db.DAO;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.view.TitleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;

/** Login, register, password reset, the personal centre and its account, name, avatar, settings, messages and feedback. */
public class AccountTest extends AppTest {

	/**
	 * Context for every intent built here, and for the path of the read_chapter database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by personal(); back() uses it, so back() must not be called before personal() has
	 * run.
	 */
	private ActivityController<HomeActivity> home;

	/** The home screen on its personal tab, as a later start reaches it. */
	private PersonalActivity personal() {
		// These preferences are written before buildActivity, so HomeActivity reads them during
		// its setup.
		SPUtil.putBoolean("first_app", true);
		SPUtil.putInt("select_setting", 1);
		SPUtil.putInt("current_channel", 1);
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		idle(500);
		// Clicking the second radio button switches to the personal tab; the tab's activity is
		// then the current one of the home screen's LocalActivityManager.
		home.get().findViewById(R.id.radio2).performClick();
		idle(500);
		return (PersonalActivity) home.get().getLocalActivityManager().getCurrentActivity();
	}

	/** The personal tab of the seeded user, loaded. */
	private PersonalActivity loggedIn() throws Exception {
		login();
		PersonalActivity p = personal();
		// The personal centre shows its six rows only for a loaded account, while a logged-out tab
		// shows none, so six rows means the account has arrived.
		waitFor(() -> rows(p).size() == 6);
		return p;
	}

	/** Back on the home screen from a screen it started. */
	private void back() {
		// Pausing and resuming the home controller stands in for coming back from a started
		// screen. Tests rely on the tab refreshing at that point.
		home.pause().resume();
	}

	/**
	 * Reads a TextView of a whole screen; the overload taking a View reads one inside a list row.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen the activity started, checked by class. */
	private Intent opened(Activity a, Class<?> type) {
		// next gives the intent the activity started last. Its component class must match, and the
		// intent is returned so the caller can start it or read its extras.
		Intent intent = next(a);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands the finished screen's result to the one that started it with the intent. */
	private static void result(Activity caller, Intent request, Activity finished) {
		// Without this, the caller's onActivityResult would never run, because each screen here is
		// started on its own and not through its caller.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The names and numbers of the personal centre's rows. */
	private static List<String> rows(PersonalActivity p) {
		ViewGroup rows = (ViewGroup) p.findViewById(R.id.else_layout);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Name and number are joined and trimmed, so a row without a number gives just its
			// name, as in "消费记录" beside "阅读券 0".
			list.add((text(rows.getChildAt(i), R.id.type_name) + " " + text(rows.getChildAt(i), R.id.type_num)).trim());
		}
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Steps 1 and 2 of registering or resetting: the phone, then the code the server sent to it. */
	private void phoneAndCode(Activity a, String phone) throws Exception {
		// Register and reset share these view ids, so one helper serves both screens.
		type(a, R.id.resigter_number, phone);
		a.findViewById(R.id.get_yz_tv).performClick();
		waitFor(() -> a.findViewById(R.id.lin_second).isShown());
		// The second step only shows once the server has answered the code request; the code typed
		// is the one the stub server issued for this phone.
		type(a, R.id.yz_number, AccountRoutes.code(server, phone));
		a.findViewById(R.id.submit_yz_tv).performClick();
		waitFor(() -> a.findViewById(R.id.lin_third).isShown());
	}

	/**
	 * A linear search over the server's users by phone; null means the phone has no account, which
	 * is how a refused registration is proved.
	 */
	private JsonObject user(String phone) {
		for (int i = 0; i < server.data.getAsJsonArray("users").size(); i++) {
			JsonObject user = server.data.getAsJsonArray("users").get(i).getAsJsonObject();
			if (user.get("phone").getAsString().equals(phone)) {
				return user;
			}
		}
		// Reached when no user in the array has this phone.
		return null;
	}

	@Test
	public void loginFromThePersonalTabStoresTheSessionAndTheTabShowsTheAccount() throws Exception {
		// A chapter is stored before anyone is logged in; after the login it is found in
		// read_chapter under user id 501, so the login carries the earlier reading over to the
		// account.
		new DAO(app).insertData("1001001");
		PersonalActivity p = personal();
		// Logged out, the name view shows the login label and the centre has no rows.
		assertEquals("登录", text(p, R.id.name));
		assertTrue(rows(p).isEmpty());
		// Both the icon and the name open the login screen when logged out; only the intent from
		// the name click is started.
		p.findViewById(R.id.icon).performClick();
		opened(p, LoginActivity.class);
		p.findViewById(R.id.name).performClick();
		LoginActivity login = start(opened(p, LoginActivity.class));
		logIn(login, "13800000001", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", toast());
		assertEquals("token501", SPUtil.getString("token", ""));
		assertEquals("501", SPUtil.getString("user_id", ""));
		assertEquals("读者甲", SPUtil.getString("user_name", ""));
		assertEquals("10/300", SPUtil.getString("user_score", ""));
		assertEquals("1", SPUtil.getString("user_level", ""));
		assertEquals(server.url() + "cover/user.png", SPUtil.getString("user_icon", ""));
		assertTrue(SPUtil.getBoolean("switch_account", false) && SPUtil.getBoolean("refresh_book", false));
		// Result code 0 here, because no caller waits for this login; the buyCode test gets 102
		// instead.
		assertEquals(0, shadowOf(login).getResultCode());
		// The bookshelf is fetched once after the login.
		waitFor(() -> server.hits("v2/bookshelf") == 1);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("read_chapter.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor read = db.rawQuery("SELECT chapterId FROM read_chapter WHERE userId = ?", new String[] { "501" });
		assertTrue(read.moveToFirst() && "1001001".equals(read.getString(0)));
		read.close();
		db.close();

		back();
		waitFor(() -> rows(p).size() == 6);
		assertEquals("读者甲", text(p, R.id.name));
		assertEquals("V1", text(p, R.id.levon));
		assertEquals("成长值:10/300", text(p, R.id.exp));
		assertEquals("磨铁币 : 0", text(p, R.id.money));
		assertEquals("阅读券 : 0", text(p, R.id.yueduquan));
	}

	@Test
	public void loginRefusalsAndTheOtherWaysIn() throws Exception {
		// The buyCode extra and the calling activity are set up front; they only matter at the end
		// of the test, when the right password is finally typed.
		LoginActivity login = start(new Intent(app, LoginActivity.class).putExtra("buyCode", 7));
		shadowOf(login).setCallingActivity(new ComponentName(app, ReaderDetailActivity_old.class));
		// A wrong password leaves the screen open and stores nothing.
		logIn(login, "13800000001", "654321");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", SPUtil.getString("token", ""));
		assertFalse(SPUtil.getBoolean("switch_account", false));

		// The third-party sign-ins reach nobody: each says so and nobody is logged in.
		login.findViewById(R.id.login_weixin).performClick();
		assertEquals("未安装微信", toast());
		login.findViewById(R.id.xllogin).performClick();
		assertEquals("微博登录失败", toast());
		login.findViewById(R.id.baidulogin).performClick();
		assertEquals("百度登录失败", toast());
		assertFalse(Constants.isWeiXinLogin || login.isFinishing());
		assertEquals("", SPUtil.getString("user_id", ""));

		// Both links start their screens without closing the login screen.
		login.findViewById(R.id.findpsw).performClick();
		opened(login, FindPswActivity.class);
		login.findViewById(R.id.register).performClick();
		opened(login, ResigterActivity.class);

		// A caller that waits for the login (the old reader's buy) gets 102 with its buyCode back.
		logIn(login, "13800000001", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(102, shadowOf(login).getResultCode());
		// The caller's buyCode comes back unchanged in the result intent.
		assertEquals(7, shadowOf(login).getResultIntent().getIntExtra("buyCode", 0));
	}

	@Test
	public void registeringWithTheSmsCodeLogsInAndClaimsTheFestivalTheDeviceBound() throws Exception {
		// The state a festival link leaves before any login: its book on the shelf and its gift to bind there. With a
		// shelf to add to, the gift joins it whichever of the shelf's first answers comes first.
		BookFileUtils.addFirstBook(server.gson.fromJson(server.bookBean(server.book("1001")), BookBean.class));
		// The sequence preferences are written before personal(), so the home screen binds the
		// festival at start; exactly one binding request is waited for.
		SPUtil.putString("sequence", "READ2026");
		SPUtil.putBoolean("isSequence", true);
		PersonalActivity p = personal();
		waitFor(() -> server.hits("v2/binding_festival") == 1);
		p.findViewById(R.id.name).performClick();
		LoginActivity login = start(opened(p, LoginActivity.class));
		login.findViewById(R.id.register).performClick();
		Intent request = opened(login, ResigterActivity.class);
		ResigterActivity reg = start(request);
		// The agreement link opens the server's agreement page with its title.
		reg.findViewById(R.id.yhxy_tv).performClick();
		Intent agreement = opened(reg, WebViewActivity2.class);
		assertEquals(server.url() + "xy", agreement.getStringExtra("url"));
		assertEquals("用户协议", agreement.getStringExtra("title"));

		phoneAndCode(reg, "13900000002");
		type(reg, R.id.username, "新读者");
		type(reg, R.id.password1, "654321");
		type(reg, R.id.password2, "654321");
		// Registering needs the step-three fields: a name and the password typed twice, both the
		// same.
		reg.findViewById(R.id.resigter_tv).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals("token502", SPUtil.getString("token", ""));
		assertEquals("新读者", SPUtil.getString("user_name", ""));
		JsonObject user = user("13900000002");
		// The stub server stores the password as it was sent.
		assertEquals("654321", user.get("password").getAsString());
		// The festival the answer names is claimed: its book joins the account's shelf, and no other festival's gifts.
		// The server changes the account under its lock, so it is read there once the claim is whole.
		waitFor(() -> {
			synchronized (server) {
				return user.has("festivals");
			}
		});
		// The sequence preference is left in place after the claim.
		assertEquals("READ2026", SPUtil.getString("sequence", ""));
		assertEquals("1", user.getAsJsonObject("festivals").get("READ2026").getAsString());
		assertEquals(1, user.getAsJsonObject("festivals").size());
		assertTrue(user.getAsJsonArray("shelf").toString().contains("1005"));
		// The claim added no coupon to the account.
		assertEquals("0", user.get("coupon").getAsString());

		// Handing the register result back also closes the login screen.
		result(login, request, reg);
		assertTrue(login.isFinishing());
		back();
		waitFor(() -> "新读者".equals(text(p, R.id.name)));
		// A newly registered account shows the non-member level label.
		assertEquals("非会员", text(p, R.id.levon));
	}

	@Test
	public void registrationRefusesWhatTheRulesDo() throws Exception {
		ResigterActivity reg = start(new Intent(app, ResigterActivity.class));
		type(reg, R.id.resigter_number, "13800000001");
		((android.widget.CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(false);
		reg.findViewById(R.id.get_yz_tv).performClick();
		assertEquals("请您仔细阅读用户协议", toast());
		((android.widget.CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		reg.findViewById(R.id.get_yz_tv).performClick();
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertEquals(1, server.hits("accounts/send_code"));

		type(reg, R.id.resigter_number, "13900000003");
		reg.findViewById(R.id.get_yz_tv).performClick();
		waitFor(() -> reg.findViewById(R.id.lin_second).isShown());
		String code = AccountRoutes.code(server, "13900000003");
		// The typed code is sure to be wrong: "0000", or "1111" when the real code is "0000".
		type(reg, R.id.yz_number, code.equals("0000") ? "1111" : "0000");
		reg.findViewById(R.id.submit_yz_tv).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// After a wrong code the screen stays on step two.
		assertTrue(reg.findViewById(R.id.lin_second).isShown());
		type(reg, R.id.yz_number, code);
		reg.findViewById(R.id.submit_yz_tv).performClick();
		waitFor(() -> reg.findViewById(R.id.lin_third).isShown());
		type(reg, R.id.username, "读者丙");
		type(reg, R.id.password1, "654321");
		type(reg, R.id.password2, "654322");
		reg.findViewById(R.id.resigter_tv).performClick();
		// Mismatched passwords are refused with a toast read at once, without waiting.
		assertEquals("两次密码不一致", toast());
		type(reg, R.id.password1, "6543");
		type(reg, R.id.password2, "6543");
		reg.findViewById(R.id.resigter_tv).performClick();
		waitFor(() -> "密码至少6位".equals(toast()));
		// No refusal above created an account, and the screen stays open.
		assertNull(user("13900000003"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void passwordResetLetsOnlyTheNewPasswordIn() throws Exception {
		FindPswActivity find = start(new Intent(app, FindPswActivity.class));
		type(find, R.id.resigter_number, "13900000009");
		find.findViewById(R.id.get_yz_tv).performClick();
		// A phone without an account cannot ask for a reset code.
		waitFor(() -> "该手机号未注册".equals(toast()));
		phoneAndCode(find, "13800000001");
		type(find, R.id.password1, "abcdef");
		type(find, R.id.password2, "abcdef");
		find.findViewById(R.id.resigter_tv).performClick();
		waitFor(() -> find.isFinishing());
		assertEquals("密码重置成功", toast());
		// The code is used up once the reset succeeds, so the stub server no longer holds one for
		// this phone.
		assertNull(AccountRoutes.code(server, "13800000001"));

		// Finishing the reset opens the login screen.
		LoginActivity login = start(opened(find, LoginActivity.class));
		logIn(login, "13800000001", "123456");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		logIn(login, "13800000001", "abcdef");
		waitFor(() -> login.isFinishing());
		// The same account is logged in, now with the new password.
		assertEquals("token501", SPUtil.getString("token", ""));
	}

	@Test
	public void personalCentreRowsOpenTheirScreens() throws Exception {
		PersonalActivity p = loggedIn();
		assertEquals("[阅读券 0, 推荐票 3, 消费记录, 充值记录, 消息, 意见反馈]", rows(p).toString());
		ViewGroup rows = (ViewGroup) p.findViewById(R.id.else_layout);
		Class<?>[] screens = { Personal_Consume.class, Personal_Recharge.class, MessageActivity.class, FeedBackActivity.class };
		// Rows two to five map in order onto the screens array, so row i + 2 must open screens[i].
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i + 2).performClick();
			opened(p, screens[i]);
		}
		rows.getChildAt(0).performClick();
		// The reading coupon row starts no screen.
		assertNull(next(p));
		p.findViewById(R.id.chongzhi).performClick();
		opened(p, RechargePage.class);
		p.findViewById(R.id.setting).performClick();
		opened(p, SettingActivity.class);
	}

	@Test
	public void accountShowsTheFiguresOpensItsPagesAndSwitchingAccountClosesIt() throws Exception {
		// The balance is set before the login, so the account data read afterward carries it.
		account().addProperty("balance", "250");
		PersonalActivity p = loggedIn();
		p.findViewById(R.id.bg_layout).performClick();
		// Built with a controller, so the account screen can be paused and resumed around the
		// account switch below.
		ActivityController<Account> controller = Robolectric.buildActivity(Account.class, opened(p, Account.class)).setup();
		Account a = controller.get();
		assertEquals("250磨铁币", text(a, R.id.money));
		assertEquals("0阅读券", text(a, R.id.notes_num));
		assertEquals("1", text(a, R.id.vip_num));
		assertEquals("10/300", text(a, R.id.grow_num));
		assertEquals("3张", text(a, R.id.recommend_num));
		assertEquals("0张", text(a, R.id.gold_num));
		a.findViewById(R.id.recharge_btn).performClick();
		// The recharge page opened from the account has payAction set.
		assertTrue(opened(a, RechargePage.class).getBooleanExtra("payAction", false));
		a.findViewById(R.id.rela_notes).performClick();
		opened(a, PersonalYdzActivity.class);
		a.findViewById(R.id.rela_recharge).performClick();
		opened(a, Personal_Recharge.class);
		a.findViewById(R.id.rela_consume).performClick();
		opened(a, Personal_Consume.class);
		a.findViewById(R.id.rela_gold).performClick();
		Intent help = opened(a, WebViewActivity2.class);
		assertEquals(server.url() + "qa#gold", help.getStringExtra("url"));
		assertEquals("黄金联赛票", help.getStringExtra("title"));

		// Switching account means logging in again from the account screen; once that login
		// finishes, resuming the account screen closes it.
		a.findViewById(R.id.rela_change).performClick();
		LoginActivity login = start(opened(a, LoginActivity.class));
		controller.pause();
		logIn(login, "13800000001", "123456");
		waitFor(() -> login.isFinishing());
		controller.resume();
		assertTrue(a.isFinishing());
		// The default of true in this read proves the flag was actually written as false, not just
		// left unset.
		assertFalse(SPUtil.getBoolean("switch_account", true));
		// A caller that gives no level (no "vip") still opens the account.
		assertEquals("null", text(start(new Intent(app, Account.class)), R.id.vip_num));
	}

	@Test
	public void balanceShowsTheCoinsTheAccountHolds() throws Exception {
		// 29 coins come as "0.29", which times 100 is just under 29.
		account().addProperty("balance", "29");
		PersonalActivity p = loggedIn();
		assertEquals("磨铁币 : 29", text(p, R.id.money));
		p.findViewById(R.id.bg_layout).performClick();
		// The coin count also travels to the account screen as the money extra.
		assertEquals(29, opened(p, Account.class).getIntExtra("money", 0));
	}

	@Test
	public void nickNameSendsTheNewNameAndTheCentreShowsIt() throws Exception {
		PersonalActivity p = loggedIn();
		p.findViewById(R.id.name).performClick();
		Intent request = opened(p, NickName.class);
		NickName nick = start(request);
		// An empty name is refused and the screen stays open.
		nick.findViewById(R.id.submit).performClick();
		waitFor(() -> "昵称不能为空".equals(toast()));
		assertFalse(nick.isFinishing());
		// The spaces around the name are trimmed before it is sent.
		type(nick, R.id.nickname, " 书虫 ");
		nick.findViewById(R.id.submit).performClick();
		waitFor(() -> nick.isFinishing());
		assertEquals("书虫", account().get("name").getAsString());
		// Passing the result back puts the new name on the tab without a reload.
		result(p, request, nick);
		assertEquals("书虫", text(p, R.id.name));
	}

	@Test
	public void avatarPictureIsCroppedAndShown() throws Exception {
		PersonalActivity p = loggedIn();
		p.findViewById(R.id.icon).performClick();
		// Logged in, the icon opens the picture choice panel instead of the login screen; choosing
		// the album hides the panel and starts a pick intent.
		assertTrue(p.findViewById(R.id.touxiang_choice_layout).isShown());
		p.findViewById(R.id.xiangce_text).performClick();
		assertFalse(p.findViewById(R.id.touxiang_choice_layout).isShown());
		Intent pick = next(p);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/picture.png");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		// A 120 by 80 picture is written to external storage for the pick result to point at.
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent request = opened(p, CropperActivity.class);
		// The cropper receives the picked file's path.
		assertEquals(picture.getPath(), request.getStringExtra("path"));
		CropperActivity cropper = start(request);
		cropper.findViewById(R.id.btn_sure).performClick();
		assertTrue(cropper.isFinishing());
		String cropped = shadowOf(cropper).getResultIntent().getStringExtra("path");
		// The 120 by 80 picture comes out 80 wide, and the tab shows it as 80 by 80, the picture's
		// shorter side.
		assertEquals(80, BitmapFactory.decodeFile(cropped).getWidth());
		result(p, request, cropper);
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.icon)).getDrawable()).getBitmap();
		assertEquals(80, shown.getWidth());
		assertEquals(80, shown.getHeight());

	}

	@Test
	public void settingsSwitchNoticesOpenPagesAndLogOut() throws Exception {
		PersonalActivity p = loggedIn();
		p.findViewById(R.id.setting).performClick();
		SettingActivity setting = start(opened(p, SettingActivity.class));
		View notify = setting.findViewById(R.id.tong_click);
		// The notice switch starts in its on drawable.
		assertEquals(R.drawable.mt_setting_kai, shadowOf(notify.getBackground()).getCreatedFromResId());
		// Turning the switch off writes notify false on the server and swaps the drawable.
		notify.performClick();
		waitFor(() -> account().has("notify"));
		assertFalse(account().get("notify").getAsBoolean());
		assertEquals(R.drawable.mt_setting_guan, shadowOf(notify.getBackground()).getCreatedFromResId());
		notify.performClick();
		// The server's change comes before the app has its answer: the toast is waited for too.
		waitFor(() -> account().get("notify").getAsBoolean() && "设置成功".equals(toast()));
		setting.findViewById(R.id.about_lin).performClick();
		Intent about = opened(setting, WebViewActivity_Mess.class);
		// The about and common questions rows open the message web screen.
		assertEquals(server.url() + "gy102", about.getStringExtra("url"));
		setting.findViewById(R.id.answer_lin).performClick();
		assertEquals("常见问题", opened(setting, WebViewActivity_Mess.class).getStringExtra("title"));

		// The flag is set first, so the logout can be seen clearing it.
		Constants.isWeiXinLogin = true;
		setting.findViewById(R.id.zhuxiao).performClick();
		assertTrue(setting.isFinishing());
		// Logging out writes user id "0" and an empty token, clears the login setting and sends
		// the "view" broadcast first.
		assertEquals("0", SPUtil.getString("user_id", ""));
		assertEquals("", SPUtil.getString("token", "-"));
		assertFalse(Constants.isWeiXinLogin || SPUtil.getBoolean("login_lormelia_setting", true));
		assertEquals("view", shadowOf(app).getBroadcastIntents().get(0).getAction());
		back();
		// After the logout, the tab is back to its logged-out state.
		assertEquals("登录", text(p, R.id.name));
		assertTrue(rows(p).isEmpty());
		assertEquals("", text(p, R.id.money));
		p.findViewById(R.id.name).performClick();
		opened(p, LoginActivity.class);
	}

	@Test
	public void messagesListTheNoticesAndATappedOneOpensAndIsRead() throws Exception {
		login();
		// A notice push was opened before (home sets the flag); the list itself then shows.
		SPUtil.putBoolean("message_list", true);
		MessageActivity m = start(new Intent(app, MessageActivity.class));
		final ListView list = (ListView) m.findViewById(R.id.message_list);
		// The list shows both notices without opening any screen by itself.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertNull(next(m));
		// Idling lets the list lay out its rows before they are read.
		idle(100);
		View first = list.getChildAt(0);
		assertEquals("读书节活动开启", text(first, R.id.message_title));
		assertEquals("2026-12-08 10:00", text(first, R.id.message_time));
		assertTrue(first.findViewById(R.id.message_new).isShown());
		list.performItemClick(first, 0, 0);
		Intent page = opened(m, WebViewActivity_Mess.class);
		assertEquals(server.url() + "notice/302", page.getStringExtra("url"));
		assertEquals("读书节活动开启", page.getStringExtra("title"));
		// Tapping a notice records it as read under a key holding its id; the "message_null" key
		// stays unset.
		assertTrue(SPUtil.getBoolean("message_302", false));
		assertFalse(SPUtil.getBoolean("message_null", false));
		((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		idle(100);
		// After the refresh, only the tapped notice loses its new mark.
		assertFalse(list.getChildAt(0).findViewById(R.id.message_new).isShown());
		assertTrue(list.getChildAt(1).findViewById(R.id.message_new).isShown());
	}

	@Test
	public void messagesPlaceholderGoesOnceALaterLoadHasNotices() throws Exception {
		login();
		// The notices are kept aside so they can be restored after the empty load.
		JsonArray notices = server.data.getAsJsonArray("notices");
		server.data.add("notices", new JsonArray());
		ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup();
		View none = screen.get().findViewById(R.id.no_consume);
		// With no notices, the placeholder view shows.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		server.data.add("notices", notices);
		// Pausing and resuming loads again; now that notices exist, the placeholder is gone.
		screen.pause().resume();
		ListView list = (ListView) screen.get().findViewById(R.id.message_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void feedbackShowsTheThreadAndASentMessageJoinsIt() throws Exception {
		login();
		FeedBackActivity f = start(new Intent(app, FeedBackActivity.class));
		final ListView list = (ListView) f.findViewById(R.id.feedback_list);
		// The thread holds the user's question on the right and the reply on the left.
		waitFor(() -> list.getAdapter().getCount() == 2);
		idle(100);
		assertEquals("书架能不能按更新时间排序？", text(list.getChildAt(0), R.id.right_content));
		assertEquals("您好，感谢您的建议，我们会在后续版本中加入。", text(list.getChildAt(1), R.id.left_content));
		// The answer came an hour after the question, so its row is headed by the time it came.
		assertEquals("------ " + PublicUtil.timeStamp2DateFormatString("1795003600000", "yyyy-MM-dd HH:mm") + " -----",
				text(list.getChildAt(1), R.id.feedback_time));
		// This first send has an empty field. The single add/message hit below proves it sent
		// nothing.
		f.findViewById(R.id.send_btn).performClick();
		type(f, R.id.feed_edit, "希望增加夜间模式");
		f.findViewById(R.id.send_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, server.hits("add/message"));
		// The field is cleared after a successful send.
		assertEquals("", text(f, R.id.feed_edit));
		JsonArray thread = account().getAsJsonArray("feedback");
		JsonObject sent = thread.get(2).getAsJsonObject();
		assertEquals("希望增加夜间模式", sent.get("content").getAsString());
		// The sent message carries the app's version.
		assertEquals(LormeliaApplication.mAppVersion, sent.get("version").getAsString());
	}

	@Test
	public void titleBarWithoutATitleInItsLayoutTakesOneFromCode() {
		// An empty attribute set gives a layout with no title; setTitleName then fills the first
		// child.
		TitleLayout bar = new TitleLayout(app, Robolectric.buildAttributeSet().build());
		bar.setTitleName("我的账户");
		assertEquals("我的账户", ((TextView) bar.getChildAt(0)).getText().toString());
	}
}
