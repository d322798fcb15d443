/*
 * Checks the category tab. Eight top categories load, and a top category with sub-categories lists
 * them in the same list with the back button shown. A sub-category opens the search results with
 * its id and name, back restores the top list, and a top category without sub-categories opens
 * results itself.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardetor.android.activities.SearchResultAct;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;

/** The category tab. */
public class CategoriesActivityTest extends AppTestCase {

	@Test
	public void subCategoriesInPlaceOthersOpenResultsReturnReloads() {
		MainTabActivity main = launch();
		CategoriesActivity cats = tab(main, R.id.radio_btn_category);
		ListView list = cats.findViewById(R.id.category_listview);
		View back = cats.findViewById(R.id.head_btn_return);
		waitFor(() -> list.getCount() == 8);
		assertEquals("美食", text(list.getChildAt(0), R.id.category_name));

		// Row 0 replaces the list with its two sub-categories, and the title becomes that
		// category's name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> list.getCount() == 2);
		assertEquals("美食", text(cats, R.id.jfz_head_title));
		assertEquals(View.VISIBLE, back.getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent results = shadowOf(cats).getNextStartedActivity();
		assertEquals(SearchResultAct.class.getName(), results.getComponent().getClassName());
		// The id and the name travel to the results as String extras.
		assertEquals("132", results.getStringExtra("categoryId"));
		assertEquals("烘焙", results.getStringExtra("categoryName"));

		back.performClick();
		waitFor(() -> list.getCount() == 8);
		assertEquals("视频分类", text(cats, R.id.jfz_head_title));
		assertEquals(View.INVISIBLE, back.getVisibility());
		// a top category outside 13–24 holds videos itself
		list.performItemClick(list.getChildAt(6), 6, 6);
		// Row 6 starts the results directly, with its own id of 3.
		assertEquals("3", shadowOf(cats).getNextStartedActivity().getStringExtra("categoryId"));
	}
}
