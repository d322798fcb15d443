/*
 * Opens the main tab screen and clicks through its five tabs, then through the four tabs of the
 * mine screen. Every other activity is then built directly with the extra it reads, and the test
 * waits until each window shows a given title or first text. The open helper builds an intent with
 * an optional Long or String extra. The shows overloads turn a string resource into text and an
 * activity into its window's decor view before waiting. A failed wait is rethrown, naming the
 * screen and every text it did show.
 */
package com.gardetor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.MineActivity;
import com.gardetor.android.activities.frame.WelcomeActivity;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every activity of the manifest opens with its resources and shows its title or first text. */
public class ScreensTest extends AppTestCase {

	@Test
	public void everyScreenOpensAndShowsItsText() {
		MainTabActivity main = launch();
		shows(main, R.string.main_search);
		int[][] tabs = {{R.id.radio_btn_search, R.string.head_hot_search}, {R.id.radio_btn_hot, R.string.head_hot_video},
				{R.id.radio_btn_category, R.string.head_category}, {R.id.radio_btn_setting, R.string.head_sys_setting},
				{R.id.radio_btn_mine, R.string.head_his_play}};
		// Holds the tab activity the loop opened last. The mine button comes last in tabs, so
		// after the loop this is the mine screen, whose inner tabs are clicked next.
		Activity mine = null;
		for (int[] tab : tabs) {
			((RadioButton) main.findViewById(tab[0])).performClick();
			shows(mine = currentTab(main, MainTabActivity.tabhost), tab[1]);
		}
		int[][] mineTabs = {{R.id.radio_his_play, R.string.his_play_no_record}, {R.id.radio_my_fav, R.string.his_play_no_fav},
				{R.id.radio_his_download, R.string.his_download_no_record},
				{R.id.radio_ing_download, R.string.ing_download_no_record}};
		for (int[] tab : mineTabs) {
			((RadioButton) mine.findViewById(tab[0])).performClick();
			shows(currentTab(mine, MineActivity.tabhost), tab[1]);
		}
		String url = "http://resource.videoapp.example/video/1001.mp4";
		shows(open(WelcomeActivity.class, null, null), R.string.app_name);
		shows(open(SearchResultAct.class, "keywords", "吉他"), "搜索:吉他");
		shows(open(VideoDetailAct.class, "videoVid", 1001L), "红烧肉家常做法教程");
		shows(open(RelationVideoAct.class, "vid", 1001L), R.string.head_relate_video);
		// The player's loading message appears in a dialog, whose window is separate from the
		// activity's, so the dialog's decor view is searched instead. The text comes from main
		// because the player activity is not kept.
		open(PlayerVideoAct.class, "videoUrl", url);
		shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.video_loading_message));
		shows(open(SurfaceAct.class, "videoUrl", url), R.string.video_loading_message);
		shows(open(FeedbackAct.class, null, null), R.string.feedback_title);
		shows(open(AboutAppAct.class, null, null), R.string.head_about_jfz);
		shows(open(WebViewAct.class, "URL", "http://www.videoapp.example/"), R.string.more_apps);
	}

	/**
	 * A null value adds no extra and ignores the key. A value that is neither a Long nor null is
	 * cast to String, so any other type throws ClassCastException.
	 */
	private static Activity open(Class<? extends Activity> cls, String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (value instanceof Long) {
			intent.putExtra(key, (Long) value);
		} else if (value != null) {
			intent.putExtra(key, (String) value);
		}
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void shows(Activity a, int text) {
		shows(a, a.getString(text));
	}

	private static void shows(Activity a, String text) {
		shows(a.getWindow().getDecorView(), text);
	}

	/** Waits until a shown TextView of the window holds the text. */
	private static void shows(View decor, String text) {
		try {
			waitFor(() -> texts(decor).contains(text));
		} catch (AssertionError e) {
			// The original failure is replaced by one naming the class of the window's context and
			// listing every text found, followed by the text that was expected.
			throw new AssertionError(decor.getContext().getClass().getSimpleName() + " shows "
					+ texts(decor) + ", not " + text);
		}
	}
}
