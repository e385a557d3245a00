/*
 * Drives the app's start path under Robolectric against the stub server. Tests seed preferences
 * through SPUtil and launch activities with the inherited start. They advance the looper with idle
 * or poll with waitFor, then check the next started intent, the visible texts, the local shelf and
 * the server's hit counts. Helpers build launcher and deep-link intents, collect shown texts, fake
 * a swipe and read drawables. Beyond the inherited fixture, the tests share only the application
 * field.
 */
package com.lormelia.motiereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.FestivalCouponActivity;
import com.lormelia.motiereader.activity.GuideActivity;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.PersonalActivity;
import com.lormelia.motiereader.activity.RegisterFestivalCouponActivity;
import com.lormelia.motiereader.activity.SettingActivity;
import com.lormelia.motiereader.activity.SplashActivity;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.VersionDetialInfo;
import com.lormelia.motiereader.service.AppUpdateService;
import com.lormelia.motiereader.tab.BookRack;
import com.lormelia.motiereader.tab.select.MainActivity;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.view.VersionUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The start: splash, guide, the home screen's tabs, deep links and the version check. */
public class StartTest extends AppTest {

	/**
	 * Every intent, resource lookup, package query and system service in these tests goes through
	 * this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher's intent. */
	private Intent launch() {
		// setClass gives an explicit component, so SplashActivity is launched directly, with the
		// action and category a launcher would send.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
	}

	/** The state the guide leaves after the user chose the channel. */
	private void guided(int channel) {
		// These three keys get the values the guide writes after a choice (see the asserts after
		// submit in the first test), so the splash treats the start as a later one.
		SPUtil.putBoolean("first_app", true);
		SPUtil.putInt("select_setting", channel);
		SPUtil.putInt("current_channel", channel);
	}

	/** The texts of the shown TextViews under the view. */
	private static List<String> texts(View view) {
		// Depth-first, with a view's own text added before its children's, so the list follows
		// layout order. isShown requires the view and all its ancestors to be visible, and empty
		// texts are skipped.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof check in the loop condition ends the loop at once for leaf views, so no
		// separate branch is needed.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Drags a finger from right to left across the view, as a swipe to the next page. */
	private void swipeLeft(View view) {
		// All events share down time t, and event time advances 30 ms per move so the pager sees a
		// velocity. x falls from 0.9 of the width by 0.08 per step: step 10 gives 0.9 - 0.8 = 0.1,
		// the same x as the ACTION_UP at t + 330.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - 0.08f * i), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
		// Gives the pager's settling time to run before callers read getCurrentItem.
		idle(600);
	}

	private static int resource(ImageView view) {
		// The drawable shadow records the resource id the drawable was created from, so images can
		// be compared by R.drawable id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private String started(Intent intent) {
		// Null passes through for assertNull-style checks. A non-null intent without an explicit
		// component would throw a NullPointerException here.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideWhereTheChannelIsChosen() throws Exception {
		SplashActivity splash = start(launch());
		assertTrue(texts(splash).contains("Lormelia Reader"));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, SPUtil.getInt("screenWidth", 0));
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, SPUtil.getInt("screenHeight", 0));
		assertTrue(SPUtil.getInt("reader_point_size", 0) > 0);
		// Nothing is started after 1400 ms, but the guide is started after another 100 ms. This
		// places the splash's handoff between 1400 and 1500 ms of looper time.
		idle(1400);
		assertNull(next(splash));
		idle(100);
		Intent intent = next(splash);
		assertEquals(GuideActivity.class.getName(), started(intent));
		assertTrue(splash.isFinishing());

		GuideActivity guide = start(intent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
		// Each swipe must move exactly one page, so after three swipes the pager is on item 3.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		ImageView boy = (ImageView) guide.findViewById(R.id.check1), girl = (ImageView) guide.findViewById(R.id.check2);
		// The boy choice is checked by default. Clicking girl swaps both images, so only one
		// channel is ever marked.
		assertEquals(R.drawable.welcome4_boy_checked, resource(boy));
		girl.performClick();
		assertEquals(R.drawable.welcome4_gril_checked, resource(girl));
		assertEquals(R.drawable.welcome4_boy_unchecked, resource(boy));
		guide.findViewById(R.id.submit).performClick();
		// The girl choice is stored as 2 in both channel keys, and first_app is set, which is the
		// state guided writes.
		assertEquals(2, SPUtil.getInt("select_setting", 0));
		assertEquals(2, SPUtil.getInt("current_channel", 0));
		assertTrue(SPUtil.getBoolean("first_app", false));
		assertEquals(HomeActivity.class.getName(), started(next(guide)));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartGoesStraightHome() throws Exception {
		// With the guided state, the splash's next start within 1500 ms is home. It carries no
		// bookid extra, and nothing else is started after it.
		guided(1);
		SplashActivity splash = start(launch());
		idle(1500);
		Intent intent = next(splash);
		assertEquals(HomeActivity.class.getName(), started(intent));
		assertNull(intent.getStringExtra("bookid"));
		assertNull(next(splash));
	}

	@Test
	public void homeTabsSwitchAndEachTabOpens() throws Exception {
		guided(1);
		// An explicit intent skips the splash. The tab content runs as child activities, so the
		// current tab's activity is read from the LocalActivityManager.
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		idle(500);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof BookRack);
		assertTrue(texts(home).containsAll(Arrays.asList("书架", "搜索", "更多", "精选", "我的")));
		final View dot = home.findViewById(R.id.shopcar_number);
		// The dot is polled rather than asserted at once, since it may show only after
		// asynchronous work.
		waitFor(() -> dot.isShown());

		// radio0, radio1 and radio2 select tabs 0, 1 and 2, as the getCurrentTab asserts confirm.
		home.findViewById(R.id.radio1).performClick();
		idle(500);
		assertEquals(1, home.getTabHost().getCurrentTab());
		MainActivity selection = (MainActivity) home.getLocalActivityManager().getCurrentActivity();
		assertTrue(texts(home).containsAll(Arrays.asList("男生", "推荐", "免费", "排行", "分类", "完本")));
		assertEquals(5, selection.pager.getAdapter().getCount());
		WebView page = ((PullToRefreshWebView) selection.findViewById(R.id.classifyWebview)).getRefreshableView();
		// The page's URL carries group=1, the channel stored by guided(1), and userId=0 in this
		// test, which never calls login.
		assertEquals(server.url() + "v2/index?group=1&userId=0", shadowOf(page).getLastLoadedUrl());

		home.findViewById(R.id.radio2).performClick();
		idle(500);
		assertEquals(2, home.getTabHost().getCurrentTab());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof PersonalActivity);
		assertTrue(texts(home).contains("充值"));
		// Opening the personal tab hides the dot and stores false. The default of true means a
		// missing key would fail the check.
		assertFalse(dot.isShown());
		assertFalse(SPUtil.getBoolean("isShowRedDian", true));

		home.findViewById(R.id.radio0).performClick();
		idle(500);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof BookRack);
		assertTrue(texts(home).contains("书架"));
	}

	/** The ids of the books on the local shelf. */
	private static List<String> shelf() {
		// readCacheBooklist may return null; the loop condition turns that into an empty list.
		// Stored order is kept, and the asserts below expect the most recently added book first.
		List<String> ids = new ArrayList<String>();
		ArrayList<BookBean> books = BookFileUtils.readCacheBooklist();
		for (int i = 0; books != null && i < books.size(); i++) {
			ids.add(books.get(i).getId());
		}
		return ids;
	}

	/** The link as the system hands it on: resolved through the manifest's filters to its activity. */
	private Intent link(String uri) {
		// resolveActivity matches against the manifest's filters. With no match, target is null
		// and the test fails with a NullPointerException.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		return link.setClassName(app, target.activityInfo.name);
	}

	@Test
	public void deepLinksCollectTheFestivalBookOrOpenItsDetail() throws Exception {
		guided(1);
		// The splash forwards bookid to home as an extra and stores sequence in preferences.
		// Before home is even started, book 1001 reaches the local shelf.
		SplashActivity splash = start(link("motiereader://reader/festival?bookid=1001&sequence=6e7440a7-0972-4726-88ac-e96a05633824"));
		idle(1500);
		Intent home = next(splash);
		assertEquals(HomeActivity.class.getName(), started(home));
		assertEquals("1001", home.getStringExtra("bookid"));
		assertEquals("6e7440a7-0972-4726-88ac-e96a05633824", SPUtil.getString("sequence", ""));
		waitFor(() -> shelf().contains("1001"));

		// Starting home with the forwarded intent binds the festival on the server once. The gift
		// book 1003 is added ahead of 1001, and isSequence is cleared so the gift is not claimed
		// again.
		start(home);
		waitFor(() -> server.hits("v2/binding_festival") == 1 && shelf().contains("1003"));
		assertEquals(Arrays.asList("1003", "1001"), shelf());
		assertFalse(SPUtil.getBoolean("isSequence", true));
		// The gift holds reading tickets, which ask a reader who is not signed in to sign up.
		Intent coupon = next(splash);
		assertEquals(RegisterFestivalCouponActivity.class.getName(), started(coupon));

		// An addShelf link opens the book's detail instead of home. Its extra key is "bookId",
		// unlike the "bookid" extra that home receives.
		splash = start(link("motiereader://reader/addShelf?bookid=1002"));
		idle(1500);
		Intent detail = next(splash);
		assertEquals(BookDesActivity.class.getName(), started(detail));
		assertEquals("1002", detail.getStringExtra("bookId"));
		assertNull(next(splash));
	}

	@Test
	public void festivalLinkCollectsOnTheServerWhenSignedInElseRetriesTheDetail() throws Exception {
		guided(1);
		// Not signed in: the book's detail is fetched for the local shelf, and again 1.5 s later.
		SplashActivity splash = start(link("motiereader://reader/festival?bookid=1002"));
		idle(1500);
		waitFor(() -> shelf().contains("1002"));
		idle(1500);
		// Two hits are the first fetch plus the retry 1.5 s later. The follow call is never made
		// without a sign-in.
		waitFor(() -> server.hits("book/1002") == 2);
		assertEquals(0, server.hits("follow/1002/2/add"));

		// Signed in: the server's shelf gets the book, then the local one; no retry once that succeeded.
		login();
		splash = start(link("motiereader://reader/festival?bookid=1004"));
		idle(1500);
		waitFor(() -> shelf().contains("1004"));
		idle(1500);
		// One follow call and one detail fetch: after a success there is no retry.
		assertEquals(1, server.hits("follow/1004/2/add"));
		assertEquals(1, server.hits("book/1004"));
		assertTrue(StubServer.shelf(account()).toString().contains("1004"));

		// A book the server does not have: its message, the shelf unchanged.
		splash = start(link("motiereader://reader/festival?bookid=9999"));
		idle(1500);
		waitFor(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The local shelf persists across the starts in this test, with 1004, the later book,
		// ahead of 1002.
		assertEquals(Arrays.asList("1004", "1002"), shelf());
	}

	@Test
	public void festivalGiftsAreTakenOncePerReader() throws Exception {
		guided(1);
		login();
		// The shelf's first book is unsorted ("a"), as the server's shelf gives it.
		StubServer.shelf(account()).add("1001");
		// The state a festival link leaves: tickets in the gift open the coupon screen with their total.
		SPUtil.putString("sequence", "6e7440a7-0972-4726-88ac-e96a05633824");
		// isSequence marks the stored sequence as not yet claimed; each home start below is
		// preceded by setting it to true.
		SPUtil.putBoolean("isSequence", true);
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		waitFor(() -> shelf().contains("1003"));
		Intent coupon = next(home);
		assertEquals(FestivalCouponActivity.class.getName(), started(coupon));
		// The coupon screen gets the gift's ticket total as the ticketTotal extra.
		assertEquals(200, coupon.getIntExtra("ticketTotal", 0));
		home.finish();

		// Books only: the gift is received at once.
		SPUtil.putString("sequence", "READ2026");
		SPUtil.putBoolean("isSequence", true);
		home = start(new Intent(app, HomeActivity.class));
		// A gift of books only is received through v2/receive_gift and starts no coupon screen.
		waitFor(() -> server.hits("v2/receive_gift") == 1 && shelf().contains("1005"));
		assertNull(next(home));
		home.finish();

		// The same festival again: refused with the server's message, nothing added.
		SPUtil.putBoolean("isSequence", true);
		home = start(new Intent(app, HomeActivity.class));
		// Only isSequence is reset, so "READ2026" is sent again. Three binding calls means one per
		// home start in this test. idle(2500) leaves time for any further receive call, and none
		// comes.
		waitFor(() -> server.hits("v2/binding_festival") == 3);
		idle(2500);
		assertEquals(1, server.hits("v2/receive_gift"));
		assertEquals(Arrays.asList("1005", "1003", "1001"), shelf());
	}

	/** The dialog on top, if it is a version dialog that is showing. */
	private static VersionUpdateDialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog of another type, or one already dismissed, counts as no update dialog, so
		// assertNull means nothing is offered.
		return dialog instanceof VersionUpdateDialog && dialog.isShowing() ? (VersionUpdateDialog) dialog : null;
	}

	@Test
	public void newerVersionOffersAnUpdateThatDownloadsWithProgress() throws Exception {
		// Changing the stub's release data changes what the version check answers. The version set
		// here is newer than the app's.
		JsonObject release = server.data.getAsJsonObject("app");
		release.addProperty("version", "2.3.0.0412");
		guided(1);
		// On the home screen the shelf checks 3 s after it opens, and offers the update.
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		// Absent at 2900 ms and present by 3000 ms: this pins the shelf's 3 s delay before the
		// check.
		idle(2900);
		assertNull(updateDialog());
		idle(100);
		waitFor(() -> updateDialog() != null);
		updateDialog().findViewById(R.id.update_btnUpdateLater).performClick();
		assertNull(updateDialog());
		home.finish();

		// In the settings: "check for update", then "update now" starts the download service.
		SettingActivity setting = start(new Intent(app, SettingActivity.class));
		setting.findViewById(R.id.update_lin).performClick();
		waitFor(() -> updateDialog() != null);
		assertTrue(texts(updateDialog().getWindow().getDecorView()).toString().contains("1. 书架可切换列表与封面显示"));
		updateDialog().findViewById(R.id.update_btnUpdateNow).performClick();
		assertNull(updateDialog());
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), intent.getComponent().getClassName());
		assertEquals("2.3.0.0412", ((VersionDetialInfo) intent.getSerializableExtra("updateBean")).getVersion());

		// The system runs the service: the package comes from the server, the notification shows the progress.
		final AppUpdateService service = Robolectric.buildService(AppUpdateService.class, intent).create().get();
		// create() runs only onCreate, so onStartCommand is called by hand with start id 1, as the
		// system would.
		service.onStartCommand(intent, 0, 1);
		final File apk = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/data/cache/update.apk");
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The download is complete when the file's length equals the size in the release data.
		assertEquals(release.get("size").getAsInt(), apk.length());
		View progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).contentView.apply(app, null);
		// The notification's RemoteViews are inflated with apply so the progress bar and text can
		// be read.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.content_view_progress)).getProgress());
		assertEquals("下载完成，点击安装", ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString());
		// After a successful download, an activity is started for the apk's file URI.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());

		// The same version as the app's: nothing is offered.
		release.addProperty("version", LormeliaApplication.mAppVersion);
		setting.findViewById(R.id.update_lin).performClick();
		waitFor(() -> "版本为最新".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(updateDialog());
	}

	@Test
	public void updateDownloadThatFailsSaysSo() throws Exception {
		// Gson's lenient parsing accepts the unquoted names and single quotes. The download of
		// this release fails, as the asserts below show.
		VersionDetialInfo gone = new Gson().fromJson("{version:'2.0',url:'" + server.url() + "app/motiereader-2.0.apk'}", VersionDetialInfo.class);
		Intent intent = new Intent(app, AppUpdateService.class).putExtra("updateBean", gone);
		final AppUpdateService service = Robolectric.buildService(AppUpdateService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		View progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).contentView.apply(app, null);
		assertEquals("下载失败", ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString());
		// After a failed download, no install activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void splashShowsThePictureTheVersionCheckNames() throws Exception {
		guided(1);
		// The version check's msgUrl names a picture, which is saved to this file.
		final File picture = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/data/cache/mt_splash_bg.png");
		server.data.getAsJsonObject("app").addProperty("msgUrl", server.url() + "cover/spring.png");
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		idle(3000);
		waitFor(() -> picture.length() > 0);
		home.finish();
		SplashActivity splash = start(launch());
		// With the picture saved, the next splash hides rl_font and its own title text.
		assertFalse(splash.findViewById(R.id.rl_font).isShown());
		assertFalse(texts(splash).contains("Lormelia Reader"));

		// No picture named any more: it is deleted and the splash shows its own again.
		server.data.getAsJsonObject("app").addProperty("msgUrl", "");
		home = start(new Intent(app, HomeActivity.class));
		idle(3000);
		waitFor(() -> !picture.exists());
		splash = start(launch());
		assertTrue(texts(splash).contains("Lormelia Reader"));
	}
}
