package com.lormelia.motiereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, against the stub server (started and pointed at by AppTest): launches
 * SplashActivity, runs the looper past the splash delay, starts each activity the app starts, then prints the
 * texts on the screen it reaches and writes a picture of it to target/start.png.
 * A first start stops at the guide, where the user must choose a channel. So by default the app is given the
 * settings the guide stores after a choice (first_app, select_setting, current_channel: the boy channel) and
 * starts as a later start, which reaches the main screen; -Dfirst=true shows the first start instead.
 * Run: mvn -q test -Dtest=StartExample [-Dfirst=true]
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

	@Test
	public void start() throws Exception {
		if (!Boolean.getBoolean("first")) {
			SPUtil.putBoolean("first_app", true);
			SPUtil.putInt("select_setting", 1);
			SPUtil.putInt("current_channel", 1);
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		idle(2000);
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			activity = start(next);
			idle(1000);
		}
		// Let the screen's first requests answer.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			idle(50);
			Thread.sleep(50);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/** Prints the text of every TextView on screen under the view, in layout order. */
	private static void print(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
