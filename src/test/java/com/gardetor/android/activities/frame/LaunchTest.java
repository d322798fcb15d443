/*
 * Launches the main tab screen and checks the database file, each table of AppConstant.tables, the
 * images folder, the five tab specs and the search tab shown first. It then saves a search, drops
 * a table and deletes the videos folder before launching again. The second launch must bring the
 * table back and keep the saved search.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gardetor.android.common.constant.AppConstant;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.logic.HisSearchLogic;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;

import java.io.File;

/** The launcher start makes the tables and folders and opens the five tabs; a later start checks the tables. */
public class LaunchTest extends AppTestCase {

	@Test
	public void launchCreatesTablesFoldersAndFiveTabs() throws Exception {
		MainTabActivity main = launch();
		DBOperator db = DBOperator.getInstance(AppConfig.getDBFilePath());
		assertTrue(new File(TestAppContext.SDCARD, "jfzApp/jfz_mitatec_cache.db").isFile());
		for (String table : AppConstant.tables()) {
			assertTrue(table, db.isTableExists(table));
		}
		assertTrue(new File(TestAppContext.SDCARD, "jfzApp/images").isDirectory());
		for (String tag : new String[] {"iSearch", "iHot", "iCate", "iMine", "iSetting"}) {
			// Each tab spec is looked up by its tag on the shared tab host.
			assertNotNull(tag, shadowOf(MainTabActivity.tabhost).getSpecByTag(tag));
		}
		// The first tab shown is the search tab, with its hot-search title.
		SearchActivity search = currentTab(main, MainTabActivity.tabhost);
		assertEquals(search.getString(R.string.head_hot_search),
				((TextView) search.findViewById(R.id.jfz_head_title)).getText().toString());

		// second start over the same files: rows stay, a missing table is made again
		HisSearchLogic.getInstance().savedHissearch("吉他");
		// The second launch's table check must create favorites again.
		db.execQuery("DROP TABLE favorites");
		delete(new File(TestAppContext.SDCARD, "jfzApp/videos"));
		launch();
		assertTrue(db.isTableExists("favorites"));
		// Asking for up to 10 saved searches returns only the one saved before the relaunch, so
		// the existing rows were kept.
		assertArrayEquals(new String[] {"吉他"}, HisSearchLogic.getInstance().getHissearchs(10));
	}
}
