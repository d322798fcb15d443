/*
 * Walks from a video's detail to its related videos and checks that screen. The relevance button
 * opens a related list of two rows and the mode button shows the grid. A pull-down refresh reloads
 * the same two cells, a pull-up reports that all data is loaded, and tapping a cell starts the
 * detail of another video.
 */
package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The related videos of a detail. */
public class RelationVideoActTest extends AppTestCase {

	@Test
	public void relatedFromDetailToggleRefreshMore() {
		launch();
		// the detail as a hot row opens it
		Intent row = new Intent(RuntimeEnvironment.getApplication(), VideoDetailAct.class).putExtra("videoVid", 1025L);
		VideoDetailAct detail = Robolectric.buildActivity(VideoDetailAct.class, row).setup().get();
		waitLater(() -> "吉他入门和弦教程".equals(text(detail, R.id.jfz_head_title)));
		detail.findViewById(R.id.radio_btn_relevance).performClick();
		// The related screen is the activity the detail started after the click, so its title and
		// list come from that intent.
		RelationVideoAct related = next(detail);
		assertEquals("相关视频", text(related, R.id.jfz_head_title));
		ListView list = related.findViewById(R.id.video_listview);
		waitLater(() -> list.getCount() == 2);

		related.findViewById(R.id.view_btn).performClick();
		GridView grid = related.findViewById(R.id.video_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		ViewGroup pull = related.findViewById(R.id.main_pull_refresh_gridview);
		// Passing true pulls down to refresh: the label reads as refreshing at once, and the wait
		// below ends when it returns to the idle hint.
		pull(pull, true);
		assertEquals("正在刷新…", text(pull, R.id.pull_to_refresh_text));
		waitLater(() -> "下拉可以刷新".equals(text(pull, R.id.pull_to_refresh_text)));
		assertEquals(2, grid.getCount());
		// Passing false pulls up for more. With only two related videos there is no further page,
		// so the all-loaded toast is expected.
		pull(pull, false);
		waitLater(() -> "已加载全部数据".equals(toast()));

		// Cell 1 is the second related video, whose vid is 1027.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = shadowOf(related).getNextStartedActivity();
		assertEquals(VideoDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals(1027L, next.getLongExtra("videoVid", 0));
	}
}
