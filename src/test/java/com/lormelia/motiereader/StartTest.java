package com.lormelia.motiereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.GuideActivity;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.PersonalActivity;
import com.lormelia.motiereader.activity.SplashActivity;
import com.lormelia.motiereader.tab.BookRack;
import com.lormelia.motiereader.tab.select.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start: splash, guide, the home screen's tabs, deep links and the version check. */
public class StartTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The launcher's intent. */
	private Intent launch() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
	}

	/** The state the guide leaves after the user chose the channel. */
	private void guided(int channel) {
		SPUtil.putBoolean("first_app", true);
		SPUtil.putInt("select_setting", channel);
		SPUtil.putInt("current_channel", channel);
	}

	/** The texts of the shown TextViews under the view. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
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
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - 0.08f * i), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
		idle(600);
	}

	private static int resource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private String started(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideWhereTheChannelIsChosen() throws Exception {
		SplashActivity splash = start(launch());
		assertTrue(texts(splash).contains("Lormelia Reader"));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, SPUtil.getInt("screenWidth", 0));
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, SPUtil.getInt("screenHeight", 0));
		assertTrue(SPUtil.getInt("reader_point_size", 0) > 0);
		idle(1400);
		assertNull(next(splash));
		idle(100);
		Intent intent = next(splash);
		assertEquals(GuideActivity.class.getName(), started(intent));
		assertTrue(splash.isFinishing());

		GuideActivity guide = start(intent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		ImageView boy = (ImageView) guide.findViewById(R.id.check1), girl = (ImageView) guide.findViewById(R.id.check2);
		assertEquals(R.drawable.welcome4_boy_checked, resource(boy));
		girl.performClick();
		assertEquals(R.drawable.welcome4_gril_checked, resource(girl));
		assertEquals(R.drawable.welcome4_boy_unchecked, resource(boy));
		guide.findViewById(R.id.submit).performClick();
		assertEquals(2, SPUtil.getInt("select_setting", 0));
		assertEquals(2, SPUtil.getInt("current_channel", 0));
		assertTrue(SPUtil.getBoolean("first_app", false));
		assertEquals(HomeActivity.class.getName(), started(next(guide)));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartGoesStraightHome() throws Exception {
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
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		idle(500);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof BookRack);
		assertTrue(texts(home).containsAll(java.util.Arrays.asList("书架", "搜索", "更多", "精选", "我的")));
		final View dot = home.findViewById(R.id.shopcar_number);
		waitFor(() -> dot.isShown());

		home.findViewById(R.id.radio1).performClick();
		idle(500);
		assertEquals(1, home.getTabHost().getCurrentTab());
		MainActivity selection = (MainActivity) home.getLocalActivityManager().getCurrentActivity();
		assertTrue(texts(home).containsAll(java.util.Arrays.asList("男生", "推荐", "免费", "排行", "分类", "完本")));
		assertEquals(5, selection.pager.getAdapter().getCount());
		WebView page = ((PullToRefreshWebView) selection.findViewById(R.id.classifyWebview)).getRefreshableView();
		assertEquals(server.url() + "v2/index?group=1&userId=0", shadowOf(page).getLastLoadedUrl());

		home.findViewById(R.id.radio2).performClick();
		idle(500);
		assertEquals(2, home.getTabHost().getCurrentTab());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof PersonalActivity);
		assertTrue(texts(home).contains("充值"));
		assertFalse(dot.isShown());
		assertFalse(SPUtil.getBoolean("isShowRedDian", true));

		home.findViewById(R.id.radio0).performClick();
		idle(500);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof BookRack);
		assertTrue(texts(home).contains("书架"));
	}
}
