/*
 * Runs the download flow end to end, from a detail screen's download button through
 * DownloadService to the finished file. The site's hold and release stop each media response at a
 * chosen byte, so the tests can check a task mid-way and order when the next one starts. The queue
 * in AppContext.dctx and the his_download rows read by state are checked together, since the app
 * keeps both. A full queue, a re-download of a finished video, and a service started or destroyed
 * with nothing to do are covered too.
 */
package com.gardetor.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.Video;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.test.base.DownloadTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The detail's download button queues the video; the service fetches it in ranged parts, then the next. */
public class DownloadServiceTest extends DownloadTestCase {

	@Test
	public void downloadButtonQueuesServiceFetchesJoinsAndStartsNext() throws Exception {
		MainTabActivity main = launch();
		// Set before any request, so a's first media response pauses at byte 20000.
		TestAppContext.site.hold(20000);
		Resource a = download(openDetail(main, 0));
		Resource b = download(openDetail(main, 1));
		assertEquals(1, (int) state(a.getId()));
		assertEquals(TestAppContext.site.mediaFile(a.getUrl()).length(), a.getSize());
		assertEquals(a.getId(), "" + ((Video) startService().getSerializableExtra("video")).getVid());
		// Waiting for a cost time of at least one second lets the speed be checked as bytes over
		// whole seconds.
		waitFor(() -> a.getCostTime() >= 1 && a.getCurrentLength() == 20000
				&& (a.getTitle() + "开始下载").equals(notification(DownloadService.NOTIFY_ID)));
		assertEquals(DownloadContext.DOWNLOADING, a.getState());
		Part p = a.getParts().get(0);
		assertEquals(20000, new File(a.getFilePath(), p.getPartName()).length());
		// Integer percent: for a 300000-byte file, 2000000 / 300000 gives 6.
		assertEquals(20000 * 100 / a.getSize(), a.getProgress());
		assertTrue(a.getSpeed() > 0 && a.getSpeed() <= 20000); // bytes over whole seconds

		TestAppContext.site.release(false);
		// a's response has already sent 20000 bytes, so its count only grows past 20000 and never
		// meets the new hold again.
		TestAppContext.site.hold(20000); // b waits, a goes on to its end
		waitFor(() -> b.getCurrentLength() == 20000 && state(a.getId()) == 2
				&& (b.getTitle() + "开始下载").equals(notification(DownloadService.NOTIFY_ID)));
		assertEquals(DownloadContext.FINISHED, a.getState());
		assertSiteBytes(a);
		// Once the file is joined, the part file is deleted and a leaves the queue.
		assertFalse(new File(a.getFilePath(), p.getPartName()).exists());
		assertFalse(AppContext.dctx.resources.contains(a));

		TestAppContext.site.release(false);
		waitFor(() -> state(b.getId()) == 2
				&& (b.getTitle() + "已下载完成").equals(notification(DownloadService.NOTIFY_ID)));
		assertSiteBytes(b);
		assertTrue(AppContext.dctx.resources.isEmpty());
	}

	@Test
	public void sixthUnfinishedTaskIsTheLastDownloadedVideoAsksFirst() throws Exception {
		MainTabActivity main = launch();
		for (int i = 1; i <= 5; i++) {
			// Five rows in state 1 fill the queue before the sixth download, so the next tap meets
			// a full queue.
			AppContext.dh.create("" + i, "http://rssy1.videoapp.example:8900/v/" + i + ".mp4", "t" + i, 1);
		}
		Resource sixth = download(openDetail(main, 0));
		VideoDetailAct d = openDetail(main, 1);
		d.findViewById(R.id.radio_btn_download).performClick();
		assertEquals(d.getString(R.string.full_download_queue), toast());
		assertEquals(6, AppContext.dctx.resources.size());
		// A refused video gets neither a queued task nor a his_download row.
		assertNull(state("" + d.getIntent().getLongExtra("videoVid", 0)));

		AppContext.dh.delete(sixth); // as when its download ends: out of the queue, its row state 2
		HisDownload done = new HisDownload();
		done.setVid(Long.valueOf(sixth.getId()));
		done.setState(2);
		HisDownloadLogic.getInstance().update(done);
		VideoDetailAct again = openDetail(main, 0);
		TextView button = again.findViewById(R.id.radio_btn_download);
		assertEquals(again.getString(R.string.downloaded), button.getText().toString());
		// A finished video asks for confirmation first; accepting puts it back in the queue.
		button.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.app_download_resume_sure), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> AppContext.dctx.getResource(sixth.getId()) != null);
	}

	@Test
	public void serviceStartedOnAnEmptyQueueStartsNothing() {
		// With nothing queued, a start command leaves the queue empty.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		assertTrue(AppContext.dctx.resources.isEmpty());
	}

	@Test
	public void serviceDestroyedBeforeAnyNotificationShowsNone() {
		// A service destroyed without ever being started posts no notification under NOTIFY_ID.
		Robolectric.buildService(DownloadService.class).create().destroy();
		assertNull(notification(DownloadService.NOTIFY_ID));
	}
}
