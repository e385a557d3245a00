package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormelia.motiereader.AppTest;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the book area's tests. */
public abstract class BookAreaTest extends AppTest {

	/** A book's counts, reviews and donations on the server. */
	protected JsonObject details(String bookId) {
		return server.data.getAsJsonObject("details").getAsJsonObject(bookId);
	}

	/** The detail screen as its callers open it, once the book has loaded. */
	protected ActivityController<BookDesActivity> detail(String bookId) throws Exception {
		ActivityController<BookDesActivity> controller = Robolectric.buildActivity(BookDesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDesActivity.class).putExtra("bookId", bookId)).setup();
		waitFor(() -> controller.get().findViewById(R.id.rela_des).getVisibility() == View.VISIBLE);
		return controller;
	}

	/** The next screen the activity starts, once it has started one. */
	protected Intent started(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The screen the activity started for a result (also taken off the started screens). */
	protected ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	protected void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast; ToastAlone reuses one toast, so its text is the last one shown. */
	protected void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** The rows the adapter of a pull-to-refresh list holds (its header not counted). */
	protected static int rows(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount() - 1;
	}

	/** The row view of adapter item i of a plain list, made as the list makes it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

}
