package com.lormelia.motiereader.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.AppTest;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.SplashActivity;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.tab.BookRack;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.view.SimpleTagImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The bookshelf tab: the shelf from the app's start, its sync, its screens and what they change. */
public class ShelfTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private ActivityController<HomeActivity> home;

	/** Closes the screens a test left open, as the system would: the shelf's rotation timer goes with them. */
	@After
	public void close() {
		for (ActivityController<? extends Activity> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	/** The state the guide leaves after the user chose the channel. */
	private static void guided(int channel) {
		SPUtil.putBoolean("first_app", true);
		SPUtil.putInt("select_setting", channel);
		SPUtil.putInt("current_channel", channel);
	}

	/** Starts the app from its launcher and returns the shelf tab of the home screen it reaches. */
	private BookRack open() throws Exception {
		SplashActivity splash = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
		idle(1500);
		Intent intent = next(splash);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		home = screen(HomeActivity.class, intent);
		idle(500);
		return rack();
	}

	private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller;
	}

	private BookRack rack() {
		return (BookRack) home.get().getLocalActivityManager().getCurrentActivity();
	}

	/** The sample book as the shelf stores it. */
	private BookBean bean(String id) {
		BookBean book = server.gson.fromJson(server.bookBean(server.book(id)), BookBean.class);
		book.setUpdateTime("1796000000000");
		return book;
	}

	/** Books put on the local shelf in this order, the last one first. */
	private void shelved(String... ids) {
		for (String id : ids) {
			BookFileUtils.addFirstBook(bean(id));
		}
	}

	private static List<String> ids(List<BookBean> books) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; books != null && i < books.size(); i++) {
			ids.add(books.get(i).getId());
		}
		return ids;
	}

	private List<String> serverShelf() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < StubServer.shelf(account()).size(); i++) {
			ids.add(StubServer.shelf(account()).get(i).getAsString());
		}
		return ids;
	}

	private GridView grid() {
		return (GridView) rack().findViewById(R.id.gv_booklist);
	}

	/** The grid's book cells (the recommendation tile and the add tile left out) as "name progress [tag]". */
	private List<String> cells() {
		idle(50);
		GridView grid = grid();
		List<String> cells = new ArrayList<String>();
		for (int i = 1; i < grid.getChildCount() - 1; i++) {
			View cell = grid.getChildAt(i);
			String tag = ((SimpleTagImageView) cell.findViewById(R.id.book_pic)).getTagText();
			cells.add(text(cell, R.id.book_name).replace("\r\n", "") + " " + text(cell, R.id.tv_read_record) + (tag == null ? "" : " " + tag));
		}
		return cells;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the shelf's "more" menu and taps the entry. */
	private void more(int entry) {
		rack().findViewById(R.id.iv_mybook_more).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
		assertFalse(popup.isShowing());
	}

	/** A finger pulling the shelf down from its top. */
	private void pullDown() {
		View swipe = rack().findViewById(R.id.swipeRefreshLayout);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void shelfShowsTheStoredBooksSyncsWithTheServerAndKeepsItsView() throws Exception {
		guided(1);
		login();
		shelved("1001");
		// An earlier read stopped in chapter 3 of 6; the author has since published a seventh chapter, and the
		// user followed another book elsewhere.
		SPUtil.putInt("chap_count_1001", 6);
		SPUtil.putInt("1001chaptep_rec", 3);
		JsonObject chapter = new JsonObject();
		chapter.addProperty("id", "1001007");
		chapter.addProperty("name", "第七章");
		chapter.addProperty("free", true);
		chapter.addProperty("price", "0");
		chapter.add("paragraphs", new JsonArray());
		server.book("1001").getAsJsonArray("chapters").add(chapter);
		StubServer.shelf(account()).add("1001");
		StubServer.shelf(account()).add("1003");
		open();
		assertEquals(Arrays.asList("山海行记 3/6"), cells());

		pullDown();
		idle(200);
		waitFor(() -> cells().size() == 2);
		assertEquals(Arrays.asList("月下小院 未读", "山海行记 3/6 更新"), cells());
		assertEquals(Arrays.asList("1003", "1001"), ids(BookFileUtils.readCacheBooklist()));
		// A second later the updated book's directory is fetched again.
		idle(1000);
		waitFor(() -> SPUtil.getInt("chap_count_1001", 0) == 7);
		assertEquals(7, BookFileUtils.readBookDirectory("1001").getData().getData().size() - 1);

		more(R.id.ll_list_show);
		assertTrue(SPUtil.getBoolean("isListView", false));
		assertFalse(grid().isShown());
		ListView list = (ListView) rack().findViewById(R.id.lv_booklist);
		assertTrue(list.isShown());
		idle(50);
		assertEquals("男生精选", text(list.getChildAt(0), R.id.book_name));
		assertEquals("月下小院", text(list.getChildAt(1), R.id.book_name));
		assertEquals("最新：第六章", text(list.getChildAt(1), R.id.new_chapter));
		assertEquals("山海行记", text(list.getChildAt(2), R.id.book_name));
		assertEquals("最新：第七章", text(list.getChildAt(2), R.id.new_chapter));
		assertEquals("更新", ((SimpleTagImageView) list.getChildAt(2).findViewById(R.id.book_pic)).getTagText());

		// The next start shows the list again.
		home.pause().stop().destroy();
		open();
		assertTrue(rack().findViewById(R.id.lv_booklist).isShown());
		assertFalse(grid().isShown());
	}
}
