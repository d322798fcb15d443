/*
 * Loads the hot list while the site is reachable, then inside offline() opens the first row's
 * detail and shows the hot tab again. Each screen must toast the socket error, hide its loading
 * view and show its content, leaving the description empty and the list with no rows.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** With the site unreachable, the hot list and a video's detail toast the error and leave their loading view. */
public class SiteFailureTest extends AppTestCase {

	@Test
	public void unreachableSiteShowsErrorAndEndsLoading() throws Exception {
		MainTabActivity main = launch();
		HotActivity hot = tab(main, R.id.radio_btn_hot);
		ListView list = hot.findViewById(R.id.video_listview);
		waitFor(() -> list.getCount() > 0);
		String error = hot.getString(R.string.socket_exception_error);
		offline(() -> {
			// Resetting first means only toasts from the offline steps can satisfy showedToast.
			ShadowToast.reset();
			list.performItemClick(null, 0, 0);
			VideoDetailAct detail = next(hot);
			waitLoaded(detail);
			assertTrue(ShadowToast.showedToast(error));
			assertEquals("", ((TextView) detail.findViewById(R.id.player_videoDescription)).getText().toString());

			ShadowToast.reset();
			HotActivity again = currentTab(main, MainTabActivity.tabhost);
			waitLoaded(again);
			assertTrue(ShadowToast.showedToast(error));
			assertEquals(0, ((ListView) again.findViewById(R.id.video_listview)).getCount());
		});
	}

	/**
	 * Waits until the loading layout is GONE, then requires the content view to be VISIBLE.
	 */
	private static void waitLoaded(Activity screen) {
		waitFor(() -> screen.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
	}
}
