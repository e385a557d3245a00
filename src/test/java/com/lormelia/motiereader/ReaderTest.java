package com.lormelia.motiereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.BookChapter;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.read.engine.CanvasTag.ClickRange;
import com.lormelia.read.engine.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The reader: ReaderDetailActivity over the read engine, against the stub server. */
public class ReaderTest extends AppTest {

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shelf reads the screen density for the engine's status pages when the app starts.
		PublicUtil.getDensity(RuntimeEnvironment.getApplication());
	}

	/** Closes the screens a test left open: the engine's singletons go with the reader. */
	@After
	public void close() {
		for (ActivityController<? extends Activity> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	/** The intent BookDesActivity's "start reading" sends for the sample book. */
	private Intent reader(String bookId, String chapterId) {
		JsonObject book = server.book(bookId);
		BookBean bean = server.gson.fromJson(server.bookBean(book), BookBean.class);
		return new Intent(RuntimeEnvironment.getApplication(), ReaderDetailActivity.class).putExtra("bookid", bookId)
				.putExtra("chapterid", chapterId).putExtra("bookname", bean.getName()).putExtra("flag", "book_des")
				.putExtra("pos", 1).putExtra("writername", bean.getAuthorName()).putExtra("bookDes", bean);
	}

	/**
	 * Starts the reader and waits until its page is drawn. The server holds its answers until the screen is
	 * up: the library drops answers whose handler was collected before the main looper ran.
	 */
	private ActivityController<ReaderDetailActivity> open(Intent intent, String shown) throws Exception {
		ActivityController<ReaderDetailActivity> controller;
		synchronized (server) {
			controller = Robolectric.buildActivity(ReaderDetailActivity.class, intent).setup();
		}
		screens.add(controller);
		see(shown);
		return controller;
	}

	/** Lets the app run, its clock advancing, until the condition holds; fails after 10 s. */
	private void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			assertTrue("timed out " + condition, System.currentTimeMillis() < end);
			idle(5);
		}
	}

	/** Waits until the current page shows the text and returns what it shows. */
	private String see(final String text) throws Exception {
		final String[] page = { "" };
		await(new Callable<Boolean>() {
			public Boolean call() {
				Document doc = Document.Instance();
				return doc.book != null && (page[0] = page()).contains(text);
			}

			@Override
			public String toString() {
				return "on " + page[0];
			}
		});
		return page[0];
	}

	/** Redraws the current page as the reader shows it and returns the texts drawn on it. */
	private String page() {
		ShadowLegacyCanvas canvas = Shadow.extract(Document.Instance().pageView.GetCanvas(1));
		canvas.resetCanvasHistory();
		Document.Instance().RefreshPages();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			text.append(canvas.getDrawnTextEvent(i).text);
		}
		return text.toString();
	}

	/** A tap on the page at the given share of its width and height. */
	private void tap(float x, float y) {
		View view = Document.Instance().pageView;
		long now = SystemClock.uptimeMillis();
		x *= Document.Instance().pageView.mWidth;
		y *= Document.Instance().pageView.mHeight;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	/** A tap in the middle of a tap zone the current page drew. */
	private void tap(ClickRange range) {
		RectF rect = Document.Instance().pageView.GetCanvas(1).clickRanges.get(range);
		tap(rect.centerX() / Document.Instance().pageView.mWidth, rect.centerY() / Document.Instance().pageView.mHeight);
	}

	private void login() {
		SPUtil.putString("user_id", "501");
		SPUtil.putString("token", "token501");
	}

	@Test
	public void opensTheChapterTheCallerNames() throws Exception {
		// An earlier read stopped on page 2 of chapter 3; "start reading" asks for the first chapter.
		SPUtil.putInt("1001chaptep_rec", 3);
		SPUtil.putInt("1001recCurPage", 2);
		open(reader("1001", "1001001"), "清晨的雾气");
		assertEquals(1, server.hits("book/1001/chapter"));
		String page = page();
		assertTrue(page, page.startsWith("第一章清晨的雾气还没有散去，小镇的石板路上"));
		assertTrue(page, page.contains("1/3"));
		tap(0.9f, 0.5f);
		page = see("2/3");
		assertTrue(page, page.contains("第一次写远行的故事，谢谢你读到这里。明天见。"));
		tap(0.9f, 0.5f);
		page = see("打赏");
		assertTrue(page, page.contains("投票评论享读"));
	}

	@Test
	public void cachesChaptersEncryptedAndReadsThemOffline() throws Exception {
		open(reader("1001", "1001001"), "清晨的雾气").pause().stop().destroy();
		File cached = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/1001/1001001");
		assertTrue(cached.isFile());
		assertFalse(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("清晨"));
		// Offline the directory and the chapters read come from the cache.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ReaderDetailActivity activity = open(reader("1001", "1001001"), "清晨的雾气").get();
		assertEquals(1, server.hits("book/1001/chapter"));
		assertEquals(1, server.hits("book/1001_1001001"));
		for (int i = 0; i < 3; i++) {
			tap(0.9f, 0.5f);
		}
		see("他推开木窗");
		// A chapter never fetched asks for the network.
		for (int i = 0; i < 3; i++) {
			tap(0.9f, 0.5f);
		}
		see("无网络链接，请重新设置网络");
		tap(ClickRange.E_NoNetwork);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(activity).getAction());
	}

	@Test
	public void turnsPagesAndChaptersAndKeepsThePlace() throws Exception {
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001001"), "清晨的雾气");
		for (int i = 0; i < 3; i++) {
			tap(0.9f, 0.5f);
		}
		assertTrue(see("第二章").contains("1/3"));
		tap(0.1f, 0.5f);
		see("打赏");
		// The menu: the next chapter button, then the progress bar to page 2.
		tap(0.5f, 0.5f);
		ReaderDetailActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_bottom).getVisibility());
		activity.findViewById(R.id.plan_x_img).performClick();
		see("第二章");
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar2);
		assertEquals(2, bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.plan_text)).getText().toString());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(see("2/3").contains("第二章"));
		// Leaving keeps the place; the shelf opens the book there again.
		controller.pause().stop().destroy();
		assertEquals(2, SPUtil.getInt("1001chaptep_rec", 0));
		assertEquals(2, SPUtil.getInt("1001recCurPage", 0));
		Intent shelf = new Intent(RuntimeEnvironment.getApplication(), ReaderDetailActivity.class).putExtra("bookid", "1001")
				.putExtra("chapterid", "").putExtra("flag", "").putExtra("bookname", "山海行记").putExtra("writername", "林远舟");
		activity = open(shelf, "2/3").get();
		assertTrue(page().contains("第二章"));
		// The catalog opens BookChapter; the chapter chosen there (stored as BookChapter does) opens.
		tap(0.5f, 0.5f);
		activity.findViewById(R.id.catalog).performClick();
		Intent catalog = next(activity);
		assertEquals(BookChapter.class.getName(), catalog.getComponent().getClassName());
		assertEquals("1001", catalog.getStringExtra("book_id"));
		assertEquals("山海行记", catalog.getStringExtra("bookname"));
		SPUtil.putInt("1001recCurPage", 1);
		SPUtil.putInt("1001chaptep_rec", 3);
		shadowOf(activity).receiveResult(catalog, 1234, new Intent().putExtra("isResOpenDoc", true));
		assertTrue(see("第四章").contains("1/3"));
	}
}
