package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.MineActivity;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.widget.PullToRefreshView;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Mine's four tabs; the three lists of kept videos, their long-press actions, empty messages and pages. */
public class MineTest extends AppTestCase {

	private static final int[] LISTS = {R.id.radio_my_fav, R.id.radio_his_download, R.id.radio_his_play};

	/** Launcher → Mine tab. */
	private static MineActivity mine() {
		MainTabActivity main = launch();
		main.findViewById(R.id.radio_btn_mine).performClick();
		return currentTab(main, MainTabActivity.tabhost);
	}

	/** Taps Mine's radio button and builds the tab it shows. */
	private static Activity tab(MineActivity mine, int radio) {
		mine.findViewById(radio).performClick();
		return currentTab(mine, MineActivity.tabhost);
	}

	/** Videos 1001… kept as the detail keeps them, each played, favourited and downloaded (file too), older first. */
	private static void keep(int n) throws Exception {
		DBOperator dbo = DBOperator.getInstance(AppConfig.getDBFilePath());
		for (long vid = 1001; vid < 1001 + n; vid++) {
			dbo.execQuery("INSERT INTO video(vid,title,img_path) VALUES (?,?,?)",
					new Object[] {vid, "视频" + vid, "http://resource.videoapp.example/img/" + vid + ".png"});
			Object[] row = {vid, "1000" + vid};
			dbo.execQuery("INSERT INTO his_play(vid,create_time) VALUES (?,?)", row);
			dbo.execQuery("INSERT INTO favorites(vid,create_time) VALUES (?,?)", row);
			dbo.execQuery("INSERT INTO his_download(vid,state,address,create_time) VALUES (?,2,?,?)",
					new Object[] {vid, "/" + vid + ".mp4", "1000" + vid});
			assertTrue(new File(TestAppContext.SDCARD, "jfzApp/videos/" + vid + ".mp4").createNewFile());
		}
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.video_listview);
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.video_title)).getText()
				.toString();
	}

	@Test
	public void listsShowKeptVideosOpenThemAndActOnLongPress() throws Exception {
		MineActivity mine = mine();
		keep(2);
		File file = new File(TestAppContext.SDCARD, "jfzApp/videos/1002.mp4");
		for (int radio : LISTS) {
			Activity a = tab(mine, radio);
			ListView list = list(a);
			waitFor(() -> list.getAdapter().getCount() == 2);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("视频1002", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
			ImageView thumb = row.findViewById(R.id.video_img);
			int siteColour = 0xff000000 | ("/img/1002.png".hashCode() & 0xffffff);
			waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5) == siteColour);
			shadowOf(list).performItemClick(0);
			VideoDetailAct detail = next(a);
			waitFor(() -> "视频1002".equals(((TextView) detail.findViewById(R.id.jfz_head_title)).getText().toString()));
			list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			if (radio == R.id.radio_my_fav) {
				waitFor(() -> "1001".equals(db("SELECT group_concat(vid) FROM favorites")));
				assertEquals("视频1001", title(list, 0));
			} else if (radio == R.id.radio_his_download) {
				waitFor(() -> "1001".equals(db("SELECT group_concat(vid) FROM his_download")));
				assertFalse(file.exists());
				assertTrue(new File(file.getParent(), "1001.mp4").exists());
			} else {
				waitFor(() -> "0".equals(db("SELECT count(*) FROM his_play")));
				assertEquals(0, list.getAdapter().getCount());
			}
		}
		assertTrue(tab(mine, R.id.radio_ing_download) instanceof DownloadListAct);
	}

	@Test
	public void emptyListsSayEachTheirOwn() throws Exception {
		MineActivity mine = mine();
		// an unfinished download is not a downloaded video
		DBOperator.getInstance(AppConfig.getDBFilePath()).execQuery("INSERT INTO his_download(vid,state) VALUES (1001,1)",
				new String[0]);
		int[] messages = {R.string.his_play_no_fav, R.string.his_download_no_record, R.string.his_play_no_record};
		for (int i = 0; i < LISTS.length; i++) {
			Activity a = tab(mine, LISTS[i]);
			waitFor(() -> a.findViewById(R.id.layout_search_result).getVisibility() == View.VISIBLE);
			assertEquals(a.getString(messages[i]), ((TextView) a.findViewById(R.id.search_result_msg)).getText());
		}
	}

	@Test
	public void listsPageByTenNewestFirst() throws Exception {
		MineActivity mine = mine();
		keep(12);
		for (int radio : LISTS) {
			Activity a = tab(mine, radio);
			ListView list = list(a);
			waitFor(() -> list.getAdapter().getCount() == 10);
			assertEquals("视频1012", title(list, 0));
			PullToRefreshView pull = a.findViewById(R.id.main_pull_refresh_listview);
			pull(pull, false);
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return list.getAdapter().getCount() == 12;
			});
			assertEquals("视频1001", title(list, 11));
			assertEquals("新加载了2条数据", toast());
			pull(pull, false);
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return a.getString(R.string.load_full).equals(toast());
			});
			assertEquals(12, list.getAdapter().getCount());
		}
	}
}
