/*
 * Drives the book detail screen against the stub server and checks what it shows, what it asks the
 * server for and which screen each button starts. Each test opens the screen through detail(),
 * which waits until the detail has loaded, then clicks views and reads the next started intent
 * with started(). That call takes the intent off the activity's queue, so each following click is
 * read on its own. The server's data and hit counts, the shared preferences and files under
 * external storage hold the effects the tests check.
 */
package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookChapter;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.CommentDetailActivity;
import com.lormelia.motiereader.activity.LoginActivity;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.activity.SendCommentActivity;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/** Book detail: what it shows, the shelf, like and share, and the ways into reading. */
public class BookDetailTest extends BookAreaTest {

	/**
	 * Checks fields read from the server's book and details data for 1001, then that recommended
	 * books, the author's books and reviews each start their own screen with the id of what was
	 * tapped.
	 */
	@Test
	public void detailShowsTheBookAndOpensItsNeighbours() throws Exception {
		// A second book of the same author, for the author's other books.
		server.book("1003").addProperty("authorName", "林远舟");
		BookDesActivity des = detail("1001").get();
		assertEquals("山海行记", text(des, R.id.book_name));
		// The cover arrives apart from the text fields, so the test polls for its drawable instead
		// of reading it at once.
		waitFor(() -> ((ImageView) des.findViewById(R.id.book_img)).getDrawable() != null);
		// The author field carries a leading " | " separator before the name, so the whole string
		// is compared.
		assertEquals(" | 林远舟", text(des, R.id.book_zuozhe));
		assertEquals("连载中", text(des, R.id.book_over));
		assertEquals("点击：3560", text(des, R.id.yuepiao));
		assertEquals("37", text(des, R.id.recommend_number));
		assertEquals("3", text(des, R.id.reward_number));
		assertEquals("5", text(des, R.id.fans_number));
		assertEquals("第六章", text(des, R.id.update_name1));
		// Six chapters here match the six chapter rows the chapter list shows after its volume
		// row.
		assertEquals("全部章节 (6章)", text(des, R.id.chapter));
		assertEquals("全部评论(12条)", text(des, R.id.des_seemore));
		assertTrue(text(des, R.id.book_des).contains("一个少年背着书箱走出小镇"));
		ListView reviews = (ListView) des.findViewById(R.id.comment_list);
		// The detail shows three reviews although its count reads 12; the rest are on the review
		// screen.
		assertEquals(3, reviews.getAdapter().getCount());
		assertEquals("书箱里有什么", text(row(reviews, 0), R.id.comment_title));
		LinearLayout recommended = (LinearLayout) des.findViewById(R.id.tuijian_lin);
		assertEquals(3, recommended.getChildCount());
		assertEquals("剑落长河", text(recommended.getChildAt(0), R.id.book_name));
		LinearLayout authorBooks = (LinearLayout) des.findViewById(R.id.authorbook_linea);
		assertEquals(View.VISIBLE, des.findViewById(R.id.zuozhetushu).getVisibility());
		// Index 1 is the book 1003 added above, as the intent started by clicking it confirms.
		assertEquals("月下小院", text(authorBooks.getChildAt(1), R.id.book_name));

		// A recommended entry takes its click on its inner search_lin view, while an author's book
		// takes it on the child view itself.
		recommended.getChildAt(0).findViewById(R.id.search_lin).performClick();
		Intent intent = started(des);
		assertStarted(BookDesActivity.class, intent);
		assertEquals("1002", intent.getStringExtra("bookId"));
		authorBooks.getChildAt(1).performClick();
		assertEquals("1003", started(des).getStringExtra("bookId"));
		// Position 0 of the review list opens that review's detail with replyid 7012.
		reviews.performItemClick(row(reviews, 0), 0, 0);
		intent = started(des);
		assertStarted(CommentDetailActivity.class, intent);
		assertEquals("7012", intent.getStringExtra("replyid"));
	}

	/**
	 * Shelving is checked in three places: the label, the account's shelf on the server and the
	 * local book cache. The second click only shows a toast, and the single follow hit proves it
	 * sent no second request.
	 */
	@Test
	public void addToShelfFollowsOnTheServerAndShelvesLocally() throws Exception {
		login();
		BookDesActivity des = detail("1001").get();
		assertEquals("加入书架", text(des, R.id.collect_flag1));
		click(des, R.id.des_mybook);
		waitFor(() -> "已在书架".equals(text(des, R.id.collect_flag1)));
		assertTrue(StubServer.shelf(account()).contains(new JsonPrimitive("1001")));
		assertTrue(BookFileUtils.isExistsInBooks("1001"));
		assertEquals("山海行记", BookFileUtils.readCacheBooklist().get(0).getName());
		click(des, R.id.des_mybook);
		assertEquals("已加入", toast());
		assertEquals(1, server.hits("follow/1001/2/add"));
	}

	/**
	 * Book 1005 starts at 4 likes; each click toggles like and unlike, moving the shown count from
	 * 4 to 5 and back to 4.
	 */
	@Test
	public void likeKeepsTheDetailAndShareAsksTheServer() throws Exception {
		login();
		BookDesActivity des = detail("1005").get();
		assertEquals("我喜欢", text(des, R.id.vote_like));
		assertEquals("4", text(des, R.id.recommend_number));
		click(des, R.id.des_tuijian);
		waitToast("已经设置为喜欢");
		assertEquals("5", text(des, R.id.recommend_number));
		click(des, R.id.des_tuijian);
		waitToast("取消喜欢");
		assertEquals("4", text(des, R.id.recommend_number));
		// The detail is still whole after a like: writing a review is allowed for the logged-in user.
		click(des, R.id.lin_des_announce);
		Intent intent = started(des);
		assertStarted(SendCommentActivity.class, intent);
		assertEquals("1005", intent.getStringExtra("bookid"));
		click(des, R.id.icon_share);
		// Share is checked only through the server, polling until the share request has arrived
		// once.
		waitFor(() -> server.hits("v2/shareV2/1005") == 1);
	}

	@Test
	public void readingStartsAtTheFirstOrTheLatestChapterAndTheDirectoryIsCached() throws Exception {
		BookDesActivity des = detail("1001").get();
		// Reading from the start opens the first chapter, 1001001, and writes the directory file
		// under the book's folder and a count of 6 under chap_count_1001.
		click(des, R.id.des_read);
		Intent intent = started(des);
		assertStarted(ReaderDetailActivity.class, intent);
		assertEquals("1001", intent.getStringExtra("bookid"));
		assertEquals("1001001", intent.getStringExtra("chapterid"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/1001/chapter").isFile());
		assertEquals(6, SPUtil.getInt("chap_count_1001", 0));
		// The latest-chapter row opens 1001006 and sets the 1001des_chaptep_rec flag.
		click(des, R.id.new_chap_rel);
		intent = started(des);
		assertStarted(ReaderDetailActivity.class, intent);
		assertEquals("1001006", intent.getStringExtra("chapterid"));
		assertTrue(SPUtil.getBoolean("1001des_chaptep_rec", false));
		click(des, R.id.chapter);
		intent = started(des);
		assertStarted(BookChapter.class, intent);
		// The chapter list is started with state "1" and the book name it shows as its title.
		assertEquals("1", intent.getStringExtra("state"));
		assertEquals("山海行记", intent.getStringExtra("bookname"));
	}

	@Test
	public void refusalsAndTheLoginGate() throws Exception {
		// Not logged in: buying and writing a review go to LoginActivity, a like only says so.
		BookDesActivity des = detail("1005").get();
		click(des, R.id.des_download);
		assertStarted(LoginActivity.class, started(des));
		click(des, R.id.lin_des_announce);
		assertStarted(LoginActivity.class, started(des));
		click(des, R.id.des_tuijian);
		assertEquals("未登录", toast());
		assertEquals(0, server.hits("v2/book_favorite"));
		// A directory the server refuses is told, and nothing opens.
		server.data.getAsJsonArray("books").remove(server.book("1005"));
		// Only the directory request fails now, since the detail had already loaded; no directory
		// file is written.
		click(des, R.id.des_read);
		waitToast("书籍不存在");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LormeliaReader/book/1005/chapter").exists());
		// Peeking consumes nothing; null shows the read click started no screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(des).peekNextStartedActivity());
		// A book the server does not know: the message, then the screen closes.
		BookDesActivity missing = start(new Intent(des, BookDesActivity.class).putExtra("bookId", "1005"));
		waitToast("书籍不存在");
		// The message comes first and the close later: not finishing right after the toast,
		// finishing once 1500 ms of idle time pass.
		assertFalse(missing.isFinishing());
		idle(1500);
		assertTrue(missing.isFinishing());
	}

	@Test
	public void anEmptyDetailReplyIsToldAndTheScreenCloses() throws Exception {
		// The detail comes from getRootURL2, the setting's root plus "v2/": a prefix no route serves answers empty.
		SPUtil.putString(APIProtocol.SERVER_SETTING, server.url() + "blank/");
		server.on("blank/.*", request -> "");
		BookDesActivity des = start(new Intent(RuntimeEnvironment.getApplication(), BookDesActivity.class).putExtra("bookId", "1001"));
		waitToast("数据解析失败");
		// One hit on blank/v2/book/1001 shows the detail asked the setting's root exactly once.
		assertEquals(1, server.hits("blank/v2/book/1001"));
		assertFalse(des.isFinishing());
		idle(1500);
		assertTrue(des.isFinishing());
	}
}
