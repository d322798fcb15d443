package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;

import java.io.File;

/** J1: the launcher start makes the tables and folders and opens the five tabs. */
public class LaunchTest extends AppTestCase {

	@Test
	public void launchCreatesTablesFoldersAndFiveTabs() {
		MainTabActivity main = launch();
		assertTrue(new File(TestAppContext.SDCARD, "jfzApp/jfz_mitatec_cache.db").isFile());
		assertTrue(new File(TestAppContext.SDCARD, "jfzApp/images").isDirectory());
		for (String tag : new String[] {"iSearch", "iHot", "iCate", "iMine", "iSetting"}) {
			assertNotNull(tag, shadowOf(MainTabActivity.tabhost).getSpecByTag(tag));
		}
		SearchActivity search = currentTab(main, MainTabActivity.tabhost);
		TextView title = search.findViewById(R.id.jfz_head_title);
		System.out.println("title: " + title.getText());
	}
}
