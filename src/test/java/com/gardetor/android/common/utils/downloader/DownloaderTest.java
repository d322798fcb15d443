package com.gardetor.android.common.utils.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.DownloadTestCase;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J21: the library downloader fetches a video in two ranged parts, reporting progress and its end. */
public class DownloaderTest extends DownloadTestCase {

	@Test
	public void twoThreadsDownloadTheSiteFileAndReportProgress() throws Exception {
		URL url = new URL("http://rssy1.videoapp.example:8900/v/1003.mp4");
		File site = TestAppContext.site.mediaFile(url.toString());
		assertEquals(site.length(), Downloader.getFileLength(url));
		File dir = new File(TestAppContext.SDCARD, "jfzApp/videos");
		dir.mkdirs();
		List<Integer> percents = new CopyOnWriteArrayList<Integer>();
		List<String> done = new CopyOnWriteArrayList<String>();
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
}
