/*
 * Drives the review screens for book 1001 against the stub server: the pull-to-refresh review
 * list, one review with its replies, replying there and writing a new review. reviews() reaches
 * the list through the detail and keeps its ActivityController, so tests can pause and resume it,
 * which makes the list load its first page again. Pull-to-refresh lists count one header row, so
 * rows() subtracts it and title() adds it back. Server hit counts show how many pages were
 * fetched.
 */
package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.CommentActivity;
import com.lormelia.motiereader.activity.CommentDetailActivity;
import com.lormelia.motiereader.activity.SendCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Reviews: the list with its pages, one review with its replies, replying and writing a review. */
public class CommentTest extends BookAreaTest {

	/** The review list as the detail's "all reviews" opens it, kept with its controller. */
	private ActivityController<CommentActivity> reviews(String bookId) throws Exception {
		BookDesActivity des = detail(bookId).get();
		click(des, R.id.des_seemore);
		Intent intent = started(des);
		assertStarted(CommentActivity.class, intent);
		// Built here rather than with start() so the controller can be returned for pause and
		// resume.
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		PullToRefreshListView list = (PullToRefreshListView) controller.get().findViewById(R.id.comment_list);
		// Ten rows is one full first page.
		waitFor(() -> rows(list) == 10);
		return controller;
	}

	private static String title(ListView list, int row) {
		// row + 1 skips the list's header.
		return text(list.getAdapter().getView(row + 1, null, list), R.id.comment_title);
	}

	@Test
	public void reviewsPageByTenAndOneOpensWithItsReplies() throws Exception {
		login();
		ActivityController<CommentActivity> controller = reviews("1001");
		CommentActivity screen = controller.get();
		assertEquals("评论-山海行记", text(screen, R.id.title_back));
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.comment_list);
		ListView rows = list.getRefreshableView();
		assertEquals("书箱里有什么", title(rows, 0));
		// false asks for the next page: it adds the last 2 of 12 reviews, and a further pull only
		// toasts that all are loaded, so the server sees 2 requests.
		pull(list, false);
		waitFor(() -> rows(list) == 12);
		assertEquals("少年远行", title(rows, 11));
		pull(list, false);
		assertEquals("已全部加载", toast());
		assertEquals(2, server.hits("book/1001/review"));
		// Coming back to the list shows page 1 once, not after what was shown.
		controller.pause().resume();
		// Waits for a change first, since the count still reads 12 until the reload replies.
		waitFor(() -> rows(list) != 12);
		assertEquals(10, rows(list));
		pull(list, false);
		waitFor(() -> rows(list) == 12);
		// true refreshes from the top, back to one page of 10; the five hits are page 1, page 2,
		// the reload on resume, page 2 again and this refresh.
		pull(list, true);
		waitFor(() -> rows(list) == 10);
		assertEquals(5, server.hits("book/1001/review"));

		// Position 1 is the first review after the header; it opens review 7012.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		Intent intent = started(screen);
		assertStarted(CommentDetailActivity.class, intent);
		assertEquals("7012", intent.getStringExtra("replyid"));
		CommentDetailActivity review = start(intent);
		PullToRefreshListView replies = (PullToRefreshListView) review.findViewById(R.id.comment_detail_list);
		ListView replyRows = replies.getRefreshableView();
		// Two header rows: the list's own and the review.
		waitFor(() -> replyRows.getAdapter().getCount() == 12);
		assertEquals("石桥", text(review, R.id.username));
		assertEquals("书箱里有什么", text(review, R.id.comment_title));
		assertEquals("2026-11-12 09:21", text(review, R.id.comment_time));
		assertEquals("一直好奇书箱里装着什么，希望后面能揭晓。", text(review, R.id.comment_content));
		// Position 2 is the first reply, after the two headers.
		assertEquals("书友们一起等更新吧。", text(replyRows.getAdapter().getView(2, null, replyRows), R.id.reply_content));
		pull(replies, false);
		// 12 rows were 10 replies plus two headers; the next page brings it to 12 replies.
		waitFor(() -> replyRows.getAdapter().getCount() == 14);
		assertEquals("同感，这一段我也反复读了几遍。", text(replyRows.getAdapter().getView(13, null, replyRows), R.id.reply_content));
		pull(replies, false);
		assertEquals("已全部加载", toast());
		assertEquals(1, server.hits("reply/6/7012/list"));

		((EditText) review.findViewById(R.id.comment_edit)).setText("说得真好，我也在等书箱的秘密");
		click(review, R.id.send_btn);
		waitToast("评论成功");
		// A sent reply shows at the top of the replies under the logged-in user's name, and the
		// input is cleared.
		waitFor(() -> "说得真好，我也在等书箱的秘密".equals(text(replyRows.getAdapter().getView(2, null, replyRows), R.id.reply_content)));
		assertEquals("读者甲", text(replyRows.getAdapter().getView(2, null, replyRows), R.id.username));
		assertEquals("", text(review, R.id.comment_edit));
	}

	@Test
	public void aWrittenReviewKeepsTheLengthRuleAndShowsInTheList() throws Exception {
		login();
		ActivityController<CommentActivity> controller = reviews("1001");
		CommentActivity screen = controller.get();
		click(screen, R.id.write_comment);
		Intent intent = started(screen);
		assertStarted(SendCommentActivity.class, intent);
		assertEquals("1001", intent.getStringExtra("bookid"));
		SendCommentActivity write = start(intent);
		click(write, R.id.send_btn);
		// Both refusals stay local: empty content, then nine characters against a rule of more
		// than ten, and the server counts no add request.
		assertEquals("内容不能为空", toast());
		((EditText) write.findViewById(R.id.content_edit)).setText("九个字的书评太短了");
		click(write, R.id.send_btn);
		assertEquals("评论内容必须大于10字", toast());
		assertEquals(0, server.hits("v2/review/1001/add"));
		((EditText) write.findViewById(R.id.title_edit)).setText("远方");
		((EditText) write.findViewById(R.id.content_edit)).setText("跟着少年走了一路，终于明白远方是什么。");
		click(write, R.id.send_btn);
		waitFor(write::isFinishing);
		assertEquals("评论成功", toast());
		// The editor leaves comment_refresh set; resuming the list reloads it with the new review
		// first.
		assertTrue(SPUtil.getBoolean("comment_refresh", false));
		controller.pause().resume();
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.comment_list)).getRefreshableView();
		waitFor(() -> "远方".equals(title(rows, 0)));
		// Thirteen is the twelve earlier reviews plus the new one.
		assertEquals(13, details("1001").getAsJsonArray("reviews").size());

		// Logged out, the list does not open the editor.
		SPUtil.putString("user_id", "0");
		click(screen, R.id.write_comment);
		assertEquals("请登录", toast());
		// Peeking shows no editor was started, and nothing is consumed.
		assertFalse(org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
	}
}
