package com.lormelia.motiereader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.comment.APIProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server: the server starts on a free port before each test
 * and the app's "server_url" setting points at it, as the start example does. The device has its SD card,
 * as the app's caches expect.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	/** The screens a test started, kept as the system keeps them: image loads answer into their views. */
	private final List<Activity> started = new ArrayList<Activity>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		SPUtil.putString(APIProtocol.SERVER_SETTING, server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Stops the server once the app's requests and image loads still on their way are answered and handled, for
	 * 10 s at most: an answer coming after the test would be handled in the next one.
	 */
	@After
	public void stopServer() {
		for (long end = System.currentTimeMillis() + 10000; requestInFlight() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		server.stop();
	}

	/**
	 * Whether a thread of the HTTP library or of the image loader is running a request, or the reader engine's
	 * chapter loader is on its way to one: it reads the server's address only when it runs.
	 */
	protected static boolean requestInFlight() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")
						|| frame.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")
						|| frame.getClassName().startsWith("com.nostra13.universalimageloader.core.ImageLoaderEngine")
						|| frame.getClassName().startsWith("com.lormelia.read.engine.Chapter")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The seeded user's settings as a login stores them. */
	protected static void login() {
		SPUtil.putString("user_id", "501");
		SPUtil.putString("token", "token501");
	}

	/** The seeded account on the server. */
	protected JsonObject account() {
		return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/**
	 * Runs the main looper, letting background requests answer, until the condition holds; fails after 10 s.
	 * It runs the looper as soon as an answer is posted: the HTTP library holds an answer's handler only
	 * weakly, so an answer left waiting could lose its handler to the garbage collector.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	/** Lets the given time pass on the main looper, running the delayed messages that fall due. */
	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		started.add(activity);
		return activity;
	}

	/** A finger's pull on the list: down at its top (refresh) or up at its bottom (next page). */
	protected void pull(PullToRefreshListView list, boolean down) {
		ListView inner = list.getRefreshableView();
		idle(100);
		for (int i = 0; i < 50 && inner.canScrollVertically(down ? -1 : 1); i++) {
			inner.scrollListBy(down ? -10000 : 10000);
			idle(20);
		}
		float from = down ? 50 : 650, to = down ? 650 : 50;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 20, (from + to) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 20, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 20, to, 0));
	}

	/** The next activity the given one started, or null. */
	protected Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
