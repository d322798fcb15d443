/*
 * Presses back on each of the five main tabs and checks that every press opens the same quit
 * dialog, titled with app_menu_surelogout. Only the setting tab's dialog is answered yes; each
 * other one is answered no, and its tab must still be running once the dialog has closed.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Back on each top-level tab asks to quit; "no" keeps the screens, "yes" finishes them all. */
public class QuitTest extends AppTestCase {

	@Test
	public void backOnEachTabAsksToQuit() {
		MainTabActivity main = launch();
		int[] radios = {R.id.radio_btn_search, R.id.radio_btn_hot, R.id.radio_btn_category, R.id.radio_btn_mine,
				R.id.radio_btn_setting};
		List<Activity> tabs = new ArrayList<Activity>();
		for (int radio : radios) {
			Activity tab = tab(main, radio);
			tabs.add(tab);
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.app_menu_surelogout), shadowOf(ask).getTitle());
			// Setting is last in radios, so the one yes comes after four checked no answers, and
			// the checks after the loop see that single yes finish the main screen and every tab.
			boolean yes = radio == R.id.radio_btn_setting;
			ask.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(ask.isShowing());
			assertEquals(yes, tab.isFinishing());
		}
		assertTrue(main.isFinishing());
		for (Activity tab : tabs) {
			assertTrue(tab.toString(), tab.isFinishing());
		}
	}
}
