package com.lormelia.motiereader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.BookChapter;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.DesBookBuy;
import com.lormelia.motiereader.activity.DesChapterBuy;
import com.lormelia.motiereader.activity.HuiYingActivity;
import com.lormelia.motiereader.activity.LoginActivity;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.activity.ReaderSettingMore;
import com.lormelia.motiereader.activity.RechargePage;
import com.lormelia.motiereader.activity.RewardActivity1;
import com.lormelia.motiereader.activity.SendCommentActivity;
import com.lormelia.motiereader.activity.VoteActivity;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.Text;
import com.lormelia.motiereader.db.DownloadInfo;
import com.lormelia.motiereader.db.DownloadService;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.EncryptUtils;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.view.SimpleTextViewHelper;
import com.lormelia.read.engine.Book;
import com.lormelia.read.engine.CanvasTag.ClickRange;
import com.lormelia.read.engine.Chapter;
import com.lormelia.read.engine.Document;
import com.lormelia.read.engine.PageOverlapView;
import com.lormelia.read.engine.PageStyle;
import com.lormelia.read.engine.cmd.CmdText;
import com.lormelia.read.engine.cmd.Command;
import com.lormelia.read.engine.cmd.WordLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The reader: ReaderDetailActivity over the read engine, against the stub server. */
public class ReaderTest extends AppTest {

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void density() {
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

	/**
	 * Redraws the current page as the reader shows it and returns the texts drawn on it. A draw of the page on
	 * the engine's own thread can change the canvas's record while it is read: it is then drawn and read again.
	 */
	private String page() {
		for (int attempt = 1;; attempt++) {
			ShadowLegacyCanvas canvas = Shadow.extract(Document.Instance().pageView.GetCanvas(1));
			canvas.resetCanvasHistory();
			Document.Instance().RefreshPages();
			try {
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
					text.append(canvas.getDrawnTextEvent(i).text);
				}
				return text.toString();
			} catch (RuntimeException e) {
				if (attempt == 3) {
					throw e;
				}
			}
		}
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

	/**
	 * A tap in the middle of a tap zone the current page drew (drawn afresh when neighbouring chapters load),
	 * once no answer is on its way and no draw of the current chapter is under way: either would draw the page
	 * again on another thread, replacing the zone. The host's graphics measure no text bounds, so a zone sized
	 * by them is empty: it gets a few pixels around its place, as a device would measure.
	 */
	private void tap(final ClickRange range) throws Exception {
		final RectF[] rect = new RectF[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !requestInFlight() && Document.Instance().book.GetCurChapter().AllowFilp()
						&& (rect[0] = Document.Instance().pageView.GetCanvas(1).clickRanges.get(range)) != null;
			}
		});
		if (rect[0].isEmpty()) {
			rect[0].inset(-8, -8);
		}
		tap(rect[0].centerX() / Document.Instance().pageView.mWidth, rect[0].centerY() / Document.Instance().pageView.mHeight);
	}

	/** Turns the page forward or back, a tap on the page's right or left side, once the engine lets it turn. */
	private void turn(final boolean forward) throws Exception {
		final Book book = Document.Instance().book;
		final int chapter = book.chapterDataIndex;
		final int page = book.curIndex;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return forward ? book.AllowFlipNxtPage() : book.AllowFlipPrePage();
			}
		});
		tap(forward ? 0.9f : 0.1f, 0.5f);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return book.chapterDataIndex != chapter || book.curIndex != page;
			}
		});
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
		turn(true);
		page = see("2/3");
		assertTrue(page, page.contains("第一次写远行的故事，谢谢你读到这里。明天见。"));
		turn(true);
		page = see("打赏");
		assertTrue(page, page.contains("投票评论享读"));
	}

	@Test
	public void cachesChaptersEncryptedAndReadsThemOffline() throws Exception {
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001001"), "清晨的雾气");
		final File cached = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/1001/1001001");
		final File next = new File(cached.getParentFile(), "1001002");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return cached.length() > 16 && next.length() > 16;
			}
		});
		controller.pause().stop().destroy();
		assertFalse(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("清晨"));
		// Offline the directory and the chapters read come from the cache.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ReaderDetailActivity activity = open(reader("1001", "1001001"), "清晨的雾气").get();
		assertEquals(1, server.hits("book/1001/chapter"));
		assertEquals(1, server.hits("book/1001_1001001"));
		for (int i = 0; i < 3; i++) {
			turn(true);
		}
		see("他推开木窗");
		// A chapter never fetched asks for the network.
		for (int i = 0; i < 3; i++) {
			turn(true);
		}
		see("无网络链接，请重新设置网络");
		tap(ClickRange.E_NoNetwork);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(activity).getAction());
	}

	@Test
	public void turnsPagesAndChaptersAndKeepsThePlace() throws Exception {
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001001"), "清晨的雾气");
		for (int i = 0; i < 3; i++) {
			turn(true);
		}
		assertTrue(see("1/3").contains("第二章"));
		turn(false);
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
		assertTrue(see("1/3").contains("第四章"));
	}

	@Test
	public void theProgressBarShowsThePageAndATouchWithoutDragKeepsIt() throws Exception {
		// The first chapter is made longer than the second's three pages.
		JsonArray text = server.book("1001").getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("paragraphs");
		text.addAll(text.deepCopy());
		ReaderDetailActivity activity = open(reader("1001", "1001002"), "第二章").get();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar2);
		tap(0.5f, 0.5f);
		assertEquals(2, bar.getMax());
		tap(0.5f, 0.5f);
		// Back on the first chapter's last page, the menu's bar stands there.
		turn(false);
		Book book = Document.Instance().book;
		int last = book.GetCurChapter().PageSize();
		assertTrue(String.valueOf(last), last > 3);
		tap(0.5f, 0.5f);
		assertEquals(last - 1, bar.getProgress());
		// A touch on the bar released without a drag keeps the page.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(last, book.curIndex);
		assertTrue(see("打赏").contains("第一章"));
	}

	@Test
	public void menuSettingsApplyToThePagesAndStay() throws Exception {
		// The stored background applies on opening.
		SPUtil.putInt("bg_model", 2);
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001001"), "清晨的雾气");
		ReaderDetailActivity activity = controller.get();
		Document doc = Document.Instance();
		assertEquals(0xFFCCEEDD, doc.pagefactory.css.bgColor);
		tap(0.5f, 0.5f);
		activity.findViewById(R.id.setting).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_settings).getVisibility());
		// Font size 22 goes up to 32 in steps of 2 and down to 16; the pages are laid out again.
		assertTrue(page().contains("少年数了数钱袋"));
		for (int i = 0; i < 6; i++) {
			activity.findViewById(R.id.ziti_jia).performClick();
		}
		assertEquals("字体已经最大", ShadowToast.getTextOfLatestToast());
		assertEquals("32", ((TextView) activity.findViewById(R.id.fontSize)).getText().toString());
		assertEquals(32 * PageStyle.density, doc.pagefactory.css.GetContentPaint().getTextSize(), 0.01);
		assertFalse(page().contains("少年数了数钱袋"));
		for (int i = 0; i < 9; i++) {
			activity.findViewById(R.id.ziti_jian).performClick();
		}
		assertEquals("字体已经最小", ShadowToast.getTextOfLatestToast());
		assertEquals(16, SPUtil.getInt("fontSize", 0));
		activity.findViewById(R.id.jianju_da).performClick();
		assertEquals(0.75f, doc.pagefactory.css.lineSpaceingRatio, 0);
		activity.findViewById(R.id.iv_btn03).performClick();
		assertTrue(activity.findViewById(R.id.iv_btn03).isSelected());
		assertEquals(0xFFCCDDED, doc.pagefactory.css.bgColor);
		assertEquals(4, SPUtil.getInt("bg_model", 0));
		activity.findViewById(R.id.model).performClick();
		assertTrue(doc.pagefactory.css.isNighttime);
		assertTrue(doc.pagefactory.css.bg != null);
		activity.findViewById(R.id.tv_translation).performClick();
		assertTrue(doc.pageView instanceof PageOverlapView);
		assertEquals(doc.pageView, ((ViewGroup) activity.findViewById(R.id.document)).getChildAt(0));
		activity.findViewById(R.id.tv_none).performClick();
		assertEquals(3, doc.animIndex);
		SeekBar light = (SeekBar) activity.findViewById(R.id.seekBar1);
		shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 40, true);
		assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.01);
		((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
		assertTrue(SPUtil.getBoolean("isAutoBrightness", false));
		// A new reader starts with these settings.
		controller.pause().stop().destroy();
		open(reader("1001", "1001001"), "清晨的雾气");
		doc = Document.Instance();
		assertEquals(16 * PageStyle.density, doc.pagefactory.css.GetContentPaint().getTextSize(), 0.01);
		assertEquals(0.75f, doc.pagefactory.css.lineSpaceingRatio, 0);
		assertTrue(doc.pagefactory.css.isNighttime);
		assertEquals(3, doc.animIndex);
	}

	@Test
	public void moreSettingsDownloadAndApplyAFont() throws Exception {
		ReaderDetailActivity reader = open(reader("1001", "1001001"), "清晨的雾气").get();
		tap(0.5f, 0.5f);
		reader.findViewById(R.id.setting).performClick();
		reader.findViewById(R.id.setting_more).performClick();
		Intent more = next(reader);
		assertEquals(2, more.getIntExtra("anim", 0));
		assertEquals(1, more.getIntExtra("typeface_check_dex", 0));
		ActivityController<ReaderSettingMore> settings = Robolectric.buildActivity(ReaderSettingMore.class, more).setup();
		screens.add(settings);
		final ListView list = (ListView) settings.get().findViewById(R.id.listview);
		// A font is chosen only once it is downloaded.
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertEquals(1, SPUtil.getInt("typeface_check", 1));
		list.getChildAt(6).findViewById(R.id.down).performClick();
		final DownloadInfo download = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDownloadInfo("1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return download.isSuccess();
			}
		});
		File font = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/font/FZXKT.ttf");
		assertArrayEquals(StubServer.read("/reader-fonts/FZXKT_GB18030.ttf"), Files.readAllBytes(font.toPath()));
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertEquals(2, SPUtil.getInt("typeface_check", 1));
		// The page-turn rows switch the open reader's page view.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle(100);
		assertEquals(1, SPUtil.getInt("PageFilp", 0));
		assertTrue(Document.Instance().pageView instanceof PageOverlapView);
		// Leaving sets the font on the reader's pages.
		assertEquals(null, Document.Instance().pagefactory.css.GetContentPaint().getTypeface());
		settings.pause().stop().destroy();
		assertTrue(Document.Instance().pagefactory.css.GetContentPaint().getTypeface() != null);
	}

	@Test
	public void paidChapterShowsThePurchasePagesAndStaysUnpaid() throws Exception {
		// Not logged in: the VIP login page, whose button goes to LoginActivity.
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001005"), "本章节为VIP章节，需登录");
		ReaderDetailActivity activity = controller.get();
		tap(ClickRange.D_NotLogged);
		assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
		// Back from logging in, the chapter is asked for again: the balance (0) is short of its price.
		login();
		controller.pause().resume();
		String page = see("余额不足,充值阅读本章");
		assertTrue(page, page.contains("10青川币") && page.contains("余额 : 0青川币 | 0阅读券"));
		tap(ClickRange.F_InsufficientBalance);
		assertEquals(RechargePage.class.getName(), next(activity).getComponent().getClassName());
		tap(ClickRange.H_BulkPurchase);
		Intent bulk = next(activity);
		assertEquals(DesChapterBuy.class.getName(), bulk.getComponent().getClassName());
		assertEquals("1001", bulk.getStringExtra("book_id"));
		assertEquals("1001005", bulk.getStringExtra("startChapeterID"));
		tap(ClickRange.B_AutoBuy);
		assertTrue(SPUtil.getBoolean("1001_zdbuy", false));
		JsonObject user = account();
		assertEquals("0", user.get("balance").getAsString());
		assertEquals("[]", String.valueOf(user.get("bought")));
		// The test tops the account up itself: now the chapter is offered and bought from the balance.
		user.addProperty("balance", "30");
		controller.pause().resume();
		see("立即购买本章");
		tap(ClickRange.A_Buy);
		assertTrue(see("她把信纸折好放进袖中").contains("第五章"));
		assertEquals("20", user.get("balance").getAsString());
	}

	@Test
	public void wholeBookTitleIsBoughtWhole() throws Exception {
		login();
		ReaderDetailActivity activity = open(reader("1005", "1005005"), "余额不足,充值阅读全本").get();
		assertTrue(page().contains("200青川币"));
		tap(0.5f, 0.2f);
		activity.findViewById(R.id.tv_buy).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent buy = next(activity);
		assertEquals(DesBookBuy.class.getName(), buy.getComponent().getClassName());
		assertEquals("200", buy.getStringExtra("realPrice"));
		assertEquals("1005", buy.getStringExtra("bookid"));
	}

	/** The next screen the activity started, checked to be of the class. */
	private Intent started(Activity activity, Class<?> screen) {
		Intent intent = next(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void readerLinksOpenTheirScreens() throws Exception {
		login();
		JsonObject user = account();
		// The test marks the last chapter bought itself.
		JsonArray bought = new JsonArray();
		bought.add("1001006");
		user.add("bought", bought);
		final ReaderDetailActivity activity = open(reader("1001", "1001006"), "第六章").get();
		tap(0.5f, 0.5f);
		activity.findViewById(R.id.image_huiying).performClick();
		HuiYingActivity responses = start(started(activity, HuiYingActivity.class));
		assertEquals("山海行记", ((TextView) responses.findViewById(R.id.tv_title)).getText().toString());
		activity.findViewById(R.id.image_dashan).performClick();
		assertEquals("1001", started(activity, RewardActivity1.class).getStringExtra("bookid"));
		activity.findViewById(R.id.image_more).performClick();
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		more.findViewById(R.id.tv_bookdes).performClick();
		assertEquals("1001", started(activity, BookDesActivity.class).getStringExtra("bookId"));
		more.findViewById(R.id.tv_book_vote).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent vote = started(activity, VoteActivity.class);
		assertEquals("3", vote.getStringExtra("userSupportCount"));
		assertEquals("37/12/5 true", vote.getStringExtra("tjp") + "/" + vote.getStringExtra("qdp") + "/"
				+ vote.getStringExtra("goldNum") + " " + vote.getBooleanExtra("isgold", false));
		assertEquals("1001", vote.getStringExtra("bookid"));
		// The chapter's footer: comment on this book, reward, share.
		tap(0.5f, 0.5f);
		turn(true);
		turn(true);
		see("打赏");
		tap(ClickRange.K_Comment);
		assertEquals("1001", started(activity, SendCommentActivity.class).getStringExtra("bookid"));
		tap(ClickRange.I_Reward);
		assertEquals(2, started(activity, RewardActivity1.class).getIntExtra("readFlag", 0));
		tap(ClickRange.L_Share);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.hits("v2/shareV2/1001") == 1;
			}
		});
		// Past the last chapter the back cover recommends books of the same group.
		tap(0.9f, 0.5f);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Document.Instance().book.tuijianBookList != null;
			}
		});
		tap(ClickRange.M_End_image1);
		assertEquals("1002", started(activity, BookDesActivity.class).getStringExtra("bookId"));
		// Back on a book not on the shelf offers to add it; adding follows it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shoucang_layout).getVisibility());
		activity.findViewById(R.id.shoucang_text).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(BookFileUtils.isExistsInBooks("1001"));
		assertTrue(StubServer.shelf(user).contains(new JsonPrimitive("1001")));
	}

	/** The chapters the store holds as read by the user id ("" for the device), in the order read. */
	private List<String> read(String userId) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("read_chapter.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery("SELECT chapterId FROM read_chapter WHERE userId = ? ORDER BY _id", new String[] { userId });
		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	@Test
	public void chaptersReadAreRecordedAndTheShelfIsTold() throws Exception {
		final List<Intent> told = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("com.lormelia.broadcast.MY_NEWBOOK"));
		// Logged out, a book off the shelf: the device's read is kept and the shelf is not told.
		open(reader("1001", "1001001"), "清晨的雾气").pause().stop().destroy();
		idle(10);
		assertEquals(Arrays.asList("1001001"), read(""));
		assertEquals(0, told.size());
		// Logged in, the book on the shelf: the device's reads go to the user too, and leaving tells the shelf.
		login();
		BookFileUtils.addFirstBook(server.gson.fromJson(server.bookBean(server.book("1001")), BookBean.class));
		ActivityController<ReaderDetailActivity> controller = open(reader("1001", "1001001"), "清晨的雾气");
		assertEquals(Arrays.asList("1001001"), read("501"));
		for (int i = 0; i < 3; i++) {
			turn(true);
		}
		assertTrue(see("1/3").contains("第二章"));
		controller.pause();
		idle(10);
		assertEquals(Arrays.asList("1001001", "1001002"), read(""));
		assertEquals(Arrays.asList("1001001", "1001002"), read("501"));
		assertEquals(1, told.size());
	}

	@Test
	public void refusedDirectoryLeavesAReaderThatStillCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderDetailActivity.class).putExtra("bookid", "9999")
				.putExtra("chapterid", "9999001").putExtra("bookname", "无此书");
		ActivityController<ReaderDetailActivity> controller;
		synchronized (server) {
			controller = Robolectric.buildActivity(ReaderDetailActivity.class, intent).setup();
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "书籍不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ReaderDetailActivity activity = controller.get();
		// The menu key finds no book to show the menu for.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.findViewById(R.id.cancel_text).performClick();
		idle(400);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void pageOneTurnsBackOnlyOnceThePreviousChapterIsThere() {
		// The third entry is open on page 1 of 2; the previous chapter's slot has not loaded yet.
		Book book = new Book(RuntimeEnvironment.getApplication(), "1001");
		book.chapterDataIndex = 2;
		Chapter chapter = book.GetCurChapter();
		chapter.state.success = true;
		chapter.GetPages().add(new Vector<WordLine>());
		chapter.GetPages().add(new Vector<WordLine>());
		assertFalse(book.AllowFlipPrePage());
		book.GetPreChapter().state.success = true;
		assertTrue(book.AllowFlipPrePage());
	}

	/** The texts of the lines the engine laid out, with each line's command kind and text type. */
	private List<String> lines(String content) {
		Chapter chapter = new Chapter(Document.Instance().context, "1001");
		chapter.SetContent(content);
		List<String> lines = new ArrayList<String>();
		for (Vector<WordLine> page : chapter.GetPages()) {
			for (WordLine line : page) {
				lines.add(line.cmd instanceof CmdText ? ((CmdText) line.cmd).textType + ":" + ((CmdText) line.cmd).GetText()
						: line.cmd.getClass().getSimpleName());
			}
		}
		return lines;
	}

	private static String repeat(String text, int times) {
		return new String(new char[times]).replace("\0", text);
	}

	@Test
	public void aLineNeverStartsWithClosingMarks() throws Exception {
		open(reader("1001", "1001001"), "清晨的雾气");
		int width = lines(repeat("甲", 900) + "\n").get(0).length() - 2;
		// One closing mark after a full line joins that line.
		assertEquals(Arrays.asList("0:" + repeat("甲", width) + "。", "0:乙"), lines(repeat("甲", width) + "。乙\n"));
		// Two of them take the line's last character to the next line with them.
		assertEquals(Arrays.asList("0:" + repeat("甲", width - 1), "0:乙。”丙"), lines(repeat("甲", width - 1) + "乙。”丙\n"));
	}

	@Test
	public void chapterTextBecomesTheEngineMarkup() throws Exception {
		String markup = Command.createNormalCmd("第一章  远  行", "段一<br/>段二", "作者 的话\n\n再会");
		assertEquals("┣╋font┃title┃size=25┃color=0xFF000000┃第一章 远 行╋┫\n┣╋line┃lineWidth=2┃lineColor=0xffffff╋┫\n段一\n段二"
				+ "\n┣╋font┃zzs┃size=20┃color=0xFF00ff00┃作者的话╋┫\n┣╋font┃zzs┃size=20┃color=0xFF00ff00┃再会╋┫\n┣╋interaction╋┫\n", markup);
		open(reader("1001", "1001001"), "清晨的雾气");
		assertEquals(Arrays.asList("CmdBlank", "2:第一章 远 行", "CmdLine", "0:段一", "0:段二", "CmdBlank", "3:作者的话", "3:再会",
				"CmdAction"), lines(markup));
		Paint paint = new Paint();
		Command.SetPaint("┣╋font┃size=20┃color=0xFF00ff00┃align=CENTER┃文字╋┫", paint, 2);
		assertEquals(40, paint.getTextSize(), 0);
		assertEquals(0xFF00FF00, paint.getColor());
		assertEquals(Paint.Align.CENTER, paint.getTextAlign());
	}

	@Test
	public void anImageAtAPageEndLeavesNoEmptyPageAndPagesCountFromZero() throws Exception {
		open(reader("1001", "1001001"), "清晨的雾气");
		Chapter chapter = new Chapter(Document.Instance().context, "1001");
		chapter.SetContent(repeat("甲\n┣╋img┃a.png╋┫\n", 60));
		for (Vector<WordLine> page : chapter.GetPages()) {
			assertFalse(page.isEmpty());
		}
		assertSame(chapter.GetPages().get(0), chapter.GetPages(0));
		assertTrue(chapter.GetPages(chapter.PageSize()).isEmpty());
	}

	@Test
	public void theOldReadersTextNodesWithoutABreakBetweenTakeLinesOfTheirOwn() {
		SimpleTextViewHelper helper = new SimpleTextViewHelper();
		helper.setContext(RuntimeEnvironment.getApplication());
		List<Text> texts = helper.publishHtml("", "<p>甲</p><p>乙</p>", null, 40, null).get(0).getStrList();
		assertEquals("甲乙", texts.get(0).getStr() + texts.get(1).getStr());
		assertTrue(texts.get(1).getY() > texts.get(0).getY());
	}

	@Test
	public void cachedChaptersRoundTripAndADamagedOneIsFetchedAgain() throws Exception {
		File book = new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/1001");
		// A writer that leaves an empty folder at the file's path still gets one readable file.
		File file = new File(book, "1001003");
		file.mkdirs();
		EncryptUtils.encrypt(file, "key", "{\"content\":\"正文\"}");
		assertTrue(file.isFile());
		assertEquals("{\"content\":\"正文\"}", EncryptUtils.decrypt(file, "key"));
		assertFalse("{\"content\":\"正文\"}".equals(EncryptUtils.decrypt(file, "other key")));
		// A cached chapter that does not decrypt shows the failure page; retrying fetches and caches it again.
		final File damaged = new File(book, "1001001");
		Files.write(damaged.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
		open(reader("1001", "1001001"), "数据加载失败，失败原因(file)");
		assertEquals(0, server.hits("book/1001_1001001"));
		tap(ClickRange.G_LoadingFailed);
		see("清晨的雾气");
		assertEquals(1, server.hits("book/1001_1001001"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return damaged.length() > 16;
			}
		});
	}
}
