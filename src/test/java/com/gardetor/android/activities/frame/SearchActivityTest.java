/*
 * Drives the search tab through three tests. The first fills search history from a hot keyword and
 * from typed words, then checks the ten suggestions and the play-history shortcut into the Mine
 * tab. The second opens a random video detail from the lucky button and from shakes sent through
 * the shadow sensor manager, then points the proxy at a closed port to force the failure toast.
 * The third starts the tab with no network, retries, and checks that pausing leaves no shake
 * listener.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.logic.HisSearchLogic;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.net.ServerSocket;

/** The search tab. */
public class SearchActivityTest extends AppTestCase {

	@Test
	public void hotKeywordsSearchesKeptTenSuggestedAndPlayHistory() {
		MainTabActivity main = launch();
		// Robolectric's TabHost starts no tab activity: the user has been to Mine (favourites) before
		MineActivity mine = tab(main, R.id.radio_btn_mine);
		mine.findViewById(R.id.radio_my_fav).performClick();
		SearchActivity search = tab(main, R.id.radio_btn_search);
		ListView hot = search.findViewById(R.id.search_list);
		waitLater(() -> hot.getCount() == 6);
		AutoCompleteTextView box = search.findViewById(R.id.search_txt);
		search.findViewById(R.id.search_btn).performClick();
		// The box is still empty, so the search button must only toast and start nothing.
		assertEquals("请输入搜索关键字", toast());

		hot.performItemClick(hot.getChildAt(0), 0, 0);
		// Tapping the first hot row searches its keyword and stores it as the first history row.
		assertEquals("教程", shadowOf(search).getNextStartedActivity().getStringExtra("keywords"));
		waitFor(() -> history().length == 1);
		for (int i = 0; i <= 10; i++) { // 教程 again, then 词1…词10
			String word = i == 0 ? "教程" : "词" + i;
			box.setText(word);
			search.findViewById(R.id.search_btn).performClick();
			assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra("keywords"));
			// rows is a final copy for the lambda. At i = 0 the repeated 教程 must leave one row, so
			// a repeat is not stored twice; each 词 word then adds one, reaching 11 at i = 10.
			int rows = i + 1;
			waitFor(() -> history().length == rows);
		}
		// the user types; the next tap on the box offers the ten latest searches
		box.setText("词");
		waitFor(() -> {
			// The click is repeated on each poll until the adapter's first item is the newest
			// search.
			box.performClick();
			return "词10".equals(box.getAdapter().getItem(0));
		});
		assertEquals(10, box.getAdapter().getCount());
		// Ten suggestions, newest first, from 词10 down to 词1, though history() still counts all 11
		// stored words.
		assertEquals("词1", box.getAdapter().getItem(9));
		assertEquals(11, history().length);

		search.findViewById(R.id.his_play).performClick();
		assertEquals("iMine", MainTabActivity.tabhost.getCurrentTabTag());
		assertEquals("iPlay", MineActivity.tabhost.getCurrentTabTag());
		assertTrue(((RadioButton) mine.findViewById(R.id.radio_his_play)).isChecked());
	}

	@Test
	public void feelLuckyByButtonOrShakeOpensRandomDetailElseTryAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		SearchActivity search = currentTab(launch(), MainTabActivity.tabhost);
		search.findViewById(R.id.feel_lucky).performClick();
		assertRandomDetail(search);
		assertEquals("亲~手气不错哟", toast());

		// A reading of 30 on x counts as a shake: it vibrates with this pattern, drops the
		// listener while the lookup runs, and the listener is back once the detail has opened.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 4, 9.8f}).build());
		assertArrayEquals(new long[] {500, 200, 500, 200},
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertTrue(sensors.getListeners().isEmpty()); // no second lookup while one runs
		assertRandomDetail(search);
		assertEquals(1, sensors.getListeners().size());

		String port = System.getProperty("http.proxyPort");
		// Port 0 binds a free port, which is closed again on leaving the try block, so the proxy
		// then points where nothing listens and the next lookup fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 30, 9.8f}).build());
			waitLater(() -> toast().startsWith("亲~手气不行哟"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void retryAfterStartingOfflineKeepsOneShakeListener() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is gone only while the tab is built, so the tab starts offline; it is back
		// before the refresh click, which must then load the six hot rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SearchActivity> tab = Robolectric.buildActivity(SearchActivity.class).setup();
		shadowOf(cm).setActiveNetworkInfo(network);
		tab.get().findViewById(R.id.refresh_network).performClick();
		ListView hot = tab.get().findViewById(R.id.search_list);
		waitLater(() -> hot.getCount() == 6);
		tab.pause();
		// After the retry, pause must leave no listener registered.
		assertTrue(sensors.getListeners().isEmpty());
	}

	/**
	 * Waits for any started activity, then requires the detail screen with a videoVid from 1001 to
	 * 1030; a missing extra reads as 0 and fails the range.
	 */
	private static void assertRandomDetail(SearchActivity search) {
		waitLater(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoDetailAct.class.getName(), detail.getComponent().getClassName());
		long vid = detail.getLongExtra("videoVid", 0);
		assertTrue(String.valueOf(vid), vid >= 1001 && vid <= 1030);
	}

	/**
	 * Argument 0 returns every stored word, 11 in the first test where suggestions stop at ten.
	 * Null becomes an empty array so the polled length checks cannot throw, and checked exceptions
	 * are wrapped so lambdas can call this.
	 */
	private static String[] history() {
		try {
			String[] words = HisSearchLogic.getInstance().getHissearchs(0);
			return words == null ? new String[0] : words;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
