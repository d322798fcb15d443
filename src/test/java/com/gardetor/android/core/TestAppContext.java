package com.gardetor.android.core;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import videosite.VideoSite;

/**
 * The host's part before the app starts: a phone with an SD card in a fixed folder (the app's static paths keep the
 * first one for the whole JVM) and the video-site stand-in, reached through the JVM's proxy setting.
 */
public class TestAppContext extends AppContext {

	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	public static VideoSite site;

	@Override
	public void onCreate() {
		// Set before super.onCreate, so the app's static paths take this folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// The site starts once per JVM and is reused by every later application; the proxy is set
		// only then.
		if (site == null) {
			try {
				site = VideoSite.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// All HTTP calls go through the proxy, so the app's own host names reach the site.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(site.port()));
		}
		super.onCreate();
	}
}
