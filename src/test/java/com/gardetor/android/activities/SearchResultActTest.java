/*
 * Searches by keyword from the search tab and by category from the category tab, then checks the
 * result screen's paging, refresh, view mode and empty messages. The first test walks the app's
 * own navigation. The second builds result screens directly through open, with a keywords or
 * categoryId extra, and reads the empty state through noResult. Paging is judged by row counts: a
 * first page of 20 rows, a second page of 2 that brings the total to 22, and then no further page.
 */
package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.android.activities.frame.CategoriesActivity;
import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.SearchActivity;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search results by keyword and by category; the paging and empty-page rules of the lists. */
public class SearchResultActTest extends AppTestCase {

	@Test
	public void keywordAndCategoryResultsRefreshMoreToggle() {
		MainTabActivity main = launch();
		SearchActivity search = currentTab(main, MainTabActivity.tabhost);
		((TextView) search.findViewById(R.id.search_txt)).setText("教程");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultAct results = next(search);
		ListView list = results.findViewById(R.id.video_listview);
		// Twenty rows is the first page for this keyword, so a further page can be asked for.
		waitLater(() -> list.getCount() == 20);
		assertEquals("搜索:教程", text(results, R.id.jfz_head_title));
		ViewGroup pull = results.findViewById(R.id.main_pull_refresh_listview);
		pull(pull, false);
		// Two more rows arrive, and the toast reports that count.
		waitLater(() -> list.getCount() == 22);
		assertEquals("新加载了2条数据", toast());
		// The refresh drops the extra page and reloads only the first 20 rows.
		pull(pull, true);
		assertEquals("正在刷新…", text(pull, R.id.pull_to_refresh_text));
		waitLater(() -> list.getCount() == 20);
		results.findViewById(R.id.view_btn).performClick();
		assertEquals(View.VISIBLE, results.findViewById(R.id.video_gridview).getVisibility());
		// The return button finishes the result screen rather than starting another.
		results.findViewById(R.id.head_btn_return).performClick();
		assertTrue(results.isFinishing());

		// category mode, in the grid chosen above: cells without the list row's play count
		CategoriesActivity cats = tab(main, R.id.radio_btn_category);
		ListView catList = cats.findViewById(R.id.category_listview);
		waitFor(() -> catList.getCount() == 8);
		// Row 6 of the eight top categories is opened, and the result title must be that
		// category's name.
		catList.performItemClick(catList.getChildAt(6), 6, 6);
		SearchResultAct travel = next(cats);
		GridView grid = travel.findViewById(R.id.video_gridview);
		waitLater(() -> grid.getChildCount() == 2);
		assertEquals("旅行", text(travel, R.id.jfz_head_title));
		// The view button is unchecked in grid mode, which matches the visible grid.
		assertFalse(((CheckBox) travel.findViewById(R.id.view_btn)).isChecked());
		assertNull(grid.getChildAt(0).findViewById(R.id.play_num));
	}

	@Test
	public void pagingStopsAfterShortPageAndEmptyPagesSayNone() {
		launch();
		SearchResultAct keyword = open("keywords", "教程");
		ListView list = keyword.findViewById(R.id.video_listview);
		waitLater(() -> list.getCount() == 20);
		ViewGroup pull = keyword.findViewById(R.id.main_pull_refresh_listview);
		pull(pull, false);
		waitLater(() -> list.getCount() == 22);
		// The second page held only 2 rows, so this pull asks for nothing more and the count stays
		// at 22.
		pull(pull, false);
		waitLater(() -> "已加载全部数据".equals(toast()));
		assertEquals(22, list.getCount());

		// Category 131 has only 3 videos, a short first page, so even the first pull-up finds no
		// more.
		SearchResultAct category = open("categoryId", "131");
		ListView short1 = category.findViewById(R.id.video_listview);
		waitLater(() -> short1.getCount() == 3);
		// Clears earlier toasts, so the all-loaded message left by the keyword list cannot end the
		// wait below at once.
		ShadowToast.reset();
		pull(category.findViewById(R.id.main_pull_refresh_listview), false);
		waitLater(() -> "已加载全部数据".equals(toast()));
		assertEquals(3, short1.getCount());

		// A keyword with no match and an empty category each show their own message in the
		// no-result layout.
		assertEquals("没有找到相关视频", noResult(open("keywords", "无此视频")));
		assertEquals("该分类下暂无视频", noResult(open("categoryId", "182")));
		// The related screen for vid 1030 has no related videos, so it shows the same no-result
		// layout and hides its list.
		Intent alone = new Intent(RuntimeEnvironment.getApplication(), RelationVideoAct.class).putExtra("vid", 1030L);
		RelationVideoAct related = Robolectric.buildActivity(RelationVideoAct.class, alone).setup().get();
		noResult(related);
		assertEquals(View.GONE, related.findViewById(R.id.video_listview).getVisibility());
	}

	/**
	 * Waits until the no-result layout is visible, then returns the message text shown in it.
	 */
	private static String noResult(Activity a) {
		waitLater(() -> a.findViewById(R.id.layout_search_result).getVisibility() == View.VISIBLE);
		return text(a, R.id.search_result_msg);
	}

	/**
	 * The value always goes in as a String extra, so category ids are passed as text such as
	 * "131".
	 */
	private static SearchResultAct open(String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultAct.class).putExtra(key, value);
		return Robolectric.buildActivity(SearchResultAct.class, intent).setup().get();
	}
}
