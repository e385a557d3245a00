/*
 * Exercises the home screen's selection tab and the screens reached from it, against a stub server
 * whose JSON data some tests extend. home() stores a channel in preferences and opens the tab;
 * page(), web() and loaded() then reach each pager fragment's web view and the last address it was
 * given. html() and links() fetch that page from the server, and tap() feeds a link to the page's
 * web view client and returns the screen it started. Native lists are read through their adapters
 * with names() and texts(), while pullDown(), pull() and network() bring about refreshes and
 * offline states.
 */
package com.lormelia.motiereader.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.AppTest;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.CateDetailActivity;
import com.lormelia.motiereader.activity.CateRankActivity;
import com.lormelia.motiereader.activity.CateRankActivity1;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.SearchNew;
import com.lormelia.motiereader.activity.SearchResultActivity;
import com.lormelia.motiereader.activity.WebViewActivity2;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.fragement.RankFragement;
import com.lormelia.motiereader.tab.select.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The selection tab's pages and channels, their links, rankings, categories and search. */
public class SelectTest extends AppTest {

	/**
	 * The Robolectric application, used as the context for the intents and for the connectivity
	 * service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The home screen after the guide chose the channel, on its selection tab. */
	private ActivityController<HomeActivity> home(int channel) {
		// Both channel keys get the same value; the channel switch test shows a channel tap writes
		// both as well.
		SPUtil.putBoolean("first_app", true);
		SPUtil.putInt("select_setting", channel);
		SPUtil.putInt("current_channel", channel);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		// radio1 is the selection tab; idling 500 ms lets the tab and its pager pages be created
		// before callers look them up.
		home.get().findViewById(R.id.radio1).performClick();
		idle(500);
		return home;
	}

	private static MainActivity tab(ActivityController<HomeActivity> home) {
		// The selection tab runs as an activity inside HomeActivity's LocalActivityManager, so the
		// current one is the tab's MainActivity.
		return (MainActivity) home.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Page i of the tab's pager. */
	private static Fragment page(MainActivity tab, int i) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page is
		// found only once the pager has created it, and null is returned before that.
		return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	private static WebView web(Fragment page) {
		// Each web page fragment wraps its WebView in a pull-to-refresh view with the id
		// classifyWebview.
		return ((PullToRefreshWebView) page.getView().findViewById(R.id.classifyWebview)).getRefreshableView();
	}

	private static String loaded(Fragment page) {
		// The shadow records the last address given to the web view; the tests compare addresses
		// rather than rendered content.
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	/** The page as the web view gets it from the server. */
	private static String html(String url) throws Exception {
		// Opened with java.net.URL against the stub server and read whole as UTF-8;
		// try-with-resources closes the stream even when reading fails, and readAllBytes needs
		// Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The addresses the page links, in order. */
	private static List<String> links(String url) throws Exception {
		List<String> links = new ArrayList<String>();
		// Matches each double-quoted href in the HTML and undoes the &amp; escape, so a link
		// compares equal to an address built with a plain &.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html(url));
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links;
	}

	/** A tap on the link in the page: the screen it opens, or null. */
	private Intent tap(ActivityController<HomeActivity> home, Fragment page, String link) {
		// The return value is ignored; what counts is whether the client started a screen, so a
		// link loaded in place or refused yields null.
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link);
		return next(home.get());
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Only shown, non-empty TextViews count, so hidden views and blank labels drop out;
		// buttons and radio buttons are TextViews and count too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Depth-first in layout child order; the instanceof test in the loop condition ends the
		// loop at once for a view that is not a group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger's pull down across the view. */
	private void pullDown(View view) {
		// One time base for the whole gesture: down at y 50, moves to 350 and 650, up at 650, a
		// 600-pixel drag over 30 ms; idling 200 ms afterwards lets the refresh start.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 350, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 650, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 650, 0));
		idle(200);
	}

	/** The names in the list's rows (its pull header not counted), as its adapter holds them. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Starts past the header views, and each row is built fresh with a null convertView and
		// read through its book_name.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.book_name));
		}
		return names;
	}

	private static List<String> names(PullToRefreshListView list) {
		return names(list.getRefreshableView());
	}

	/** Adds n books of the boys' fantasy category, every other one also tagged "热血". */
	private void addBooks(int n) {
		JsonArray books = server.data.getAsJsonArray("books");
		for (int i = 1; i <= n; i++) {
			// deepCopy leaves book 1001 itself unchanged; each copy gets id 2000+i and name 新书i,
			// so addBooks(12) adds 2001 to 2012, and the six even ones also carry 热血.
			JsonObject book = server.book("1001").deepCopy();
			book.addProperty("id", String.valueOf(2000 + i));
			book.addProperty("name", "新书" + i);
			JsonArray tags = new JsonArray();
			tags.add("玄幻");
			if (i % 2 == 0) {
				tags.add("热血");
			}
			book.add("tags", tags);
			books.add(book);
		}
	}

	private void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private void waitToast(String text) throws Exception {
		// Polls until the latest toast has this text, for toasts that follow a server reply.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			// The live network is saved only when switching off, so network(false) must come
			// before network(true); otherwise the restore sets null, which means no network.
			saved = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? saved : null);
	}

	private NetworkInfo saved;

	@Test
	public void selectionTabShowsTheChannelsPagesThatRefreshOrGoOffline() throws Exception {
		// Logged in as 501 with book 1001 on the shelf, so the index page marks it as on the shelf
		// and each page address carries userId=501.
		login();
		StubServer.shelf(account()).add("1001");
		ActivityController<HomeActivity> home = home(1);
		MainActivity tab = tab(home);
		assertEquals(Arrays.asList("推荐", "免费", "排行", "分类", "完本"), texts(tab.findViewById(R.id.tabs)));
		// Page 2 is the native ranking fragment and loads no URL, hence null; the others load
		// v2/<key> with the channel as group.
		String[] keys = { "index", "free", null, "channel_sort", "finish" };
		for (int i = 0; i < 5; i++) {
			if (keys[i] != null) {
				assertEquals(server.url() + "v2/" + keys[i] + "?group=1&userId=501", loaded(page(tab, i)));
			}
		}
		assertTrue(page(tab, 2) instanceof RankFragement);
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
		// The click above on child 3 of the strip's first child, the fourth tab, moves the pager
		// to item 3.
		assertEquals(3, tab.pager.getCurrentItem());
		String index = html(loaded(page(tab, 0)));
		assertTrue(index.contains("山海行记 林远舟 已在书架") && index.contains("剑落长河 周北辰</a>"));
		assertFalse(index.contains("月下小院"));

		// A link to another page loads in place; a pull reloads the tab's own page.
		Fragment first = page(tab, 0);
		// A link to another listing returns null: no screen starts, and the same fragment loads it
		// with userId appended.
		assertNull(tap(home, first, server.url() + "v2/free?group=1"));
		assertEquals(server.url() + "v2/free?group=1&userId=501", loaded(first));
		// A pull goes back to the page's own index address, not the one the link loaded.
		pullDown(first.getView().findViewById(R.id.classifyWebview));
		assertEquals(server.url() + "v2/index?group=1&userId=501", loaded(first));

		// Without a network a pull shows the offline panel, which reloads once the network is back.
		View panel = first.getView().findViewById(R.id.no_consume);
		// From here the connectivity manager reports no active network until network(true).
		network(false);
		pullDown(first.getView().findViewById(R.id.classifyWebview));
		assertTrue(panel.isShown());
		assertFalse(web(first).isShown());
		first.getView().findViewById(R.id.refresh_net).performClick();
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
		first.getView().findViewById(R.id.set_net).performClick();
		// The set-network button opens Wi-Fi settings; the intent is taken from the home activity,
		// which hosts the tab.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(home.get()).getAction());
		network(true);
		first.getView().findViewById(R.id.refresh_net).performClick();
		assertFalse(panel.isShown());
		assertTrue(web(first).isShown());
	}

	@Test
	public void switchingChannelStoresItRetitlesTheTabsAndReloadsThePages() throws Exception {
		// Not logged in, so the page addresses carry userId=0.
		ActivityController<HomeActivity> home = home(1);
		MainActivity tab = tab(home);
		View rank = page(tab, 2).getView();
		waitFor(() -> texts(rank).contains("金票榜"));
		// id_rb_thd picks channel 3; the tab titles change to that channel's set, but the page
		// keys stay, so page 4 still loads v2/finish, now with group=3.
		tab.findViewById(R.id.id_rb_thd).performClick();
		idle(300);
		assertEquals(3, SPUtil.getInt("select_setting", 0));
		assertEquals(3, SPUtil.getInt("current_channel", 0));
		assertEquals(Arrays.asList("推荐", "特价", "排行", "分类", "专题"), texts(tab.findViewById(R.id.tabs)));
		assertEquals(server.url() + "v2/index?group=3&userId=0", loaded(page(tab, 0)));
		assertEquals(server.url() + "v2/finish?group=3&userId=0", loaded(page(tab, 4)));
		// The native ranking page fetches again for the new channel, so its names change as well;
		// this is awaited because it follows a server reply.
		waitFor(() -> texts(rank).contains("旧时光的书") && !texts(rank).contains("金票榜"));
		assertTrue(html(loaded(page(tab, 4))).contains("城市与旧书"));

		// id_rb_snd picks channel 2, whose titles match channel 1's; page 3 now loads the
		// categories with group=2.
		tab.findViewById(R.id.id_rb_snd).performClick();
		idle(300);
		assertEquals(2, SPUtil.getInt("current_channel", 0));
		assertEquals(Arrays.asList("推荐", "免费", "排行", "分类", "完本"), texts(tab.findViewById(R.id.tabs)));
		assertEquals(server.url() + "v2/channel_sort?group=2&userId=0", loaded(page(tab, 3)));
		assertTrue(html(loaded(page(tab, 3))).contains("言情"));
		// The next start shows the stored channel.
		home.pause().stop().destroy();
		// home() writes back whatever select_setting held, 2 here, so the checked radio shows the
		// stored channel.
		tab = tab(home(SPUtil.getInt("select_setting", 0)));
		assertTrue(((android.widget.RadioButton) tab.findViewById(R.id.id_rb_snd)).isChecked());
	}

	@Test
	public void pageLinksOpenTheBookTheListsAndTheCategory() throws Exception {
		// Twelve extra books make the boys' list longer than one page of ten.
		addBooks(12);
		ActivityController<HomeActivity> home = home(1);
		Fragment index = page(tab(home), 0);
		List<String> links = links(loaded(index));
		// On this stub index the first link is a topic, the second is book 1001, and the
		// second-last is the boys' more list.
		String special = links.get(0), more = links.get(links.size() - 2);
		Intent book = tap(home, index, links.get(1));
		assertOpens(BookDesActivity.class, book);
		assertEquals("1001", book.getStringExtra("bookId"));
		// A second tap before the page is back is not taken.
		assertNull(tap(home, index, more));
		// Pausing and resuming the home activity lets the next tap through.
		home.pause().resume();
		Intent list = tap(home, index, more);
		assertOpens(CateRankActivity1.class, list);
		// The list screen gets the tapped address unchanged, the list's title, and the mode more.
		assertEquals(more, list.getStringExtra("url"));
		assertEquals("男生精选", list.getStringExtra("title"));
		assertEquals("more", list.getStringExtra("mode"));
		home.pause().resume();
		Fragment sorts = page(tab(home), 3);
		String category = links(loaded(sorts)).get(0);
		// A category link opens a plain web screen titled with the category, not a native list.
		Intent web = tap(home, sorts, category);
		assertOpens(WebViewActivity2.class, web);
		assertEquals(category, web.getStringExtra("url"));
		assertEquals("玄幻", web.getStringExtra("title"));
		// The category page lists the added books, 2002 among them.
		assertTrue(html(category).contains("http://m.reader.example/book/2002"));

		// The list: ten books a page, the next page on a pull up, then "all loaded".
		CateRankActivity1 books = start(list);
		assertEquals("男生精选", text(books.findViewById(R.id.ctl_title), R.id.tv_title));
		PullToRefreshListView rows = (PullToRefreshListView) books.findViewById(R.id.rankcate_list);
		// First page 10 rows, second page 4 more: 14 books, with the added 新书9 to 新书12 last.
		waitFor(() -> names(rows).size() == 10);
		pull(rows, false);
		waitFor(() -> names(rows).size() == 14);
		assertEquals(Arrays.asList("新书9", "新书10", "新书11", "新书12"), names(rows).subList(10, 14));
		pull(rows, false);
		waitToast("已全部加载");
		// Only two requests: the pull after the last page shows 已全部加载 without fetching a third
		// page.
		assertEquals(2, server.hits("v2/more"));
		rows.getRefreshableView().performItemClick(null, 2, 0);
		assertEquals("1002", next(books).getStringExtra("bookId"));
		books.finish();

		// A topic shows its picture and introduction above its books.
		home.pause().resume();
		Intent topic = tap(home, index, special);
		assertEquals("special", topic.getStringExtra("mode"));
		assertEquals("江湖远行", topic.getStringExtra("title"));
		CateRankActivity1 topicList = start(topic);
		PullToRefreshListView topicRows = (PullToRefreshListView) topicList.findViewById(R.id.rankcate_list);
		// The introduction sits in the list's header, so texts() finds it while names() skips it
		// and lists only the three books.
		waitFor(() -> texts(topicRows).contains("少年负笈远行，侠客仗剑江湖，两段路上的山水与人情。"));
		assertEquals(Arrays.asList("山海行记", "剑落长河", "城市角落"), names(topicRows));
		// Position 2 lands on 1001, the first book, because the picture and introduction rows come
		// before it.
		topicRows.getRefreshableView().performItemClick(null, 2, 0);
		assertEquals("1001", next(topicList).getStringExtra("bookId"));
	}

	@Test
	public void rankingsListRankedBooksByPeriodAndOpenThem() throws Exception {
		ActivityController<HomeActivity> home = home(1);
		View rank = page(tab(home), 2).getView();
		ViewGroup names = (ViewGroup) rank.findViewById(R.id.rank_name_lin);
		// The name grid is built 100 ms after the lists arrive.
		waitFor(() -> {
			// Idling 20 ms on each poll moves the looper's clock on, so the delayed build can run.
			idle(20);
			return names.getChildCount() == 2;
		});
		// Three rankings: two names a row, the third in a row of its own.
		assertEquals(Arrays.asList("金票榜", "点击榜"), texts(names.getChildAt(0)));
		assertEquals(Arrays.asList("推荐榜"), texts(names.getChildAt(1)));
		ViewGroup lists = (ViewGroup) rank.findViewById(R.id.rank_detail_lin);
		// The second rank block is the click ranking; it lists 山海行记 then 剑落长河, so position 1 opens
		// 1002.
		ListView clicks = (ListView) lists.getChildAt(1).findViewById(R.id.rankcate_list);
		assertEquals(Arrays.asList("山海行记", "剑落长河"), names(clicks));
		clicks.performItemClick(null, 1, 0);
		assertEquals("1002", next(home.get()).getStringExtra("bookId"));
		lists.getChildAt(1).findViewById(R.id.rank_item_more).performClick();
		Intent more = next(home.get());
		assertOpens(CateRankActivity.class, more);
		// The more button passes a relative ranking path, /click/boy, not a full address.
		assertEquals("/click/boy", more.getStringExtra("url"));

		// One ranking by day, week and in total.
		names.getChildAt(0).findViewById(R.id.rank_item_tv2).performClick();
		Intent intent = next(home.get());
		// tv2 of the first name row is the second name, 点击榜, carried as the name extra.
		assertEquals("点击榜", intent.getStringExtra("name"));
		CateRankActivity ranking = start(intent);
		ListView list = (ListView) ranking.findViewById(R.id.rankcate_list);
		// The period bar is shown for this ranking; the total period is shown first, with 剑落长河
		// ranked 1.
		assertTrue(ranking.findViewById(R.id.rank_lin).isShown());
		waitFor(() -> names(list).equals(Arrays.asList("剑落长河", "山海行记")));
		assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.rank_num));
		// Each period reorders the same two books: week and month put 山海行记 first, day puts 剑落长河
		// first.
		ranking.findViewById(R.id.week_rank).performClick();
		waitFor(() -> names(list).equals(Arrays.asList("山海行记", "剑落长河")));
		ranking.findViewById(R.id.day_rank).performClick();
		waitFor(() -> names(list).get(0).equals("剑落长河"));
		ranking.findViewById(R.id.month_rank).performClick();
		waitFor(() -> names(list).get(0).equals("山海行记"));
		// Total was requested once, on opening; the period switches asked only for their own
		// periods.
		assertEquals(1, server.hits("top10/click/boy/total"));
		list.performItemClick(null, 1, 0);
		assertEquals("1002", next(ranking).getStringExtra("bookId"));

		// Golden tickets: the books that have any, without periods.
		names.getChildAt(0).findViewById(R.id.rank_item_tv1).performClick();
		CateRankActivity golden = start(next(home.get()));
		// The gold ranking hides the period bar and lists only 山海行记.
		assertFalse(golden.findViewById(R.id.rank_lin).isShown());
		ListView goldList = (ListView) golden.findViewById(R.id.rankcate_list);
		waitFor(() -> names(goldList).equals(Arrays.asList("山海行记")));
		assertEquals("金票榜", text(golden.getWindow().getDecorView(), R.id.back_tv));
	}

	/** The tag of the category's tag row with this text. */
	private static View tag(CateDetailActivity screen, String text) {
		ViewGroup row = (ViewGroup) screen.findViewById(R.id.tag_lin);
		for (int i = 0; i < row.getChildCount(); i++) {
			// Matches on the sort_text inside each child and returns that text view, which takes
			// the click; a text not in the row gives null.
			if (text.equals(text(row.getChildAt(i), R.id.sort_text))) {
				return row.getChildAt(i).findViewById(R.id.sort_text);
			}
		}
		return null;
	}

	@Test
	public void categoryListsItsBooksByTagAndPages() throws Exception {
		// The twelve added books plus 1001 make 13 in 玄幻: ten on the first page, three on the
		// second.
		addBooks(12);
		CateDetailActivity category = start(new Intent(app, CateDetailActivity.class).putExtra("sortid", "11")
				.putExtra("cate_name", "玄幻").putExtra("tag", ""));
		assertEquals("玄幻", text(category.getWindow().getDecorView(), R.id.cate_name1));
		PullToRefreshListView rows = (PullToRefreshListView) category.findViewById(R.id.book_list);
		waitFor(() -> names(rows).size() == 10);
		// The tag row reads 玄幻, 精品, 热血 once the first page has arrived.
		assertEquals(Arrays.asList("玄幻", "精品", "热血"), texts(category.findViewById(R.id.tag_lin)));
		pull(rows, false);
		waitFor(() -> names(rows).size() == 13);
		pull(rows, false);
		waitToast("已全部加载");

		// A tag narrows the list and starts again from the first page; so does a pull down.
		tag(category, "热血").performClick();
		// 热血 is on the six even-numbered added books, so the list is one page of 6 starting with
		// 新书2.
		waitFor(() -> names(rows).size() == 6);
		assertEquals("新书2", names(rows).get(0));
		tag(category, "玄幻").performClick();
		waitFor(() -> names(rows).size() == 10);
		pull(rows, false);
		waitFor(() -> names(rows).size() == 13);
		// A pull down (true) drops back to the first page of 10; a pull up (false) then loads the
		// 3 more again.
		pull(rows, true);
		waitFor(() -> names(rows).size() == 10);
		pull(rows, false);
		waitFor(() -> names(rows).size() == 13);
		rows.getRefreshableView().performItemClick(null, 2, 0);
		assertEquals("2001", next(category).getStringExtra("bookId"));
		// The cate_name view acts as back and finishes the screen.
		category.findViewById(R.id.cate_name).performClick();
		assertTrue(category.isFinishing());
	}

	@Test
	public void searchShowsNamesAndHistoryAndOpensAFoundBook() throws Exception {
		// History is one comma-separated string, newest first, with each entry followed by a
		// comma.
		SPUtil.putString("history", "剑落,");
		ActivityController<HomeActivity> home = home(1);
		tab(home).findViewById(R.id.ll_search_img).performClick();
		SearchNew search = start(next(home.get()));
		waitFor(() -> search.findViewById(R.id.search_scroll).isShown());
		assertEquals("大家都在搜", text(search.getWindow().getDecorView(), R.id.recommentName));
		assertEquals(Arrays.asList("山海行记", "剑落长河", "月下小院", "云上花事", "城市角落", "旧时光的书"),
				texts(search.findViewById(R.id.main_rl)));
		assertEquals(Arrays.asList("剑落"), texts(search.findViewById(R.id.record)));

		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView1);
		box.setText("林远舟");
		// textview1 starts the search while no results are shown; the author name 林远舟 finds 山海行记,
		// and the term goes to the head of the history.
		search.findViewById(R.id.textview1).performClick();
		ListView found = (ListView) search.findViewById(R.id.all_search_data);
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertTrue(found.isShown());
		assertEquals("山海行记", text(found.getAdapter().getView(0, null, found), R.id.book_name));
		assertEquals("林远舟,剑落,", SPUtil.getString("history", ""));
		found.performItemClick(null, 0, 0);
		Intent detail = next(search);
		assertOpens(BookDesActivity.class, detail);
		assertEquals("1001", detail.getStringExtra("bookId"));

		// Cancel, then a recommended name searches for it; the box offers the history.
		search.findViewById(R.id.textview1).performClick();
		// The same button now cancels: the results hide, and the history row shows both entries,
		// newest first.
		assertFalse(found.isShown());
		assertEquals(Arrays.asList("林远舟", "剑落"), texts(search.findViewById(R.id.record)));
		((ViewGroup) search.findViewById(R.id.main_rl)).getChildAt(3).performClick();
		// The fourth recommended name, 云上花事, is searched directly and joins the history ahead of
		// the others.
		waitFor(() -> found.getAdapter().getCount() == 1 && text(found.getAdapter().getView(0, null, found), R.id.book_name).equals("云上花事"));
		assertEquals("云上花事,林远舟,剑落,", SPUtil.getString("history", ""));
		box.performClick();
		// The box offers three entries, the history in stored order, so 林远舟 is item 1.
		assertEquals(3, box.getAdapter().getCount());
		assertEquals("林远舟", box.getAdapter().getItem(1));
	}

	@Test
	public void aSearchForTheEndOfAnEntryJoinsTheHistory() throws Exception {
		// The stored entry 剑落长河 ends with the new term, yet the history still takes 长河 as a new
		// entry at its head.
		SPUtil.putString("history", "剑落长河,");
		SearchNew search = start(new Intent(app, SearchNew.class));
		((TextView) search.findViewById(R.id.autoCompleteTextView1)).setText("长河");
		search.findViewById(R.id.textview1).performClick();
		ListView found = (ListView) search.findViewById(R.id.all_search_data);
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("长河,剑落长河,", SPUtil.getString("history", ""));
	}

	@Test
	public void aRecommendedNameStillSearchesAfterARefreshFails() throws Exception {
		SearchNew search = start(new Intent(app, SearchNew.class));
		waitFor(() -> search.findViewById(R.id.search_scroll).isShown());
		// The refresh's reply comes empty: the names shown stay.
		SPUtil.putString(APIProtocol.SERVER_SETTING, server.url() + "blank/");
		server.on("blank/.*", request -> "");
		search.findViewById(R.id.rela_image_sear).performClick();
		waitToast("数据解析失败");
		// Restored before the tap, so this search goes to the normal stub.
		SPUtil.putString(APIProtocol.SERVER_SETTING, server.url());
		((ViewGroup) search.findViewById(R.id.main_rl)).getChildAt(3).performClick();
		ListView found = (ListView) search.findViewById(R.id.all_search_data);
		waitFor(() -> found.getAdapter().getCount() == 1 && text(found.getAdapter().getView(0, null, found), R.id.book_name).equals("云上花事"));
	}

	@Test
	public void searchResultsPageAndItsCategoriesOpenTheCategory() throws Exception {
		addBooks(12);
		// The result screen opens on its category grid: six categories, with 玄幻 counting 13 once
		// the books are added.
		SearchResultActivity search = start(new Intent(app, SearchResultActivity.class));
		GridView grid = (GridView) search.findViewById(R.id.sort_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		View fantasy = grid.getAdapter().getView(0, null, grid);
		assertEquals("玄幻", text(fantasy, R.id.sort_name));
		assertEquals("13", text(fantasy, R.id.sort_num));
		grid.performItemClick(null, 0, 0);
		Intent category = next(search);
		assertOpens(CateDetailActivity.class, category);
		assertEquals("11", category.getStringExtra("sortid"));
		assertEquals("玄幻", category.getStringExtra("cate_name"));

		((TextView) search.findViewById(R.id.search_edit)).setText("新书");
		// A search for 新书 matches the twelve added books, 10 then 12, and the list replaces the
		// grid.
		search.findViewById(R.id.search_img).performClick();
		PullToRefreshListView rows = (PullToRefreshListView) search.findViewById(R.id.book_list);
		waitFor(() -> names(rows).size() == 10 && rows.getRefreshableView().isShown());
		assertFalse(grid.isShown());
		pull(rows, false);
		waitFor(() -> names(rows).size() == 12);
		assertEquals("新书12", names(rows).get(11));
		pull(rows, false);
		waitToast("已全部加载");
		// The first row, 新书1, is book 2001 and opens at position 1.
		rows.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals("2001", next(search).getStringExtra("bookId"));
	}

	@Test
	public void refusalsAndFailuresAreToldToTheUser() throws Exception {
		// A ranking without any book, a topic the server does not know, searches for nothing.
		start(new Intent(app, CateRankActivity.class).putExtra("url", "/golden/girl").putExtra("name", "金票榜"));
		// The gold ranking for /golden/girl has no book, so the screen toasts 暂无数据.
		waitToast("暂无数据");
		start(new Intent(app, CateRankActivity1.class).putExtra("url", server.url() + "v2/special?id=9&title=x").putExtra("mode", "special"));
		waitToast("专题不存在");
		SearchNew search = start(new Intent(app, SearchNew.class));
		// An empty box is refused at once, so the toast is read without waiting.
		search.findViewById(R.id.textview1).performClick();
		assertEquals("搜索不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.autoCompleteTextView1)).setText("不存在的书");
		search.findViewById(R.id.textview1).performClick();
		waitToast("暂无记录");
		SearchResultActivity result = start(new Intent(app, SearchResultActivity.class));
		((TextView) result.findViewById(R.id.search_edit)).setText("  ");
		// Two spaces count as empty on this screen.
		result.findViewById(R.id.search_img).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// The server out of reach.
		server.stop();
		// With the server stopped, the category request fails and the network error toast is
		// shown.
		start(new Intent(app, CateDetailActivity.class).putExtra("sortid", "11").putExtra("cate_name", "玄幻").putExtra("tag", ""));
		waitToast("网络不给力，请重试。");
	}

	@Test
	public void rankPageComesBackFromItsCacheAndAPullFetchesItAgain() throws Exception {
		ActivityController<HomeActivity> home = home(1);
		View rank = page(tab(home), 2).getView();
		waitFor(() -> texts(rank).contains("金票榜"));
		// The home activity is destroyed and built again; the ranking shows again with only one
		// request, so the second showing came from the cache.
		home.pause().stop().destroy();
		idle(200);
		View again = page(tab(home(1)), 2).getView();
		waitFor(() -> texts(again).contains("金票榜"));
		assertEquals(1, server.hits("top10/index/both/total"));
		// A pull on the page's scroll view skips the cache and requests the ranking again.
		pullDown(again.findViewById(R.id.rank_scrollview));
		waitFor(() -> server.hits("top10/index/both/total") == 2);
	}

	@Test
	public void aPushedTopicOpensOnceWhenTheTabShows() throws Exception {
		SPUtil.putBoolean("first_app", true);
		HomeActivity home = start(new Intent(app, HomeActivity.class));
		// What the home screen stores for a topic push.
		String url = server.url() + "v2/special?id=2&title=" + URLEncoder.encode("花开时节", "UTF-8");
		// refresh_tab flags the pending push; the tab opens the topic once and clears the flag, so
		// going to another tab and back opens nothing.
		SPUtil.putBoolean("refresh_tab", true);
		SPUtil.putString("refresh_zt_url", url);
		SPUtil.putString("refresh_zt_title", "花开时节");
		home.findViewById(R.id.radio1).performClick();
		idle(500);
		Intent topic = next(home);
		assertOpens(CateRankActivity1.class, topic);
		assertEquals(url, topic.getStringExtra("url"));
		assertEquals("special", topic.getStringExtra("mode"));
		assertFalse(SPUtil.getBoolean("refresh_tab", true));
		home.findViewById(R.id.radio0).performClick();
		home.findViewById(R.id.radio1).performClick();
		idle(500);
		assertNull(next(home));
	}

	@Test
	public void aPageThatFailsOrALinkTappedOfflineShowsTheOfflinePanel() throws Exception {
		ActivityController<HomeActivity> home = home(1);
		Fragment free = page(tab(home), 1);
		View panel = free.getView().findViewById(R.id.no_consume);
		// A load error on the free page's current address shows the offline panel, and refresh
		// hides it again.
		shadowOf(web(free)).getWebViewClient().onReceivedError(web(free), -2, "", loaded(free));
		idle(100);
		assertTrue(panel.isShown());
		free.getView().findViewById(R.id.refresh_net).performClick();
		assertFalse(panel.isShown());
		network(false);
		// Offline, a link tap starts nothing and shows the panel instead; once online the same
		// link opens the detail.
		assertNull(tap(home, free, links(loaded(free)).get(0)));
		assertTrue(panel.isShown());
		network(true);
		assertOpens(BookDesActivity.class, tap(home, free, links(loaded(free)).get(0)));
	}
}
