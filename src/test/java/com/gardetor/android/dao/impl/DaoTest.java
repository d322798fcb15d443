/*
 * Checks the data layer on the tables from AppConstant.create_tables_sql. The long test writes a
 * video with its steps, a download, a play, a search and a favourite through the logic and DAO
 * singletons, then reads them back twice: right away, and after a second launch() with the videos
 * folder deleted; it ends by removing the favourite. The short tests build only the tables and
 * check one save, update or query each.
 */
package com.gardetor.android.dao.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.common.constant.AppConstant;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.HisPlay;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.Video_step;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.FavoriteLogic;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.logic.HisSearchLogic;
import com.gardetor.android.logic.VideoLogic;
import com.gardetor.test.base.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tables the splash makes take a write and a read through each DAO, and keep them over a second start. */
public class DaoTest extends AppTestCase {

	@Test
	public void tablesTakeWritesAndKeepThemOverASecondStart() throws Exception {
		launch();
		// the detail's first visit: the site's video with its steps and file size
		Video v = VideoLogic.getInstance().getVideoByVid(new BaseHandler(), 1001L);
		// The site video is fetched first; its file size is set before it and its steps are
		// stored.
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
		// saved gives 0 for a new row and 1 for the same download again; one row is counted with
		// state 1.
		assertEquals(0, HisDownloadLogic.getInstance().saved(d));
		assertEquals(1, HisDownloadLogic.getInstance().saved(d));
		assertEquals(1, HisDownloadLogic.getInstance().getCount(1));
		// Moving it to state 2 takes it out of the state-1 count, which the reads below expect to
		// be 0.
		d.setState(2);
		assertTrue(HisDownloadLogic.getInstance().update(d));
		// a play (the player replaces the video's row), a search, a favourite
		HisPlay p = new HisPlay();
		p.setVid(1001L);
		p.setCreate_time(System.currentTimeMillis() + "");
		HisPlayDaoImpl.getInstance().deleteByVid(1001L);
		HisPlayDaoImpl.getInstance().saveOrUpdate(p);
		assertTrue(HisSearchLogic.getInstance().savedHissearch("蛋糕"));
		// The same word saved twice is stored once: true, then false.
		assertFalse(HisSearchLogic.getInstance().savedHissearch("蛋糕"));
		Favorite f = new Favorite();
		f.setVid(1001L);
		f.setCreate_time(System.currentTimeMillis() + "");
		FavoriteLogic.getInstance().saveOrUdate(f);

		// start 0 checks the rows as written; start 1 repeats every check after a fresh launch, so
		// the tables must keep their rows.
		for (int start = 0; start < 2; start++) {
			if (start == 1) {
				// the splash makes the folder after the tables: launch() then waits for their check
				delete(new File(TestAppContext.SDCARD, "jfzApp/videos"));
				launch();
			}
			Video stored = VideoDaoImpl.getInstance().findVideoByVid(1001L);
			assertEquals("红烧肉家常做法教程", stored.getTitle());
			assertEquals(4096L, stored.getFile_size().longValue());
			// Index 1 is the video's second step.
			assertEquals("炒糖色后下肉翻炒。", StepDaoImpl.getInstance().findStepsByVid(1001L).get(1).getContent());
			assertEquals(2, HisDownloadDaoImpl.getInstance().findByVid(1001L).getState().intValue());
			assertEquals(0, HisDownloadLogic.getInstance().getCount(1));
			// All three history lists must show the one video first.
			for (int type : new int[] {Video.HIS_TYPE_DOWNLOAD, Video.HIS_TYPE_PLAYED, Video.HIS_TYPE_FAV}) {
				assertEquals("type " + type, "红烧肉家常做法教程", history(type).get(0).getTitle());
			}
			assertArrayEquals(new String[] {"蛋糕"}, HisSearchLogic.getInstance().getHissearchs(10));
			assertEquals(1001L, FavoriteLogic.getInstance().findByVid(1001L).getVid().longValue());
		}
		FavoriteLogic.getInstance().delFavorite(1001L);
		// Removing the favourite makes the lookup return null.
		assertEquals(null, FavoriteLogic.getInstance().findByVid(1001L));
	}

	/** The splash's tables, without the rest of its start. */
	private static void tables() throws DBException {
		AppDaoImpl.getInstance().createAppTables(AppConstant.create_tables_sql);
	}

	/**
	 * A minimal video with title, zero comments and a URL; url_hd is left unset for
	 * aVideoWithoutHdUrlIsStoredWithout.
	 */
	private static Video video(long vid) {
		Video v = new Video();
		v.setVid(vid);
		v.setTitle("标题");
		v.setComment_count(0);
		v.setUrl("http://rssy1.videoapp.example:8900/v/" + vid + ".mp4");
		return v;
	}

	@Test
	public void aResultOverOneCursorWindowReadsToItsEnd() throws Exception {
		tables();
		List<String> inserts = new ArrayList<>();
		// 1000 characters of 字 per row over 3000 rows, so the result spans more than one cursor
		// window and the read must go on past the first.
		String text = new String(new char[1000]).replace('\0', '字');
		for (int i = 0; i < 3000; i++) {
			inserts.add("INSERT INTO video(vid,title,description) VALUES (" + i + ",'t','" + text + "')");
		}
		// All inserts go through one batch call rather than the DAO.
		DBOperator.getInstance(AppConfig.getDBFilePath()).batchExecQuery(inserts);
		assertEquals(3000, VideoDaoImpl.getInstance().getVideo().size());
	}

	@Test
	public void aStoredVideoTakesEveryChangedField() throws Exception {
		tables();
		VideoDaoImpl.getInstance().saveOrUpdate(video(7L));
		Video v = VideoDaoImpl.getInstance().findVideoByVid(7L);
		v.setTitle("新标题");
		v.setDescription("新说明");
		// The second save of a vid already stored must update both changed fields rather than keep
		// the old values.
		VideoDaoImpl.getInstance().saveOrUpdate(v);
		Video stored = VideoDaoImpl.getInstance().findVideoByVid(7L);
		assertEquals("新标题", stored.getTitle());
		assertEquals("新说明", stored.getDescription());
	}

	@Test
	public void aVideoWithoutHdUrlIsStoredWithout() throws Exception {
		tables();
		VideoDaoImpl.getInstance().saveOrUpdate(video(7L));
		assertNull(VideoDaoImpl.getInstance().findVideoByVid(7L).getUrl_hd());
	}

	@Test
	public void aStoredStepTakesItsNewContent() throws Exception {
		tables();
		// The step is parsed from JSON, then given vid 7 before the batch save.
		Video_step step = new Video_step(JSONObject.parseObject("{id:1,code:'1',content:'切块',category:1,sid:1}"));
		step.setVid(7L);
		StepDaoImpl.getInstance().batchSave(Arrays.asList(step));
		step = StepDaoImpl.getInstance().findStepsByVid(7L).get(0);
		step.setContent("切丁");
		StepDaoImpl.getInstance().saveOrUpdate(step);
		assertEquals("切丁", StepDaoImpl.getInstance().findStepsByVid(7L).get(0).getContent());
	}

	@Test
	public void aStoredPlayTakesItsNewTime() throws Exception {
		tables();
		HisPlay p = new HisPlay();
		p.setVid(7L);
		p.setCreate_time("1");
		HisPlayDaoImpl.getInstance().saveOrUpdate(p);
		// The row's id, read back with SQL, is set so the second save updates that row; only
		// create_time is checked afterwards.
		p.setId(Long.valueOf(db("SELECT id FROM his_play WHERE vid=7")));
		p.setCreate_time("2");
		HisPlayDaoImpl.getInstance().saveOrUpdate(p);
		assertEquals("2", db("SELECT create_time FROM his_play WHERE vid=7"));
	}

	@Test
	public void aStoredFavouriteTakesItsNewTime() throws Exception {
		tables();
		Favorite f = new Favorite();
		f.setVid(7L);
		f.setCreate_time("1");
		FavoriteLogic.getInstance().saveOrUdate(f);
		// The favourite is read back first so the second save carries the stored row.
		f = FavoriteLogic.getInstance().findByVid(7L);
		f.setCreate_time("2");
		FavoriteLogic.getInstance().saveOrUdate(f);
		assertEquals("2", FavoriteLogic.getInstance().findByVid(7L).getCreate_time());
	}

	@Test
	public void favouritesListNewestFirst() throws Exception {
		tables();
		for (long vid = 7; vid <= 8; vid++) {
			Favorite f = new Favorite();
			f.setVid(vid);
			// create_time equals the vid, so vid 8 is the newer one and must come first.
			f.setCreate_time(String.valueOf(vid));
			FavoriteLogic.getInstance().saveOrUdate(f);
		}
		List<Favorite> list = FavoriteLogic.getInstance().getFavoritesList(1, 0, 10);
		assertEquals(8L, list.get(0).getVid().longValue());
		assertEquals(2, list.size());
	}

	/** A history list's first page, as the Mine screens page it. */
	private static List<Video> history(int type) throws DBException {
		// Page 1 with 20 rows, the listener loading each page through getHisVideos.
		return VideoDaoImpl.getInstance().listHisVideos(type, 1, 20, new OnPageListener<Video>() {
			@Override
			public List<Video> queryForList(int curPage) throws DBException {
				return VideoDaoImpl.getInstance().getHisVideos(type, curPage, getInstance().getStartRow(), 20);
			}
		}).getDataList();
	}
}
