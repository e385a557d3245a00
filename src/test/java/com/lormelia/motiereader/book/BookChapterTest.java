package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookChapter;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.EncryptUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The chapter list opened from the detail: free and paid marks, opening a chapter, download-all. */
public class BookChapterTest extends BookAreaTest {

	private static final String KEY = "123456789012345678901234567890123456789088888888";

	/** The chapter list as the detail's "all chapters" opens it. */
	private BookChapter chapters(String bookId) throws Exception {
		BookDesActivity des = detail(bookId).get();
		click(des, R.id.chapter);
		Intent intent = started(des);
		assertStarted(BookChapter.class, intent);
		return start(intent);
	}

	private static File cached(String bookId, String chapterId) {
		return new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/" + bookId + "/" + chapterId);
	}

	@Test
	public void listsTheChaptersOpensOneAndDownloadsTheFreeOnes() throws Exception {
		BookChapter screen = chapters("1001");
		assertEquals("山海行记", text(screen, R.id.back_tv));
		ListView list = (ListView) screen.findViewById(R.id.chapters_list);
		assertEquals(7, list.getAdapter().getCount());
		View volume = row(list, 0), free = row(list, 3), paid = row(list, 5);
		assertEquals(View.VISIBLE, volume.findViewById(R.id.juan_item).getVisibility());
		assertEquals("正文", text(volume, R.id.chapter_name1));
		assertEquals("第三章", text(free, R.id.chapter_name));
		assertEquals(View.VISIBLE, free.findViewById(R.id.text_free).getVisibility());
		assertEquals(View.GONE, free.findViewById(R.id.vip_img).getVisibility());
		assertEquals("第五章", text(paid, R.id.chapter_name));
		assertEquals(View.GONE, paid.findViewById(R.id.text_free).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.vip_img).getVisibility());

		list.performItemClick(row(list, 2), 2, 2);
		Intent intent = started(screen);
		assertStarted(ReaderDetailActivity.class, intent);
		assertEquals("1001002", intent.getStringExtra("chapterid"));
		assertEquals(2, SPUtil.getInt("1001chaptep_rec", 0));

		click(screen, R.id.load_all_btn);
		waitToast("下载完成");
		assertEquals("已下载: 4", text(screen, R.id.load_all_btn));
		for (String id : new String[] { "1001001", "1001002", "1001003", "1001004" }) {
			assertTrue(EncryptUtils.decrypt(cached("1001", id), KEY).contains("\"id\":\"" + id + "\""));
		}
		assertFalse(cached("1001", "1001005").exists());
		int dark = screen.getResources().getColor(R.color.C_333333), grey = screen.getResources().getColor(R.color.C_999999);
		assertEquals(dark, ((TextView) row(list, 3).findViewById(R.id.chapter_name)).getCurrentTextColor());
		assertEquals(grey, ((TextView) row(list, 5).findViewById(R.id.chapter_name)).getCurrentTextColor());
		click(screen, R.id.load_all_btn);
		assertEquals("已经下载过，无需下载", toast());
	}

	@Test
	public void downloadTakesBoughtChaptersAndRowsKeepTheirMarks() throws Exception {
		// A bought chapter is downloaded too; the next paid one ends the run.
		login();
		JsonArray bought = new JsonArray();
		bought.add("1001005");
		account().add("bought", bought);
		// The reader keeps 0 for a book left at its cover: the list still opens, marking the first chapter.
		SPUtil.putInt("1001chaptep_rec", 0);
		BookChapter screen = chapters("1001");
		ListView list = (ListView) screen.findViewById(R.id.chapters_list);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.du_item).getVisibility());
		click(screen, R.id.load_all_btn);
		waitToast("下载完成");
		assertTrue(cached("1001", "1001005").isFile());
		assertFalse(cached("1001", "1001006").exists());
		// A recycled row of a free chapter shown for a paid one gets the VIP mark back.
		View recycled = list.getAdapter().getView(6, row(list, 3), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.vip_img).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.text_free).getVisibility());
	}

	@Test
	public void aSavedIndexPastTheLastChapterMarksTheLastChapter() throws Exception {
		// Book 1001 has six chapters after its volume row; the saved record says nine.
		SPUtil.putInt("1001chaptep_rec", 9);
		BookChapter screen = chapters("1001");
		ListView list = (ListView) screen.findViewById(R.id.chapters_list);
		assertEquals(7, list.getAdapter().getCount());
		View last = row(list, 6);
		assertEquals(View.VISIBLE, last.findViewById(R.id.du_item).getVisibility());
		assertEquals("第六章", text(last, R.id.chapter_name2));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.du_item).getVisibility());
	}

	@Test
	public void aDownloadThatStopsEndsItsRunSoTheButtonStartsAnother() throws Exception {
		BookChapter screen = chapters("1001");
		// The chapters now come from a root whose answers are, in turn, a failed request, a chapter not to be
		// saved (600), and an empty reply.
		SPUtil.putString(APIProtocol.SERVER_SETTING, server.url() + "blank/");
		int[] calls = { 0 };
		server.on("blank/.*", request -> {
			if (calls[0]++ == 0) {
				throw new IllegalStateException("down");
			}
			JsonObject unsaved = server.ok(new JsonObject());
			unsaved.addProperty("error_no", "600");
			return calls[0] == 2 ? unsaved : "";
		});
		for (int run = 1; run <= 3; run++) {
			ShadowToast.reset();
			click(screen, R.id.load_all_btn);
			waitToast("下载完成");
			assertEquals(run, calls[0]);
		}
		assertFalse(cached("1001", "1001001").exists());
	}

	@Test
	public void theChapterLastReadOpensAtItsPageAndAListNotSavedOpensEmpty() throws Exception {
		// 第三章 was left at page 2; choosing it again keeps the page.
		SPUtil.putInt("1001chaptep_rec", 3);
		SPUtil.putInt("1001recCurPage", 2);
		BookChapter screen = chapters("1001");
		ListView list = (ListView) screen.findViewById(R.id.chapters_list);
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("1001003", started(screen).getStringExtra("chapterid"));
		assertEquals(2, SPUtil.getInt("1001recCurPage", 0));
		// The book's folder is there but its chapter list is not: the list opens empty.
		assertTrue(cached("1001", "chapter").delete());
		list = (ListView) chapters("1001").findViewById(R.id.chapters_list);
		assertEquals(0, list.getAdapter().getCount());
	}
}
