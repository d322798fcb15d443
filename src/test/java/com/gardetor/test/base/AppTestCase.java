package com.gardetor.test.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.WelcomeActivity;
import com.gardetor.android.core.TestAppContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each starts from an empty SD card and runs the screens as the app joins them, doing only
 * the host's part (building the activity an intent names, running the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Empties jfzApp but keeps it: the database helper makes that folder only once per process (JVM). */
	@Before
	public void clearSdcard() {
		File[] old = new File(TestAppContext.SDCARD, "jfzApp").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			delete(old[i]);
		}
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper, then waits (running it again) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: the splash runs to its end and opens the main frame from the intent it sends. */
	public static MainTabActivity launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		File videos = new File(TestAppContext.SDCARD, "jfzApp/videos");
		waitFor(() -> videos.isDirectory());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull("splash opened nothing", next);
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/** Builds the activity of the frame's current tab with the frame as its parent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T currentTab(Activity frame, TabHost host) {
		TabHost.TabSpec spec = shadowOf(host).getSpecByTag(host.getCurrentTabTag());
		Intent intent = shadowOf(spec).getContentAsIntent();
		Class<T> cls;
		try {
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<T> child = Robolectric.buildActivity(cls, intent);
		shadowOf(child.get()).setParent(frame);
		return child.setup().get();
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
