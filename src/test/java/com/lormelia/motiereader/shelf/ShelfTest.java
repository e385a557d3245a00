package com.lormelia.motiereader.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.AppTest;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.MyBookDel;
import com.lormelia.motiereader.activity.MyBookDelPrompt;
import com.lormelia.motiereader.activity.MyBookFreeBenefitsActivity;
import com.lormelia.motiereader.activity.MyBookLongActivity;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.activity.SplashActivity;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.tab.BookRack;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.view.ImagePadding;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.lormelia.read.engine.Document;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
		// Until it has them, the shelf asks for the preinstalled books (none outside the publish channel).
		waitFor(() -> !SPUtil.getBoolean("yuZhangBook", true));
		return rack();
	}

	/** Starts the screen with the intent as the system hands it on: a copy, written to a parcel and read back. */
	private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, delivered(intent)).setup();
		screens.add(controller);
		return controller;
	}

	private static Intent delivered(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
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

	/** The author publishes the book's seventh chapter on the server. */
	private void publish(String bookId) {
		JsonObject chapter = new JsonObject();
		chapter.addProperty("id", bookId + "007");
		chapter.addProperty("name", "第七章");
		chapter.addProperty("free", true);
		chapter.addProperty("price", "0");
		chapter.add("paragraphs", new JsonArray());
		server.book(bookId).getAsJsonArray("chapters").add(chapter);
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

	/**
	 * A finger pulling the shelf down from its top; the sync starts 0.2 s later. The shelf is brought to its top
	 * first: the host is not in touch mode, so a focus or layout change can have scrolled it down, or started a
	 * scroll that the host, drawing no frames, never ends; a pull then would only scroll the shelf.
	 */
	private void pullDown() {
		ScrollView shelf = (ScrollView) rack().findViewById(R.id.scroll_newbook);
		((OverScroller) ReflectionHelpers.getField(shelf, "mScroller")).abortAnimation();
		shelf.scrollTo(0, 0);
		View swipe = rack().findViewById(R.id.swipeRefreshLayout);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
		idle(200);
	}

	/** The next screen the shelf starts, once it has started one. */
	private Intent started() throws Exception {
		waitFor(() -> shadowOf(rack()).peekNextStartedActivity() != null);
		return shadowOf(rack()).getNextStartedActivity();
	}

	/** The screen the shelf started for a result (also taken off the started screens). */
	private ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** A finger held on the list's child until the long press. */
	private void longPress(AdapterView<?> list, int position) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(ViewConfiguration.getLongPressTimeout() + 200);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The screen finishes, its result handed to the shelf's request as the system does. */
	private void answer(ShadowActivity.IntentForResult request, Activity screen) {
		idle(500);
		assertTrue(screen.isFinishing());
		shadowOf(rack()).receiveResult(request.intent, shadowOf(screen).getResultCode(), delivered(shadowOf(screen).getResultIntent()));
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
		publish("1001");
		StubServer.shelf(account()).add("1001");
		StubServer.shelf(account()).add("1003");
		open();
		assertEquals(Arrays.asList("山海行记 3/6"), cells());

		pullDown();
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

	@Test
	public void recentStripShowsTheCoversAndOpensTheTappedBook() throws Exception {
		guided(1);
		shelved("1002", "1001");
		ArrayList<BookBean> recent = new ArrayList<BookBean>();
		BookFileUtils.addTopBook(bean("1001"), recent);
		BookFileUtils.addTopBook(bean("1002"), recent);
		BookRack rack = open();
		ImagePadding strip = (ImagePadding) ((ViewGroup) rack.findViewById(R.id.mrl_scrollCenter)).getChildAt(0);
		List<Rect> covers = ReflectionHelpers.getField(strip, "ImagesPos");
		// The covers load while the garbage collector runs, as it does on a device.
		waitFor(() -> {
			System.gc();
			return covers.size() == 2;
		});
		// The newest read in front, full size; the one before it smaller.
		assertTrue(covers.get(0).width() > covers.get(1).width());
		tap(strip, covers.get(1).centerX(), covers.get(1).centerY());
		Intent reader = started();
		assertStarted(ReaderDetailActivity.class, reader);
		assertEquals("1001", reader.getStringExtra("bookid"));
		assertEquals("山海行记", reader.getStringExtra("bookname"));
		assertEquals(Arrays.asList("1001", "1002"), ids(BookFileUtils.readTopBooks()));
	}

	@Test
	public void recentStripKeepsABookWhoseCoverIsMissing() throws Exception {
		guided(1);
		shelved("1003", "1002", "1001");
		ArrayList<BookBean> recent = new ArrayList<BookBean>();
		BookFileUtils.addTopBook(bean("1001"), recent);
		BookBean coverless = bean("1002");
		// An address the server has no cover at: it answers 404.
		coverless.setIcon(server.url() + "nocover/1002.png");
		BookFileUtils.addTopBook(coverless, recent);
		BookFileUtils.addTopBook(bean("1003"), recent);
		BookRack rack = open();
		ImagePadding strip = (ImagePadding) ((ViewGroup) rack.findViewById(R.id.mrl_scrollCenter)).getChildAt(0);
		List<Rect> covers = ReflectionHelpers.getField(strip, "ImagesPos");
		waitFor(() -> covers.size() == 3);
		// The missing cover keeps its place: the last cover is still the earliest read.
		tap(strip, covers.get(2).centerX(), covers.get(2).centerY());
		Intent reader = started();
		assertStarted(ReaderDetailActivity.class, reader);
		assertEquals("1001", reader.getStringExtra("bookid"));
		assertEquals(1, server.hits("nocover/1002.png"));
	}

	@Test
	public void recommendationOpensItsBookAndTheFirstTileTheFreeBenefits() throws Exception {
		guided(2);
		login();
		shelved("1001");
		open();
		TextView line = (TextView) rack().findViewById(R.id.top_tuijian);
		waitFor(() -> line.isShown() && line.getText().length() > 0);
		assertEquals("月下小院", line.getText().toString());
		idle(50);
		assertEquals("女生精选", text(grid().getChildAt(0), R.id.book_name));
		line.performClick();
		Intent intent = started();
		assertStarted(BookDesActivity.class, intent);
		assertEquals("1003", intent.getStringExtra("bookId"));
		// Followed there, the book is on the shelf when the shelf shows again.
		home.pause();
		ActivityController<BookDesActivity> des = screen(BookDesActivity.class, intent);
		waitFor(() -> des.get().findViewById(R.id.rela_des).getVisibility() == View.VISIBLE);
		des.get().findViewById(R.id.des_mybook).performClick();
		waitFor(() -> BookFileUtils.isExistsInBooks("1003"));
		des.pause();
		home.resume();
		idle(400);
		assertEquals(Arrays.asList("月下小院 未读", "山海行记 未读"), cells());
		assertEquals(Arrays.asList("1003"), serverShelf());

		// The first tile: the free-benefit books, the current channel's first; a second tap opens nothing more.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult free = startedForResult(rack());
		assertStarted(MyBookFreeBenefitsActivity.class, free.intent);
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		assertNull(shadowOf(rack()).peekNextStartedActivity());
		MyBookFreeBenefitsActivity benefits = screen(MyBookFreeBenefitsActivity.class, free.intent).get();
		ListView rows = ((PullToRefreshListView) benefits.findViewById(R.id.rankcate_list)).getRefreshableView();
		idle(50);
		List<String> shown = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
			shown.add(text(row, R.id.book_name) + " " + ((SimpleTagImageView) row.findViewById(R.id.book_img)).getTagText());
		}
		assertEquals(Arrays.asList("月下小院 限免", "云上花事 限免", "城市角落 特价"), shown);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		intent = shadowOf(benefits).getNextStartedActivity();
		assertStarted(BookDesActivity.class, intent);
		assertEquals("1004", intent.getStringExtra("bookId"));
	}

	@Test
	public void tappingABookOpensTheReaderAndTheAddTileTheSelection() throws Exception {
		guided(1);
		shelved("1002", "1001");
		open();
		// No directory cached: it is fetched first.
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		Intent reader = started();
		assertStarted(ReaderDetailActivity.class, reader);
		assertEquals("1001", reader.getStringExtra("bookid"));
		assertEquals("山海行记", reader.getStringExtra("bookname"));
		assertEquals("林远舟", reader.getStringExtra("writername"));
		assertEquals("", reader.getStringExtra("flag"));
		assertEquals(1, server.hits("book/1001/chapter"));
		assertEquals(6, SPUtil.getInt("chap_count_1001", 0));
		// The reader covers the shelf: the book joins the recent strip.
		home.pause();
		assertEquals(Arrays.asList("1001"), ids(BookFileUtils.readTopBooks()));
		home.resume();
		// Cached now: the reader opens at once.
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		assertStarted(ReaderDetailActivity.class, startedForResult(rack()).intent);
		assertEquals(1, server.hits("book/1001/chapter"));

		grid().performItemClick(grid().getChildAt(3), 3, 3);
		idle(500);
		assertEquals(1, home.get().getTabHost().getCurrentTab());
	}

	@Test
	public void tappingABookTheServerNoLongerHasShowsAMessage() throws Exception {
		guided(1);
		BookBean gone = bean("1001");
		gone.setId("1999");
		BookFileUtils.addFirstBook(gone);
		open();
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The server answers the directory with its error and no data.
		waitFor(() -> server.hits("book/1999/chapter") == 1 && "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));
		idle(500);
		assertNull(shadowOf(rack()).peekNextStartedActivity());
		assertFalse(loading.isShowing());
	}

	@Test
	public void longPressOffersDetailsShareAndDelete() throws Exception {
		guided(1);
		login();
		shelved("1002", "1001");
		StubServer.shelf(account()).add("1002");
		StubServer.shelf(account()).add("1001");
		ArrayList<BookBean> recent = new ArrayList<BookBean>();
		BookFileUtils.addTopBook(bean("1002"), recent);
		open();
		longPress(grid(), 2);
		ShadowActivity.IntentForResult request = startedForResult(rack());
		assertStarted(MyBookLongActivity.class, request.intent);
		MyBookLongActivity menu = screen(MyBookLongActivity.class, request.intent).get();
		assertEquals("剑落长河", text(menu.findViewById(R.id.rl_root), R.id.long_book_name));
		assertEquals("第六章", text(menu.findViewById(R.id.rl_root), R.id.new_zhangjie));
		// Share asks the server what to share and hands it to the share sheet, which shares nowhere.
		menu.findViewById(R.id.tv_share).performClick();
		waitFor(() -> server.hits("v2/shareV2/1002") == 1);
		idle(500);
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.show_detail).performClick();
		answer(request, menu);
		Intent detail = started();
		assertStarted(BookDesActivity.class, detail);
		assertEquals("1002", detail.getStringExtra("bookId"));

		longPress(grid(), 2);
		request = startedForResult(rack());
		menu = screen(MyBookLongActivity.class, request.intent).get();
		menu.findViewById(R.id.delete).performClick();
		answer(request, menu);
		assertEquals(Arrays.asList("山海行记 未读"), cells());
		assertEquals(Arrays.asList("1001"), ids(BookFileUtils.readCacheBooklist()));
		assertEquals(Arrays.asList(), ids(BookFileUtils.readTopBooks()));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("1001"), serverShelf());
	}

	@Test
	public void manageRemovesExactlyTheSelectedBooks() throws Exception {
		guided(1);
		login();
		shelved("1004", "1003", "1002", "1001");
		for (String id : new String[] { "1004", "1003", "1002", "1001" }) {
			StubServer.shelf(account()).add(id);
		}
		ArrayList<BookBean> recent = new ArrayList<BookBean>();
		BookFileUtils.addTopBook(bean("1001"), recent);
		BookFileUtils.addTopBook(bean("1004"), recent);
		SPUtil.putInt("chap_count_1002", 6);
		SPUtil.putInt("1002chaptep_rec", 2);
		open();
		more(R.id.ll_book_manage);
		ShadowActivity.IntentForResult request = startedForResult(rack());
		assertStarted(MyBookDel.class, request.intent);
		MyBookDel manage = screen(MyBookDel.class, request.intent).get();
		GridView books = (GridView) manage.findViewById(R.id.gv_booklist);
		idle(50);
		assertEquals("2/6", text(books.getChildAt(1), R.id.tv_read_record));
		TextView count = (TextView) manage.findViewById(R.id.tv_book_del_count);
		for (int position : new int[] { 0, 1, 1, 2 }) {
			books.performItemClick(books.getChildAt(position), position, position);
		}
		assertEquals("删除(2)", count.getText().toString());
		TextView all = (TextView) manage.findViewById(R.id.tv_multiple_choice);
		all.performClick();
		assertEquals("删除(4)", count.getText().toString());
		all.performClick();
		assertEquals("删除(0)", count.getText().toString());
		assertEquals("全  选", all.getText().toString());
		for (int position : new int[] { 0, 2 }) {
			books.performItemClick(books.getChildAt(position), position, position);
		}
		// Two rounds of deleting in one visit, each confirmed: the first and third book, then the last one left.
		for (int round = 0; round < 2; round++) {
			if (round == 1) {
				books.performItemClick(books.getChildAt(1), 1, 1);
			}
			count.performClick();
			ShadowActivity.IntentForResult confirm = startedForResult(manage);
			assertStarted(MyBookDelPrompt.class, confirm.intent);
			MyBookDelPrompt prompt = screen(MyBookDelPrompt.class, confirm.intent).get();
			prompt.findViewById(R.id.tv_book_del_ok).performClick();
			shadowOf(manage).receiveResult(confirm.intent, shadowOf(prompt).getResultCode(), delivered(shadowOf(prompt).getResultIntent()));
			idle(50);
			assertEquals("删除(0)", count.getText().toString());
		}
		assertEquals(Arrays.asList("1002"), ids(BookFileUtils.readCacheBooklist()));
		assertEquals(Arrays.asList(), ids(BookFileUtils.readTopBooks()));
		waitFor(() -> server.hits("v2/follow_book_remove") == 2 && serverShelf().equals(Arrays.asList("1002")));

		manage.findViewById(R.id.tv_book_del_cancel).performClick();
		assertTrue(manage.isFinishing());
		shadowOf(rack()).receiveResult(request.intent, shadowOf(manage).getResultCode(), delivered(shadowOf(manage).getResultIntent()));
		assertEquals(Arrays.asList("剑落长河 2/6"), cells());
	}

	@Test
	public void preinstalledBooksComeOnceAndAGiftlessFestivalLeavesTheShelf() throws Exception {
		guided(3);
		open();
		waitFor(() -> cells().size() == 2);
		assertEquals(Arrays.asList("旧时光的书 未读", "城市角落 未读"), cells());
		assertFalse(SPUtil.getBoolean("yuZhangBook", true));
		// A festival link the server knows no gift for: its message, a reload two seconds later, nothing more.
		SPUtil.putString("sequence", "NO-SUCH-FESTIVAL");
		SPUtil.putBoolean("isSequence", true);
		home.pause();
		home.resume();
		waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		idle(2500);
		assertEquals(1, server.hits("books/indexBook"));
		assertEquals(1, server.hits("v2/binding_festival"));
		assertEquals(Arrays.asList("1006", "1005"), ids(BookFileUtils.readCacheBooklist()));
	}

	@Test
	public void leavingTheReaderRefreshesTheGridsProgress() throws Exception {
		guided(1);
		shelved("1001");
		open();
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		Intent intent = started();
		home.pause();
		ActivityController<ReaderDetailActivity> reader = screen(ReaderDetailActivity.class, intent);
		waitFor(() -> Document.Instance().book != null);
		idle(500);
		assertEquals(Arrays.asList("山海行记 未读"), cells());
		reader.pause();
		home.resume();
		reader.stop().destroy();
		assertEquals(Arrays.asList("山海行记 1/6"), cells());
	}

	@Test
	public void syncFillsAShelfTheDeviceLostCountsOnlyTheUpdatedBookAndRefusesAStaleSignIn() throws Exception {
		guided(1);
		login();
		// The preinstalled books long taken, the shelf file on the SD card gone.
		SPUtil.putBoolean("yuZhangBook", false);
		StubServer.shelf(account()).add("1003");
		StubServer.shelf(account()).add("1005");
		open();
		waitFor(() -> cells().size() == 2);
		assertEquals(Arrays.asList("城市角落 未读", "月下小院 未读"), cells());
		// One book is read; then the other gets a new chapter: only that book's count changes.
		grid().performItemClick(grid().getChildAt(2), 2, 2);
		started();
		assertEquals(6, SPUtil.getInt("chap_count_1003", 0));
		publish("1005");
		pullDown();
		waitFor(() -> cells().equals(Arrays.asList("城市角落 未读 更新", "月下小院 未读")));
		idle(1000);
		waitFor(() -> SPUtil.getInt("chap_count_1005", 0) == 7);
		assertEquals(6, SPUtil.getInt("chap_count_1003", 0));
		// A sign-in the server no longer knows: its message, the shelf as it was, the pull ended.
		SPUtil.putString("token", "stale");
		pullDown();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("城市角落 未读 更新", "月下小院 未读"), cells());
		assertEquals(Arrays.asList("1005", "1003"), ids(BookFileUtils.readCacheBooklist()));
		assertFalse((Boolean) ReflectionHelpers.getField(rack().findViewById(R.id.swipeRefreshLayout), "mRefreshing"));
	}

	@Test
	public void syncSkipsABookWhoseDirectoryIsGoneAndUpdatesTheNext() throws Exception {
		guided(1);
		login();
		shelved("1001", "1003");
		publish("1001");
		publish("1003");
		StubServer.shelf(account()).add("1001");
		StubServer.shelf(account()).add("1003");
		open();
		pullDown();
		waitFor(() -> cells().equals(Arrays.asList("月下小院 未读 更新", "山海行记 未读 更新")));
		// Before the directories are fetched a second later, the book fetched first leaves the server.
		server.data.getAsJsonArray("books").remove(server.book("1003"));
		idle(1000);
		waitFor(() -> SPUtil.getInt("chap_count_1001", 0) == 7);
		assertEquals(1, server.hits("book/1003/chapter"));
		assertEquals(0, SPUtil.getInt("chap_count_1003", 0));
	}

	@Test
	public void signedOutDeleteStaysOnTheDeviceAndTheListsHeaderIsNoBook() throws Exception {
		guided(1);
		shelved("1002", "1001");
		SPUtil.putBoolean("isListView", true);
		open();
		ListView list = (ListView) rack().findViewById(R.id.lv_booklist);
		idle(50);
		longPress(list, 0);
		assertNull(shadowOf(rack()).peekNextStartedActivity());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertStarted(MyBookFreeBenefitsActivity.class, startedForResult(rack()).intent);
		// The mask closes the menu without an action.
		longPress(list, 2);
		ShadowActivity.IntentForResult request = startedForResult(rack());
		MyBookLongActivity menu = screen(MyBookLongActivity.class, request.intent).get();
		menu.findViewById(R.id.zhezhao).performClick();
		answer(request, menu);
		assertNull(shadowOf(rack()).peekNextStartedActivity());
		assertEquals(Arrays.asList("1001", "1002"), ids(BookFileUtils.readCacheBooklist()));

		longPress(list, 2);
		request = startedForResult(rack());
		menu = screen(MyBookLongActivity.class, request.intent).get();
		menu.findViewById(R.id.delete).performClick();
		answer(request, menu);
		assertEquals("本地删除成功", ShadowToast.getTextOfLatestToast());
		idle(50);
		assertEquals(2, list.getChildCount());
		assertEquals("山海行记", text(list.getChildAt(1), R.id.book_name));
		assertEquals(Arrays.asList("1001"), ids(BookFileUtils.readCacheBooklist()));
		assertEquals(0, server.hits("follow/1002/2/del"));
	}

	@Test
	public void deletingAnUpdatedBookLeavesItsTagOnNoOtherBook() throws Exception {
		guided(1);
		shelved("1002", "1003", "1001");
		// The last sync found new chapters of the first two books.
		SPUtil.putBoolean("isUpdata_1001", true);
		SPUtil.putBoolean("isUpdata_1003", true);
		open();
		assertEquals(Arrays.asList("山海行记 未读 更新", "月下小院 未读 更新", "剑落长河 未读"), cells());
		// The first book deleted from the list: its rows, and the grid's cells, pass to the books after it.
		more(R.id.ll_list_show);
		ListView list = (ListView) rack().findViewById(R.id.lv_booklist);
		idle(50);
		longPress(list, 1);
		ShadowActivity.IntentForResult request = startedForResult(rack());
		MyBookLongActivity menu = screen(MyBookLongActivity.class, request.intent).get();
		menu.findViewById(R.id.delete).performClick();
		answer(request, menu);
		idle(50);
		assertEquals("剑落长河", text(list.getChildAt(2), R.id.book_name));
		assertNull(((SimpleTagImageView) list.getChildAt(2).findViewById(R.id.book_pic)).getTagText());
		more(R.id.ll_grid_show);
		assertEquals(Arrays.asList("月下小院 未读 更新", "剑落长河 未读"), cells());
		// The next one deleted on the manage screen: its cell passes to the last book.
		more(R.id.ll_book_manage);
		request = startedForResult(rack());
		MyBookDel manage = screen(MyBookDel.class, request.intent).get();
		GridView books = (GridView) manage.findViewById(R.id.gv_booklist);
		idle(50);
		books.performItemClick(books.getChildAt(0), 0, 0);
		manage.findViewById(R.id.tv_book_del_count).performClick();
		ShadowActivity.IntentForResult confirm = startedForResult(manage);
		MyBookDelPrompt prompt = screen(MyBookDelPrompt.class, confirm.intent).get();
		prompt.findViewById(R.id.tv_book_del_ok).performClick();
		shadowOf(manage).receiveResult(confirm.intent, shadowOf(prompt).getResultCode(), delivered(shadowOf(prompt).getResultIntent()));
		idle(50);
		assertEquals("剑落长河", text(books.getChildAt(0), R.id.book_name));
		assertNull(((SimpleTagImageView) books.getChildAt(0).findViewById(R.id.book_pic)).getTagText());
	}

	@Test
	public void aGiftBookJoiningTheListLeavesEveryBookRowABookRow() throws Exception {
		guided(1);
		shelved("1001");
		SPUtil.putBoolean("isListView", true);
		open();
		// A festival link whose gift, a book, joins the shelf in front.
		festivalGift();
		idle(50);
		ListView list = (ListView) rack().findViewById(R.id.lv_booklist);
		assertEquals(3, list.getChildCount());
		for (int i = 1; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.book_pic).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.rl_imgs).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.update_time).getVisibility());
			assertEquals(app.getColor(R.color.C_333333), ((TextView) row.findViewById(R.id.book_name)).getCurrentTextColor());
		}
	}

	@Test
	public void booksWithoutASortGoThroughASyncAndAFestivalGift() throws Exception {
		guided(1);
		login();
		// The shelf as the preinstalled books leave it when the server gives them no sort: unsorted.
		SPUtil.putBoolean("yuZhangBook", false);
		ArrayList<BookBean> preinstalled = new ArrayList<BookBean>();
		for (String id : new String[] { "1003", "1001", "1002" }) {
			preinstalled.add(bean(id));
			StubServer.shelf(account()).add(id);
		}
		BookFileUtils.saveBooks(preinstalled);
		open();
		// A sync finds a new chapter of one book and sorts the other two.
		publish("1003");
		pullDown();
		waitFor(() -> cells().contains("月下小院 未读 更新"));
		// A festival's gift goes in front of the books, the first of which still has no sort.
		festivalGift();
		assertEquals(Arrays.asList("1005", "1003", "1002", "1001"), ids(BookFileUtils.readCacheBooklist()));
	}

	/** A festival link is opened, and its gift, book 1005, joins the shelf when the home screen comes back. */
	private void festivalGift() throws Exception {
		SPUtil.putString("sequence", "READ2026");
		SPUtil.putBoolean("isSequence", true);
		home.pause();
		home.resume();
		waitFor(() -> BookFileUtils.isExistsInBooks("1005"));
	}
}
