package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.DownloadTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The downloading tab shows the queue and acts on its tasks; the queue outlives the process. */
public class DownloadListActTest extends DownloadTestCase {

	@Test
	public void pauseKeepsThePartResumeFinishesTheSameFile() throws Exception {
		MainTabActivity main = launch();
		Resource a = downloadHeld(main);
		DownloadListAct tab = downloadingTab(main, 1).get();
		assertEquals(a.getTitle(), rowText(tab, 0, R.id.file_name));
		assertEquals("19.53 K/" + DownloadUtil.toSizeString(a.getSize()), rowText(tab, 0, R.id.file_size));
		assertEquals(a.getProgress(), ((ProgressBar) row(tab, 0).findViewById(R.id.progress)).getProgress());
		assertEquals("下载中", rowText(tab, 0, R.id.state));

		row(tab, 0).findViewById(R.id.pause_btn).performClick();
		assertEquals("暂停中", rowText(tab, 0, R.id.state));
		waitFor(() -> a.getState() == DownloadContext.PAUSE);
		TestAppContext.site.release(false);
		settle();
		Part p = a.getParts().get(0);
		assertTrue(p.getDone() >= 20000 && p.getDone() < p.getLength());
		assertEquals(p.getDone(), new File(a.getFilePath(), p.getPartName()).length());

		row(tab, 0).findViewById(R.id.resume_btn).performClick();
		waitFor(() -> state(a.getId()) == 2);
		assertSiteBytes(a);
		assertFalse(new File(a.getFilePath(), p.getPartName()).exists());
		assertFalse(AppContext.dctx.resources.contains(a));
	}

	@Test
	public void leavingSavesQueueNextLaunchRestoresItPausedRebuildsMissingTaskLongPressDeletes() throws Exception {
		MainTabActivity main = launch();
		Resource a = downloadHeld(main);
		downloadingTab(main, 1).pause().stop();
		waitFor(() -> a.getState() == DownloadContext.PAUSE);
		TestAppContext.site.release(true);
		settle();
		Resource b = download(openDetail(main, 1)); // queued after the save

		AppContext.dctx = new DownloadContext(); // a new process: only the saved queue
		main = launch();
		settle();
		assertEquals(1, AppContext.dctx.resources.size());
		Resource a2 = AppContext.dctx.getResource(a.getId());
		assertEquals("pause", a2.getState().getState());
		assertEquals(20000, a2.getCurrentLength());
		DownloadListAct tab = downloadingTab(main, 2).get();
		assertEquals(b.getUrl(), AppContext.dctx.getResource(b.getId()).getUrl());
		assertEquals("暂停中", rowText(tab, 0, R.id.state));
		assertEquals(b.getTitle(), rowText(tab, 1, R.id.file_name));
		assertEquals("等待中", rowText(tab, 1, R.id.state));

		ListView list = tab.findViewById(R.id.download_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, row(tab, 0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(state(a.getId()));
		assertFalse(new File(a2.getFilePath(), a2.getParts().get(0).getPartName()).exists());
		assertEquals(1, AppContext.dctx.resources.size());
		assertEquals(1, list.getChildCount());
		assertEquals(b.getTitle(), rowText(tab, 0, R.id.file_name));
	}

	@Test
	public void failedFetchShowsFailedStartContinuesWhereItStopped() throws Exception {
		MainTabActivity main = launch();
		AppContext.dh.create("9999", "http://rssy1.videoapp.example:8900/v/9999.mp4", "无此视频", 1);
		TestAppContext.site.hold(20000);
		Resource a = download(openDetail(main, 0));
		DownloadListAct tab = downloadingTab(main, 2).get();
		assertEquals("0.00 B/未知", rowText(tab, 0, R.id.file_size));
		row(tab, 0).findViewById(R.id.start_btn).performClick();
		waitFor(() -> "下载失败".equals(rowText(tab, 0, R.id.state)));
		assertEquals(DownloadContext.FAILED, AppContext.dctx.getResource("9999").getState());

		row(tab, 1).findViewById(R.id.start_btn).performClick();
		waitFor(() -> a.getCurrentLength() == 20000 && (a.getTitle() + "开始下载").equals(notification(256)));
		TestAppContext.site.release(true); // the connection breaks
		waitFor(() -> "下载失败".equals(rowText(tab, 1, R.id.state)) && (a.getTitle() + "下载失败").equals(notification(256)));
		assertEquals(DownloadContext.FAILED, a.getState());
		assertEquals(20000, a.getCurrentLength());
		row(tab, 1).findViewById(R.id.start_btn).performClick();
		waitFor(() -> state(a.getId()) == 2);
		assertSiteBytes(a);
	}
}
