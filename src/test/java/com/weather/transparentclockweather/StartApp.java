package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app the way the launcher does, once as a first launch and
 * once as a later one, follows each activity it starts, saves a PNG of each screen under
 * target/screens/ and prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void firstLaunch() throws Exception {
		followFromLauncher("first");
	}

	@Test
	public void laterLaunch() throws Exception {
		followFromLauncher("first-run");
		followFromLauncher("later");
	}

	/** Starts LauncherActivity with the MAIN/LAUNCHER intent and follows every activity it starts. */
	public static List<Activity> followFromLauncher(String run) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LauncherActivity.class);
		List<Activity> screens = new ArrayList<>();
		Intent next = launch;
		for (int step = 0; next != null && step < 8; step++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
			Activity activity = controller.get();
			screens.add(activity);
			next = waitForStartedActivity(app, activity);
			show(run + "-" + step + "-" + cls.getSimpleName(), activity);
		}
		return screens;
	}

	/** Waits (main looper and real time, for splash threads) for the next started activity. */
	public static Intent waitForStartedActivity(Application app, Activity activity) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started == null) started = shadowOf(activity).getNextStartedActivity();
			if (started != null && started.getComponent() != null) return started;
			if (!activity.isFinishing()) return null;
			Thread.sleep(100);
		}
		return null;
	}

	/** Saves the activity's window as target/screens/NAME.png and prints its texts. */
	public static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("== " + name + ": " + String.join(" | ", texts));
	}

	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
		}
	}
}
