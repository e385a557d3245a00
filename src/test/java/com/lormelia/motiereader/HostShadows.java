package com.lormelia.motiereader;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host parts that Robolectric lacks, registered in robolectric.properties:
 * <ul>
 * <li>the home screen's tabs (a TabActivity whose tabs are activities): Robolectric replaces the framework's
 * TabActivity, TabHost and TabSpec with recording shadows, and its LocalActivityManager reaches ActivityThread
 * internals Robolectric does not provide. These shadows let the framework's classes run as on a device and launch
 * each embedded activity through Robolectric, with the tab activity as its parent;</li>
 * <li>loopj's response handlers: loopj posts each answer to the main thread through a handler that holds its
 * response handler only weakly, so a garbage collection between the answer and its delivery (frequent under a
 * test JVM) drops the callback. Each response handler is kept reachable for the rest of the test;</li>
 * <li>state the process keeps from one test to the next, let go when the next test's application starts.</li>
 * </ul>
 */
public class HostShadows {

	/** Keeps every loopj response handler made during a test reachable until the test ends. */
	@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
	public static class ResponseHandlerShadow {

		static final List<AsyncHttpResponseHandler> KEPT = new ArrayList<AsyncHttpResponseHandler>();

		@RealObject
		private AsyncHttpResponseHandler real;

		@Implementation
		protected void __constructor__() {
			Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
			synchronized (KEPT) {
				KEPT.add(real);
			}
		}
	}

	/**
	 * Starts each test's application afresh where the process keeps state across tests: the response handlers
	 * kept for the last test are let go, and the image loader (a process-wide singleton the application sets up)
	 * is stopped, so that loads still running for the last test's screens do not answer into this one.
	 */
	@Implements(Application.class)
	public static class ApplicationShadow extends ShadowApplication {

		@Implementation
		protected void onCreate() {
			synchronized (ResponseHandlerShadow.KEPT) {
				ResponseHandlerShadow.KEPT.clear();
			}
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
		}
	}

	/**
	 * Robolectric's own TabActivity shadow answers getTabHost() with a new tab host outside the layout; this
	 * one lets the framework's TabActivity find the layout's tab host, as on a device.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	/** Lets the framework's TabHost build its tabs and show their content. */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	/** Lets the framework's TabSpec keep its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * Builds each embedded activity with Robolectric, the tab activity as its parent, and moves it through its
	 * lifecycle as the framework would (single mode: only the current one is resumed).
	 */
	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {

		private static final int INITIALIZING = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;

		private Activity parent;
		private boolean singleMode;
		private int state = INITIALIZING;
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Map<String, Integer> states = new HashMap<String, Integer>();
		private String resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
			this.singleMode = singleMode;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(type, intent);
				ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
				Shadows.shadowOf(controller.get()).setParent(parent);
				activities.put(id, controller);
				states.put(id, INITIALIZING);
			}
			if (singleMode && resumed != null && !resumed.equals(id) && state == RESUMED) {
				move(resumed, STARTED);
			}
			move(id, state);
			if (singleMode) {
				resumed = id;
			}
			return controller.get().getWindow();
		}

		private void move(String id, int desired) {
			ActivityController<? extends Activity> controller = activities.get(id);
			int current = states.get(id);
			while (current < desired) {
				if (current == INITIALIZING) {
					controller.create();
				} else if (current == CREATED) {
					controller.start().postCreate(null);
				} else {
					controller.resume();
				}
				current++;
			}
			while (current > desired && current <= RESUMED && desired >= CREATED) {
				if (current == RESUMED) {
					controller.pause();
				} else if (current == STARTED) {
					controller.stop();
				}
				current--;
			}
			states.put(id, current);
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> controller = activities.remove(id);
			if (controller == null) {
				return null;
			}
			move(id, CREATED);
			controller.destroy();
			states.remove(id);
			if (id.equals(resumed)) {
				resumed = null;
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return resumed == null ? null : activities.get(resumed).get();
		}

		@Implementation
		protected String getCurrentId() {
			return resumed;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = activities.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
			this.state = CREATED;
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			for (String id : singleMode ? (resumed == null ? new ArrayList<String>() : java.util.Collections.singletonList(resumed))
					: new ArrayList<String>(activities.keySet())) {
				move(id, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			for (String id : new ArrayList<String>(activities.keySet())) {
				move(id, Math.min(states.get(id), STARTED));
			}
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			for (String id : new ArrayList<String>(activities.keySet())) {
				move(id, CREATED);
			}
		}

		@Implementation
		protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
			return null;
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (String id : new ArrayList<String>(activities.keySet())) {
				destroyActivity(id, finishing);
			}
			state = DESTROYED;
		}
	}
}
