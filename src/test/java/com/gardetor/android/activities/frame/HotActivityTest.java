/*
 * Checks the hot tab's video list: its first page and thumbnails, the switch between list and grid
 * with its saved setting, paging, refresh, and opening a detail. A second test feeds the image
 * loader an answer that is not a picture. It checks that the loader's thread ends without an
 * uncaught exception.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.common.utils.AsyncBitmapImageLoader;
import com.gardetor.android.common.utils.imageloader.ImageLoader;
import com.gardetor.android.core.AppConfig;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.List;
import java.util.stream.Collectors;

/** The hot tab. */
public class HotActivityTest extends AppTestCase {

	@Test
	public void hotPageThumbnailsModePullsAndDetail() {
		MainTabActivity main = launch();
		HotActivity hot = tab(main, R.id.radio_btn_hot);
		ListView list = hot.findViewById(R.id.video_listview);
		// The first page has 20 rows.
		waitFor(() -> list.getCount() == 20);
		View row = list.getChildAt(0);
		assertEquals("吉他入门和弦教程", text(row, R.id.video_title));
		// the site's 160x120 thumbnail replaces the default picture
		ImageView img = row.findViewById(R.id.video_img);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 160);

		View mode = hot.findViewById(R.id.view_btn);
		mode.performClick();
		assertEquals(View.VISIBLE, hot.findViewById(R.id.video_gridview).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// The mode is stored under perf_viewmode. Reading it with a default of true and getting
		// false shows that grid mode was saved.
		assertFalse(AppConfig.getSharedPreferences(hot).getBoolean("perf_viewmode", true));
		mode.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		ViewGroup pull = hot.findViewById(R.id.main_pull_refresh_listview);
		pull(pull, false);
		// Page 2 adds 10 rows, for 30 in all, and the toast reports that count.
		waitLater(() -> list.getCount() == 30);
		assertEquals("新加载了10条数据", toast());
		// page 2 was short: no further page, no row twice
		pull(pull, false);
		waitLater(() -> "已加载全部数据".equals(toast()));
		assertEquals(30, list.getCount());

		pull(pull, true);
		assertEquals("正在刷新…", text(pull, R.id.pull_to_refresh_text));
		// Refreshing drops page 2 and reloads the first 20 rows, and the updated-at label is set
		// again with its prefix.
		waitLater(() -> list.getCount() == 20);
		assertTrue(text(pull, R.id.pull_to_refresh_updated_at).startsWith("更新于"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(VideoDetailAct.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the video whose vid is 1004.
		assertEquals(1004L, detail.getLongExtra("videoVid", 0));
	}

	@Test
	public void aThumbnailAnswerThatIsNoPictureStopsNoThread() {
		Throwable[] crash = new Throwable[1];
		// The default handler is swapped so that an exception escaping any thread is recorded, and
		// the old handler is put back in finally.
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// as on a phone, an answer that is no picture decodes to none
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		try {
			ImageView img = new ImageView(RuntimeEnvironment.getApplication());
			ImageLoader.getInstance(img.getContext(), R.drawable.jfz_ico)
					.displayImage("http://www.videoapp.example/appTopKey.do", img);
			// the loader's thread ends without an uncaught exception
			List<Thread> loaders = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getClass().getName().startsWith(AsyncBitmapImageLoader.class.getName()))
					.collect(Collectors.toList());
			// The thread list is taken once, just after the load starts, and the wait ends when
			// every one of those threads has stopped.
			waitFor(() -> loaders.stream().noneMatch(Thread::isAlive));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// This is checked after the handler is restored, so a failed assertion cannot leave the
		// handler replaced.
		assertNull(crash[0]);
	}
}
