/*
 * Runs the library Downloader against the site files. One test uses two threads and checks the
 * file length lookup, the progress reports and the finished callback. The others use the
 * single-thread helper, ending on a missing file, or on a break at 20000 bytes followed by the
 * site going unreachable or answering 500, where the worker must stop and keep the bytes it wrote.
 */
package com.gardetor.android.common.utils.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.DownloadTestCase;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The library downloader fetches a video in ranged parts, reporting progress and its end; a failure stops it. */
public class DownloaderTest extends DownloadTestCase {

	@Test
	public void twoThreadsDownloadTheSiteFileAndReportProgress() throws Exception {
		URL url = new URL("http://rssy1.videoapp.example:8900/v/1003.mp4");
		File site = TestAppContext.site.mediaFile(url.toString());
		assertEquals(site.length(), Downloader.getFileLength(url));
		File dir = new File(TestAppContext.SDCARD, "jfzApp/videos");
		dir.mkdirs();
		// Copy-on-write lists, since the listener is called from the download threads while the
		// test thread polls them.
		List<Integer> percents = new CopyOnWriteArrayList<Integer>();
		List<String> done = new CopyOnWriteArrayList<String>();
		// Two threads, download type 0, target id 1003; the finished callback reports the target
		// type as 1 for TARGETTYPE_VIDEO.
		new Downloader(url, 2, dir, 0, Downloader.TARGETTYPE_VIDEO, 1003, new OnDownloadListener() {
			public void onFinished(int targetType, long targetId, String path) {
				done.add(targetType + " " + targetId + " " + path);
			}

			public void onDownload(URL u, String completed, int percent, float speed, String timeLeft) {
				percents.add(percent);
			}
		}).start();
		waitFor(() -> !done.isEmpty());
		File file = new File(dir, "1003.mp4");
		assertEquals("1 1003 " + file.getPath(), done.get(0));
		assertEquals(100, (int) percents.get(percents.size() - 1));
		assertArrayEquals(Files.readAllBytes(site.toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void videoDownloadTypeStartsItsWorkers() throws Exception {
		List<String> done = new CopyOnWriteArrayList<String>();
		// Here TARGETTYPE_VIDEO is passed as the download type as well.
		downloader("1004.mp4", Downloader.TARGETTYPE_VIDEO, done).start();
		waitFor(() -> !done.isEmpty());
		assertArrayEquals(Files.readAllBytes(TestAppContext.site.mediaFile(SITE + "1004.mp4").toPath()),
				Files.readAllBytes(new File(done.get(0)).toPath()));
	}

	@Test
	public void missingFileStopsTheDownload() throws Exception {
		Downloader d = downloader("9999.mp4", 0, new CopyOnWriteArrayList<String>());
		d.start();
		// join waits for the thread; 9999.mp4 is absent from the site, so it must end without
		// running.
		d.join();
		settle();
		assertFalse(d.isRunning());
	}

	@Test
	public void siteUnreachableAfterABreakStopsTheWorkerKeepingItsBytes() throws Exception {
		TestAppContext.site.hold(20000);
		Downloader d = downloader("1005.mp4", 0, new CopyOnWriteArrayList<String>());
		d.start();
		File file = new File(TestAppContext.SDCARD, "jfzApp/videos/1005.mp4");
		// The site is held at 20000 bytes, so the file stops growing at exactly that length before
		// the break.
		waitFor(() -> file.length() == 20000);
		offline(() -> {
			TestAppContext.site.release(true);
			settle();
		});
		assertFalse(d.isRunning());
		assertEquals(20000, file.length());
	}

	@Test
	public void siteErrorAfterABreakStopsTheWorkerKeepingItsBytes() throws Exception {
		TestAppContext.site.hold(20000);
		Downloader d = downloader("1005.mp4", 0, new CopyOnWriteArrayList<String>());
		d.start();
		File file = new File(TestAppContext.SDCARD, "jfzApp/videos/1005.mp4");
		waitFor(() -> file.length() == 20000);
		// From here the site answers 500, so continuing after the release fails.
		TestAppContext.site.answer(500);
		TestAppContext.site.release(true);
		settle();
		assertFalse(d.isRunning());
		assertEquals(20000, file.length());
	}

	private static final String SITE = "http://rssy1.videoapp.example:8900/v/";

	/** One thread into the videos folder, adding the path it reports finished to done. */
	private static Downloader downloader(String file, int downloadType, List<String> done) throws Exception {
		File dir = new File(TestAppContext.SDCARD, "jfzApp/videos");
		dir.mkdirs();
		// One thread, TARGETTYPE_VIDEO, target id 1; the progress callback is ignored.
		return new Downloader(new URL(SITE + file), 1, dir, downloadType, Downloader.TARGETTYPE_VIDEO, 1, new OnDownloadListener() {
			public void onFinished(int targetType, long targetId, String path) {
				done.add(path);
			}

			public void onDownload(URL u, String completed, int percent, float speed, String timeLeft) {
			}
		});
	}
}
