/*
 * Exercises the setting tab: the HD row and its box write perf_playHD in AppConfig's preferences,
 * clearing the cache empties two folders and reports their total size, and the Weibo, Weixin and
 * more-apps rows share text or open a page. share() answers whichever share dialog opened last.
 */
package com.gardetor.android.activities.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.gardetor.android.activities.WebViewAct;
import com.gardetor.android.common.utils.AccessTokenKeeper;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Setting tab's HD switch, cache clearing and sharing rows. */
public class SettingsTest extends AppTestCase {

	@Test
	public void hdSwitchAndClearCache() throws Exception {
		SettingActivity s = tab(launch(), R.id.radio_btn_setting);
		SharedPreferences prefs = AppConfig.getSharedPreferences(s);
		CheckedTextView box = s.findViewById(R.id.check_play);
		s.findViewById(R.id.layout_play_defination).performClick();
		assertFalse(box.isChecked());
		// The read's default is true, so false proves the click wrote false.
		assertFalse(prefs.getBoolean("perf_playHD", true));
		assertEquals(s.getString(R.string.setting_success), toast());
		box.performClick();
		assertTrue(prefs.getBoolean("perf_playHD", false));

		File images = new File(TestAppContext.SDCARD, "jfzApp/images");
		// 1500 + 2500 = 4000 bytes across the cache folder and the SD card's images folder, the
		// total the end toast must report.
		Files.write(new File(s.getCacheDir(), "a.cache").toPath(), new byte[1500]);
		Files.write(new File(images, "b.png").toPath(), new byte[2500]);
		s.findViewById(R.id.layout_clear_cache).performClick();
		// The message holds the literal d%, replaced here by the formatted 4000 bytes.
		String end = s.getString(R.string.app_clear_cache_end).replace("d%", Formatter.formatFileSize(s, 4000));
		waitFor(() -> end.equals(toast()));
		assertTrue(ShadowToast.showedToast(s.getString(R.string.app_clear_cache_start)));
		assertEquals(0, s.getCacheDir().list().length + images.list().length);
	}

	@Test
	public void shareOnWeiboAndWeixinAndMoreApps() {
		SettingActivity s = tab(launch(), R.id.radio_btn_setting);
		String download = s.getString(R.string.send_text_download);
		View weibo = s.findViewById(R.id.layout_share_weibo);
		weibo.performClick();
		// The first tap only authenticates and stores the token; the second opens the share
		// dialog.
		assertEquals("认证成功，请再次点击发送微博。", toast());
		assertTrue(AccessTokenKeeper.readAccessToken(s).isSessionValid());
		weibo.performClick();
		String shown = s.getString(R.string.send_text_default);
		assertEquals(shown, share("好视频"));
		// The dialog showed the default text, but the post carries what was typed plus the
		// download line.
		assertEquals("好视频" + download, StatusesAPI.lastStatus);
		assertEquals("发布成功", toast());

		s.findViewById(R.id.layout_share_weixin).performClick();
		assertEquals(shown, share("推荐"));
		// Weixin gets the typed text plus the same download line, read from the last request the
		// factory saw.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("推荐" + download, ((WXTextObject) req.message.mediaObject).text);

		s.findViewById(R.id.layout_more_apps).performClick();
		String url = shadowOf(s).peekNextStartedActivity().getStringExtra("URL");
		// peek leaves the intent queued for next(s), and the opened web screen must load exactly
		// that intent's URL extra.
		WebViewAct web = next(s);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Replaces the share dialog's text with the given one and shares it; gives the text the dialog showed. */
	private static String share(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's whole view is the EditText; its text is read before it is replaced.
		EditText edit = (EditText) shadowOf(dialog).getView();
		String shown = edit.getText().toString();
		edit.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shown;
	}
}
