package com.gardetor.android.dao.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.HisPlay;
import com.gardetor.android.domain.Video;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.FavoriteLogic;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.logic.HisSearchLogic;
import com.gardetor.android.logic.VideoLogic;
import com.gardetor.test.base.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** The tables the splash makes take a write and a read through each DAO, and keep them over a second start. */
public class DaoTest extends AppTestCase {

	@Test
	public void tablesTakeWritesAndKeepThemOverASecondStart() throws Exception {
		launch();
		// the detail's first visit: the site's video with its steps and file size
		Video v = VideoLogic.getInstance().getVideoByVid(new BaseHandler(), 1001L);
		v.setFile_size(4096L);
		VideoLogic.getInstance().saveOrUpdateVideo(v);
		VideoLogic.getInstance().saveSteps(v);
		// download queued, then finished
		HisDownload d = new HisDownload();
		d.setVid(1001L);
		d.setVideoSize(4096L);
		d.setState(1);
		d.setAddress("/1001.mp4");
		d.setCreateTime(System.currentTimeMillis() + "");
		assertEquals(0, HisDownloadLogic.getInstance().saved(d));
		assertEquals(1, HisDownloadLogic.getInstance().saved(d));
		assertEquals(1, HisDownloadLogic.getInstance().getCount(1));
		d.setState(2);
		assertTrue(HisDownloadLogic.getInstance().update(d));
		// a play (the player replaces the video's row), a search, a favourite
		HisPlay p = new HisPlay();
		p.setVid(1001L);
		p.setCreate_time(System.currentTimeMillis() + "");
		HisPlayDaoImpl.getInstance().deleteByVid(1001L);
		HisPlayDaoImpl.getInstance().saveOrUpdate(p);
		assertTrue(HisSearchLogic.getInstance().savedHissearch("蛋糕"));
		assertFalse(HisSearchLogic.getInstance().savedHissearch("蛋糕"));
		Favorite f = new Favorite();
		f.setVid(1001L);
		f.setCreate_time(System.currentTimeMillis() + "");
		FavoriteLogic.getInstance().saveOrUdate(f);

		for (int start = 0; start < 2; start++) {
			if (start == 1) {
				// the splash makes the folder after the tables: launch() then waits for their check
				delete(new File(TestAppContext.SDCARD, "jfzApp/videos"));
				launch();
			}
			Video stored = VideoDaoImpl.getInstance().findVideoByVid(1001L);
			assertEquals("红烧肉家常做法教程", stored.getTitle());
			assertEquals(4096L, stored.getFile_size().longValue());
			assertEquals("炒糖色后下肉翻炒。", StepDaoImpl.getInstance().findVideoByVid(1001L).get(1).getContent());
			assertEquals(2, HisDownloadDaoImpl.getInstance().findByVid(1001L).getState().intValue());
			assertEquals(0, HisDownloadLogic.getInstance().getCount(1));
			for (int type : new int[] {Video.HIS_TYPE_DOWNLOAD, Video.HIS_TYPE_PLAYED, Video.HIS_TYPE_FAV}) {
				assertEquals("type " + type, "红烧肉家常做法教程", history(type).get(0).getTitle());
			}
			assertArrayEquals(new String[] {"蛋糕"}, HisSearchLogic.getInstance().getHissearchs(10));
			assertEquals(1001L, FavoriteLogic.getInstance().findByVid(1001L).getVid().longValue());
		}
		FavoriteLogic.getInstance().delFavorite(1001L);
		assertEquals(null, FavoriteLogic.getInstance().findByVid(1001L));
	}

	/** A history list's first page, as the Mine screens page it. */
	private static List<Video> history(int type) throws DBException {
		return VideoDaoImpl.getInstance().listHisVideos(type, 1, 20, new OnPageListener<Video>() {
			@Override
			public List<Video> queryForList(int curPage) throws DBException {
				return VideoDaoImpl.getInstance().getHisVideos(type, curPage, getInstance().getStartRow(), 20);
			}
		}).getDataList();
	}
}
