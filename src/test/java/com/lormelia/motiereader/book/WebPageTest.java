/*
 * Checks the app's web screens under Robolectric by driving their shadow web views: page starts
 * are fed to each web view client by hand, and the screens it launches or the addresses it loads
 * are asserted. A book address reaching a client opens the detail with the id taken from its path.
 * The second test checks that three screens are declared in the manifest and that the scanner
 * screen loads the URL it is given.
 */
package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.EventWebViewActivity;
import com.lormelia.motiereader.activity.MSCodeScanner;
import com.lormelia.motiereader.activity.MyShareRead;
import com.lormelia.motiereader.activity.WebViewActivity2;
import com.lormelia.motiereader.activity.WebViewActivity_Mess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web pages the app opens: with the user's token or signed, and a book link on them opens its detail. */
public class WebPageTest extends BookAreaTest {

	@Test
	public void pagesOpenForTheUserAndTheirBookLinksOpenTheDetail() throws Exception {
		login();
		// Logged in first, so the signed notice address carries user 501.
		WebViewActivity2 page = start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity2.class)
				.putExtra("url", server.url() + "qa#weal").putExtra("title", "vip等级"));
		assertEquals("vip等级", text(page, R.id.title));
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// Feeding the client a page start for a book address is enough: the screen starts the
		// detail with 1002 taken from the path.
		shadow.getWebViewClient().onPageStarted(web, "http://m.reader.example/book/1002", null);
		Intent intent = started(page);
		assertStarted(BookDesActivity.class, intent);
		assertEquals("1002", intent.getStringExtra("bookId"));
		click(page, R.id.back_tv);
		assertTrue(page.isFinishing());

		WebViewActivity_Mess message = start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity_Mess.class)
				.putExtra("url", server.url() + "notice/1").putExtra("title", "公告"));
		assertEquals("公告", text(message, R.id.tv_title));
		WebView messageWeb = (WebView) message.findViewById(R.id.webview);
		String loaded = shadowOf(messageWeb).getLastLoadedUrl();
		// The notice address gets userId, a numeric time and a sign of 32 lowercase hex digits;
		// Pattern.quote keeps the server part literal, so only the added query is matched as a
		// pattern.
		assertTrue(loaded.matches(java.util.regex.Pattern.quote(server.url() + "notice/1?userId=501&time=") + "\\d+&sign=[0-9a-f]{32}"));
		shadowOf(messageWeb).getWebViewClient().onPageStarted(messageWeb, "http://m.reader.example/book/1003", null);
		assertEquals("1003", started(message).getStringExtra("bookId"));
	}

	@Test
	public void unlinkedPagesAreDeclaredAndTheScannedPageShowsItsUrl() throws Exception {
		// resolveActivity returns null for an activity the manifest does not declare, so a
		// non-null result, reported with the class name, shows each screen is registered.
		for (Class<?> screen : new Class<?>[] { MSCodeScanner.class, MyShareRead.class, EventWebViewActivity.class }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
			assertNotNull(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		}
		MSCodeScanner scanned = start(new Intent(RuntimeEnvironment.getApplication(), MSCodeScanner.class)
				.putExtra("url", server.url() + "qa#weal").putExtra("title", "扫描结果"));
		assertEquals("扫描结果", text(scanned, R.id.back_tv));
		WebView web = ((PullToRefreshWebView) scanned.findViewById(R.id.classifyWebview1)).getRefreshableView();
		// The scanned URL is loaded exactly as given, its fragment included.
		assertEquals(server.url() + "qa#weal", shadowOf(web).getLastLoadedUrl());
		click(scanned, R.id.back);
		assertTrue(scanned.isFinishing());
	}
}
