/*
 * Drives the app's update check against the local video site, whose appVersion.do answer each test
 * replaces through offer and the After method restores from site.json. The About screen's button
 * is tapped through check, which counts the dialogs shown before the tap and waits for a set
 * number more. The launch test relies on the main frame's silent check and on the shortcut
 * broadcast being sent only once. A forced offer hides the put-off button and leads through a
 * download to an install intent; an offer not above the installed code gets the already-latest
 * message.
 */
package com.gardetor.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.activities.AboutAppAct;
import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.activities.frame.SettingActivity;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DecimalFormat;

import videosite.VideoSite;

/** About's version and update check, the silent check and shortcut at launch; the version rule. */
public class UpdateTest extends AppTestCase {

	@After
	public void siteVersionBack() throws Exception {
		// The site object is shared by every test, so without this reset one test's offer would
		// still be answered in the next.
		TestAppContext.site.setVersion(JSON.<JSONObject>parseObject(
				VideoSite.class.getResourceAsStream("/videosite/site.json"), JSONObject.class).getJSONObject("version"));
	}

	/** Offers version code.0 with its change log. */
	private static void offer(int code, int enforce) throws Exception {
		JSONObject v = new JSONObject();
		v.put("versionCode", code);
		v.put("versionName", code + ".0");
		v.put("downloadUrl", "http://resource.videoapp.example/app/videoapp-" + code + ".0.apk");
		v.put("changeLog", "变更" + code);
		// 1 forces the update: the notice then has no negative button and adds the force
		// description to its message.
		v.put("enforce", enforce);
		// setVersion also makes the file at downloadUrl, so the offered apk can really be
		// downloaded.
		TestAppContext.site.setVersion(v);
	}

	/** Taps the button and gives the dialog the check ends with (the handler answers twice on a failure). */
	private static AlertDialog check(View button, int dialogs) {
		// The count is taken before the click, so the wait needs exactly dialogs more, counting
		// every dialog the check opens and not only the one returned.
		int shown = ShadowDialog.getShownDialogs().size();
		button.performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + dialogs);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aboutShowsVersionAndUpdates() throws Exception {
		SettingActivity setting = tab(launch(), R.id.radio_btn_setting);
		setting.findViewById(R.id.layout_about_jfz).performClick();
		AboutAppAct about = next(setting);
		assertEquals("版本:1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		View button = about.findViewById(R.id.check_update_btn);
		// The proxy points at a closed port here, so the request fails and the check ends with the
		// no-version message.
		offline(() -> assertEquals(about.getString(R.string.app_version_none), shadowOf(check(button, 3)).getMessage()));
		offer(2, 1);
		AlertDialog notice = check(button, 2);
		assertEquals(about.getString(R.string.app_version_title), shadowOf(notice).getTitle());
		// The message is the current-version template with "d%" replaced by "2.0", then the force
		// text, then the change log; the non-forced offer below has no force text.
		assertEquals(about.getString(R.string.app_current_version).replace("d%", "2.0")
				+ about.getString(R.string.app_version_force_description) + "变更2", shadowOf(notice).getMessage());
		assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Taken right after the positive tap, so this is the download progress dialog, read again
		// once the install intent appears.
		View progress = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		File apk = new File(TestAppContext.SDCARD, "jfzApp/videoapp_2.0.apk");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, new File(install.getData().getPath()));
		long size = TestAppContext.site.mediaFile("http://resource.videoapp.example/app/videoapp-2.0.apk").length();
		assertEquals(size, apk.length());
		// Media files are 150000 to 399999 bytes, so this gives "0.14MB" to "0.38MB"; e.g. 300000
		// bytes is 300000/1048576 = 0.286, giving "0.29MB".
		String mb = new DecimalFormat("0.00").format((float) size / 1024 / 1024) + "MB";
		assertTrue(((TextView) progress.findViewById(R.id.update_progress_text)).getText().toString().endsWith("/" + mb));
		assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() >= 99);
	}

	@Test
	public void launchChecksSilentlyAndAsksForShortcutOnce() throws Exception {
		offer(2, 0);
		MainTabActivity main = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.app_version_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The first launch both shows the silent check's notice and creates the shortcut.
		waitFor(() -> AppUtil.shortcutExist(main));
		launch();
		// The application is shared across both launches, so a count of 1 shows the second launch
		// sent no new install broadcast.
		assertEquals(1, shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}

	@Test
	public void onlyAHigherVersionCodeIsOfferedAndCanBePutOff() throws Exception {
		AboutAppAct about = Robolectric.buildActivity(AboutAppAct.class).setup().get();
		View button = about.findViewById(R.id.check_update_btn);
		// Codes 0 and 1 are not above the installed 1.0, so neither is offered.
		for (int code = 0; code <= 1; code++) {
			offer(code, 1);
			assertEquals(about.getString(R.string.app_version_last), shadowOf(check(button, 2)).getMessage());
		}
		offer(2, 0);
		AlertDialog notice = check(button, 2);
		assertEquals(about.getString(R.string.app_current_version).replace("d%", "2.0") + "变更2",
				shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(notice.isShowing());
		// The negative button only closes the notice: no download or install activity is started.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
