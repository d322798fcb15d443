package com.gardetor.android.activities.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command (`mvn -q test -Dtest=StartApp`, kept out of the test run by its name): the app run as a phone
 * user starts it, with the host doing only its part. It prints what the main screen shows and writes
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainTabActivity main = launch();
		View screen = main.getWindow().getDecorView();
		// The first tab is started by hand, as TabHost would on a phone.
		showTab(main);
		waitShown(screen, () -> texts(screen).contains("教程"));
		System.out.println("First tab: " + texts(screen));

		((RadioButton) main.findViewById(R.id.radio_btn_hot)).performClick();
		ListView list = showTab(main).findViewById(R.id.video_listview);
		waitShown(screen, () -> list.getChildCount() > 0);
		System.out.println("Hot list, first titles from the site:");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText());
		}
		// the thumbnails come in on the app's own threads, which keep each one in the images folder
		File images = new File(TestAppContext.SDCARD, "jfzApp/images");
		// Wait for at least one saved image per row shown.
		waitShown(screen, () -> images.list().length >= list.getChildCount());
		// One more pass runs the looper 100 ms and lays out again, so thumbnails set after the
		// last file was written are drawn.
		waitShown(screen, () -> true);
		// The screen was laid out to the display: 360dp by 640dp at xhdpi gives 720 by 1280
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// target/ is resolved from the working directory, the project folder under Maven.
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/main-screen.png");
	}

	/** What TabHost does on a phone: starts the current tab's activity and puts its window into the tab content. */
	private static Activity showTab(MainTabActivity main) throws Exception {
		TabHost host = MainTabActivity.tabhost;
		// The tab's spec holds an Intent naming the activity class to start.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
		ActivityController<? extends Activity> tab = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// With main as its parent, the tab sees the same getParent() it would under TabHost.
		shadowOf(tab.get()).setParent(main);
		// The same lifecycle order the platform runs, postCreate included.
		tab.create().start().postCreate(null).resume();
		FrameLayout content = main.findViewById(android.R.id.tabcontent);
		// The previous tab's window is removed so only the current one is drawn.
		content.removeAllViews();
		content.addView(tab.get().getWindow().getDecorView());
		return tab.get();
	}

	/** Runs the main looper (its clock too) and lays the screen out until the condition holds. */
	private static void waitShown(View screen, BooleanSupplier condition) {
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		waitFor(() -> {
			// Each poll advances the looper clock 100 ms, so delayed posts run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Nothing else lays the window out, so it is measured and placed at the full display
			// size.
			screen.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, dm.widthPixels, dm.heightPixels);
			return condition.getAsBoolean();
		});
	}
}
