/*
 * Creates a three-part download of 1005.mp4, checks how the parts split the file, and pauses it
 * after 10000 bytes per part. The download context is then serialized and read back into a new
 * one, whose restored task resumes each part and finishes with the site's bytes, leaving no part
 * files.
 */
package com.gardetor.android.common.downloader2.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.DownloadTestCase;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** The download rules: the split into parts, pause, resume of a restored task from each part's offset. */
public class DownloadHandlerTest extends DownloadTestCase {

	@Test
	public void partsCoverTheFileRestoredTaskResumesEachPartWhereItStopped() throws Exception {
		new File(DownloadContext.DOWNLOAD_SAVEDIR).mkdirs();
		String url = "http://rssy1.videoapp.example:8900/v/1005.mp4";
		int size = (int) TestAppContext.site.mediaFile(url).length();
		AppContext.dh.create("1005", url, "t", 3);
		Resource r = AppContext.dctx.getResource("1005");
		TestAppContext.site.hold(10000);
		AppContext.dh.doDownload(r);
		List<Part> parts = r.getParts();
		// Parts are size / 3 + 1 long and the last takes the rest: for 100 bytes, begins 0, 34, 68
		// and lengths 34, 34, 32.
		int step = size / 3 + 1;
		for (int i = 0; i < 3; i++) {
			assertEquals(i * step, parts.get(i).getBegin());
			assertEquals(i < 2 ? step : size - 2 * step, parts.get(i).getLength());
		}
		// 30000 is three parts of 10000 each.
		waitFor(() -> r.getCurrentLength() == 30000);
		AppContext.dh.pause(r);
		TestAppContext.site.release(true);
		settle();
		for (Part p : parts) {
			assertEquals(10000, p.getDone());
			assertEquals(10000, new File(r.getFilePath(), p.getPartName()).length());
		}

		AppContext.dctx.serializable();
		AppContext.dctx = new DownloadContext();
		AppContext.dctx.reverseSer();
		Resource back = AppContext.dctx.getResource("1005");
		AppContext.dh.pause(back); // only a downloading task pauses
		assertEquals("pause", back.getState().getState());
		AppContext.dh.start(back);
		waitFor(() -> back.getState() == DownloadContext.FINISHED);
		assertSiteBytes(back);
		for (Part p : back.getParts()) {
			// Once finished, none of the part files is left beside the result.
			assertFalse(new File(back.getFilePath(), p.getPartName()).exists());
		}
		AppContext.dh.start(back); // nor does a finished one start again
		assertEquals(DownloadContext.FINISHED, back.getState());
	}
}
