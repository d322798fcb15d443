package com.gardetor.test.base;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardetor.android.activities.DownloadListAct;
import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.MineActivity;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.dao.impl.HisDownloadDaoImpl;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.services.DownloadService;
import com.mitatec.android.activities.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloads: a video's detail from the hot tab, its download, the service and tab the app opens, the site's bytes. */
public abstract class DownloadTestCase extends AppTestCase {

	@After
	public void releaseSite() {
		// Held responses are let go and media is served again, so no app thread stays blocked on
		// the site; settle then waits for those threads to end before the next test.
		TestAppContext.site.release(false);
		TestAppContext.site.answer(0);
		settle();
	}

	/** Waits until none of the app's own threads runs and the main looper has nothing left that starts one. */
	public static void settle() {
		waitFor(() -> {
			boolean quiet = quiet();
			idle();
			// Checked on both sides of idle: running the looper can start a new app thread, so
			// only a quiet that lasts through a run counts.
			return quiet && quiet();
		});
	}

	private static boolean quiet() {
		// Any thread but this one with a frame from the app's package counts as busy.
		return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.gardetor.android")));
	}

	/** Hot tab → row i → the video's detail, loaded (and kept in the database). */
	public static VideoDetailAct openDetail(MainTabActivity main, int i) {
		Activity hot = tab(main, R.id.radio_btn_hot);
		ListView list = hot.findViewById(R.id.video_listview);
		waitFor(() -> list.getAdapter().getCount() > i);
		list.performItemClick(null, i, i);
		VideoDetailAct detail = next(hot);
		// Lets the detail's loading threads end, so the video is in the database before the caller
		// goes on.
		settle();
		return detail;
	}

	/** Taps download; gives the queued task once its his_download row is there. */
	public static Resource download(VideoDetailAct detail) {
		String vid = "" + detail.getIntent().getLongExtra("videoVid", 0);
		detail.findViewById(R.id.radio_btn_download).performClick();
		// Both the queue entry and the his_download row must exist before the task is handed back,
		// as tests read each.
		waitFor(() -> AppContext.dctx.getResource(vid) != null && state(vid) != null);
		return AppContext.dctx.getResource(vid);
	}

	/** Hot row 0 queued and started by the service; the site holds it at byte 20000, where it waits. */
	public static Resource downloadHeld(MainTabActivity main) {
		// Set before the task is queued, so its first response already stops at byte 20000.
		TestAppContext.site.hold(20000);
		Resource a = download(openDetail(main, 0));
		startService();
		waitFor(() -> a.getCurrentLength() == 20000);
		return a;
	}

	/** The his_download state of the video, null without a row. */
	public static Integer state(String vid) {
		try {
			HisDownload h = HisDownloadDaoImpl.getInstance().findByVid(Long.valueOf(vid));
			return h == null ? null : h.getState();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The host's part: builds the service from the oldest start the app asked for and runs it; gives that intent. */
	public static Intent startService() {
		// Robolectric only records start requests, so the service is built and run here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	/** The text of the download notification with this id (the service's; the downloading tab's is 256). */
	public static String notification(int id) {
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n == null ? null : n.tickerText.toString();
	}

	public static void assertSiteBytes(Resource r) throws Exception {
		assertArrayEquals(Files.readAllBytes(TestAppContext.site.mediaFile(r.getUrl()).toPath()),
				Files.readAllBytes(new File(TestAppContext.SDCARD, "jfzApp/videos/" + r.getFileName()).toPath()));
	}

	/** Mine → downloading tab, built as currentTab does but with its controller (to leave it); waits for its rows. */
	public static ActivityController<DownloadListAct> downloadingTab(MainTabActivity main, int rows) {
		Activity mine = tab(main, R.id.radio_btn_mine);
		((RadioButton) mine.findViewById(R.id.radio_ing_download)).performClick();
		ActivityController<DownloadListAct> c = Robolectric.buildActivity(DownloadListAct.class, shadowOf(
				shadowOf(MineActivity.tabhost).getSpecByTag(MineActivity.TAB_TAG_DOWNLOADING)).getContentAsIntent());
		// Set before setup so the tab's onCreate sees Mine as its parent.
		shadowOf(c.get()).setParent(mine);
		ListView list = c.setup().get().findViewById(R.id.download_listview);
		// Counts the list's child views, the rows laid out, not the adapter's items.
		waitFor(() -> list.getChildCount() == rows);
		return c;
	}

	public static View row(DownloadListAct tab, int i) {
		return ((ListView) tab.findViewById(R.id.download_listview)).getChildAt(i);
	}

	public static String rowText(DownloadListAct tab, int i, int id) {
		return ((TextView) row(tab, i).findViewById(id)).getText().toString();
	}
}
