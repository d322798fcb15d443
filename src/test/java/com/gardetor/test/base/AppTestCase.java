package com.gardetor.test.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.WelcomeActivity;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.exceptions.DBException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each starts from an empty SD card and runs the screens as the app joins them, doing only
 * the host's part (building the activity an intent names, running the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void clearSdcard() {
		File app = new File(TestAppContext.SDCARD, "jfzApp");
		delete(app);
		// kept, empty: DBOperator (a singleton) makes the database's folder only once per JVM
		app.mkdirs();
	}

	public static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, so those are deleted directly.
		// A failed delete is not reported.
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
			// Background threads post their results to the main looper, which Robolectric runs
			// only when asked, so it runs before every check.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// This runs after the condition, so a condition met on the last round still passes;
			// the limit is 20 s.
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
		// The splash's start work makes this folder; waiting for it means that work is done before
		// the clock moves.
		waitFor(() -> videos.isDirectory());
		// Moves the looper clock 3 s on so the splash's delayed start of the main frame runs
		// without real waiting.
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
		// Set before setup so the tab's onCreate already sees the frame as its parent.
		shadowOf(child.get()).setParent(frame);
		return child.setup().get();
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity takes the intent off the started list, so a second call gives the
		// next one or null.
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

	/** The texts of the shown TextViews under the view, in drawing order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Runs the action with the site unreachable (the proxy at a closed port), then points the proxy back at it. */
	public static void offline(Runnable action) throws IOException {
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port; closed at once, it leaves a port where
		// connections are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			action.run();
		} finally {
			// Put back even when the action fails, so later tests reach the site.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Switches the frame to the tab of the radio button, as a tap does, and builds that tab's activity. */
	public static <T extends Activity> T tab(MainTabActivity main, int radio) {
		main.findViewById(radio).performClick();
		return currentTab(main, MainTabActivity.tabhost);
	}

	/** The first column of the first row the app's database gives for the query, null when none. */
	public static String db(String sql, String... args) {
		try {
			Cursor c = DBOperator.getInstance(AppConfig.getDBFilePath()).openQuery(sql, args);
			try {
				return c.getCount() == 0 ? null : c.getString(0);
			} finally {
				c.close();
			}
		} catch (DBException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Like waitFor, but moves the main looper's clock on too, for the screens' delayed messages. */
	public static void waitLater(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	/** A finger scrolls the PullToRefreshView's list to its top (or end), then pulls it down (or up) past it. */
	public static void pull(ViewGroup pullView, boolean down) {
		AbsListView list = (AbsListView) pullView.getChildAt(1);
		list.setSelection(down ? 0 : list.getCount() - 1);
		// Lets the list settle at its new position before the first touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Ten moves of 30 px, 10 ms apart: the finger goes from y 100 to 400 on a pull down, and
		// from 400 to 100 on a pull up.
		int y = down ? 100 : 400, step = down ? 30 : -30;
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + step * i, 0));
		}
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, y + step * 10, 0));
	}

	/** The text of the TextView with the id in the activity or view. */
	public static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
