/*
 * Follows one video, vid 1025, from the first row of the hot list to its detail. It checks what
 * the detail shows and saves in the database, and which URL the play icon hands the player. It
 * also covers the surface player's preparation, seeking and progress thread, and the favourite
 * button. openFromHot launches the app only once per test and keeps the hot tab in a field, so
 * later calls reopen the detail from the same list. The surface tests register the stream's media
 * info with the media player shadow before building the activity, then drive its surface callbacks
 * by hand.
 */
package com.gardetor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardetor.android.activities.frame.HotActivity;
import com.gardetor.android.activities.frame.MainTabActivity;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.core.TestAppContext;
import com.gardetor.android.domain.Video;
import com.gardetor.test.base.AppTestCase;
import com.mitatec.android.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** A video's detail opened from the hot list, playing it, the surface player, favourites. */
public class WatchTest extends AppTestCase {

	/** The hottest video of the site, first row of the hot list. */
	static final String URL = "http://rssy1.videoapp.example:8900/v/1025.mp4";
	/**
	 * The HD form of the same video, which is played on WIFI while the HD setting is left at its
	 * default.
	 */
	static final String HD = "http://rssy1.videoapp.example:8900/v/1025_hd.mp4";

	/**
	 * Set on the first call of openFromHot and reused after that. JUnit makes a new instance for
	 * each test, so every test starts with it null.
	 */
	private HotActivity hot;

	/** Launcher → hot tab → tap the first row; waits until the detail shows its video. */
	private VideoDetailAct openFromHot() {
		if (hot == null) {
			MainTabActivity main = launch();
			main.findViewById(R.id.radio_btn_hot).performClick();
			hot = currentTab(main, MainTabActivity.tabhost);
		}
		ListView list = hot.findViewById(R.id.video_listview);
		// The adapter must have rows before the first one can be tapped.
		waitFor(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		VideoDetailAct detail = next(hot);
		// The content view becomes visible once the detail has loaded its video, so callers can
		// read its fields straight away.
		waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String text(VideoDetailAct a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the rows of the steps list through its adapter, not through its visible children.
	 */
	private static int steps(VideoDetailAct a) {
		return ((ListView) a.findViewById(R.id.videodetail_stepList)).getAdapter().getCount();
	}

	/** The phone's network becomes WIFI, which allows HD. */
	private static void wifi(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is reported as connected and of type WIFI, with subtype 0 and available set
		// to true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the play icon and gives what the player's VideoView was set to. */
	private static String play(VideoDetailAct detail) {
		detail.findViewById(R.id.player_playervideo_icon).performClick();
		PlayerVideoAct player = next(detail);
		// The URI string is whatever the player passed to its VideoView, so it tells which source
		// was chosen.
		return shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString();
	}

	@Test
	public void detailShowsTheSiteVideoAndKeepsIt() {
		// WIFI is set before the detail opens, so the size saved below is that of the HD file.
		wifi(RuntimeEnvironment.getApplication());
		VideoDetailAct d = openFromHot();
		assertEquals("吉他入门和弦教程", text(d, R.id.jfz_head_title));
		assertEquals("C、G、Am、Em四个和弦。", text(d, R.id.player_videoDescription));
		assertEquals("11:52", text(d, R.id.player_videoTime));
		assertEquals("2480", text(d, R.id.player_videoView));
		assertEquals(3, steps(d));
		ImageView poster = d.findViewById(R.id.player_videoPost);
		// The expected colour is opaque, with alpha forced to 0xff. Its red, green and blue come
		// from the lowest three bytes of the poster path's hashCode.
		int siteColour = 0xff000000 | ("/img/1025.png".hashCode() & 0xffffff);
		// Pixel (5,5) is sampled repeatedly until the poster bitmap carries that colour.
		waitFor(() -> ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(5, 5) == siteColour);
		// The three steps shown must also be written to the video_step table.
		waitFor(() -> "3".equals(db("SELECT count(*) FROM video_step WHERE vid=1025")));
		// the size of the file it plays: HD on WIFI
		assertEquals(String.valueOf(TestAppContext.site.mediaFile(HD).length()),
				db("SELECT file_size FROM video WHERE vid=1025"));
	}

	@Test
	public void nextOpenReadsTheDatabase() throws Exception {
		openFromHot();
		// The detail's rows must be saved before the title is changed under them.
		waitFor(() -> "3".equals(db("SELECT count(*) FROM video_step WHERE vid=1025")));
		DBOperator dbo = DBOperator.getInstance(AppConfig.getDBFilePath());
		// Only the stored title changes, so seeing it after reopening shows that the second open
		// reads the saved row.
		dbo.execQuery("UPDATE video SET title=? WHERE vid=1025", new String[] {"本地的标题"});
		VideoDetailAct d = openFromHot();
		assertEquals("本地的标题", text(d, R.id.jfz_head_title));
		assertEquals(3, steps(d));
		// Reopening keeps a single video row rather than adding another.
		assertEquals("1", db("SELECT count(*) FROM video WHERE vid=1025"));
		// a kept video without steps hides the steps list
		dbo.execQuery("DELETE FROM video_step WHERE vid=?", new String[] {"1025"});
		d = openFromHot();
		assertEquals(View.GONE, d.findViewById(R.id.videodetail_stepList).getVisibility());
	}

	@Test
	public void playIconOpensThePlayerAndKeepsOneHistoryRow() {
		VideoDetailAct d = openFromHot();
		String time = "SELECT create_time FROM his_play WHERE vid=1025";
		assertEquals(URL, play(d));
		// The history row is written after the player starts, so its time is waited for.
		waitFor(() -> db(time) != null);
		long first = Long.parseLong(db(time));
		play(d);
		// The second play must move the row's time forward instead of adding a row, which the
		// count below confirms.
		waitFor(() -> {
			String t = db(time);
			return t != null && Long.parseLong(t) > first;
		});
		assertEquals("1", db("SELECT count(*) FROM his_play"));
	}

	@Test
	public void playUrlFollowsHdNetworkAndDownload() throws Exception {
		VideoDetailAct d = openFromHot();
		wifi(d);
		// On WIFI, with the HD setting at its default, the HD URL is played.
		assertEquals(HD, play(d));
		// commit writes the setting at once, so the next play already sees HD turned off.
		AppConfig.getSharedPreferences(d).edit().putBoolean(AppConfig.CONF_PLAYHD, false).commit();
		assertEquals(URL, play(d));
		// A video with only its HD URL set gets that URL back, even with HD turned off.
		Video noUrl = new Video();
		noUrl.setUrl_hd(HD);
		assertEquals(HD, AppUtil.getVideoUrlByNetwork(d, noUrl));
		DBOperator dbo = DBOperator.getInstance(AppConfig.getDBFilePath());
		// A download row with state 1 leaves playback on the stream URL.
		dbo.execQuery("INSERT INTO his_download(vid,state,address) VALUES (1025,1,'/1025.mp4')", new String[0]);
		assertEquals(URL, play(d));
		// At state 2 the local file in the SD card's video folder is played instead of the stream.
		dbo.execQuery("UPDATE his_download SET state=2 WHERE vid=1025", new String[0]);
		assertEquals(TestAppContext.SDCARD + "/jfzApp/videos/1025.mp4", play(d));
	}

	/** Starts the surface player on the site's stream, which takes prepareMillis to prepare. */
	private static ActivityController<SurfaceAct> surfaceAct(int prepareMillis) {
		// The media info gives the stream a duration of 712000 ms and the given preparation delay.
		// It is registered before the activity is built, so the player the activity creates finds
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(712000, prepareMillis));
		return Robolectric.buildActivity(SurfaceAct.class, new Intent().putExtra("videoUrl", URL)).setup();
	}

	/** The window gives the player its surface, or takes it away. */
	private static void surface(SurfaceAct s, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) s.findViewById(R.id.mSurfaceView))
				.getFakeSurfaceHolder();
		// Every callback the activity added to the fake holder is called, as the window would do
		// when showing or hiding the surface.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			if (created) {
				c.surfaceCreated(holder);
			} else {
				c.surfaceDestroyed(holder);
			}
		}
	}

	@Test
	public void surfacePreparesTheStreamWithItsSeekBar() {
		// A one-element array lets the create-listener lambda hand the player it sees back to the
		// test.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		SurfaceAct s = surfaceAct(0).get();
		surface(s, true);
		idle();
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(URL), shadowOf(player[0]).getDataSource());
		SeekBar bar = s.findViewById(R.id.mediacontroller_progress);
		// the progress thread has set the bar and sleeps: the finger moves it now
		waitFor(() -> {
			// Moving the bar before every progress thread sleeps could let a thread reset it
			// before the seek is read.
			Set<Thread> t = progressThreads();
			return !t.isEmpty() && t.stream().allMatch(p -> p.getState() == Thread.State.TIMED_WAITING);
		});
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		// Moving the bar to 50 and releasing it seeks to 356000 ms, half of the 712000 ms
		// duration, so 50 is the middle of the bar's range.
		assertEquals(356000, player[0].getCurrentPosition());
		surface(s, false);
	}

	@Test
	public void surfaceWaitsForASlowStreamOffTheMainThread() {
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		SurfaceAct s = surfaceAct(5000).get();
		// The main looper's clock is read before the surface appears.
		long before = SystemClock.uptimeMillis();
		surface(s, true);
		// An unchanged clock shows that surfaceCreated returned without the main thread waiting
		// out the 5000 ms preparation.
		assertEquals("the main thread waited for the stream", before, SystemClock.uptimeMillis());
		// Advancing the main looper by 5 seconds covers the preparation delay, after which the
		// player must be prepared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player[0]).getState());
		surface(s, false);
	}

	@Test
	public void surfaceGoneWhileInBackgroundLeavesTheScreenAlive() {
		ActivityController<SurfaceAct> c = surfaceAct(0);
		// The count is kept in an array so the anonymous callback can change it.
		int[] destroyed = {0};
		c.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity a) {
				destroyed[0]++;
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		surface(c.get(), true);
		idle();
		// The activity goes to the background first and only then loses its surface, as happens
		// when the app is hidden.
		c.pause().stop();
		surface(c.get(), false);
		// Losing the surface while stopped must not destroy the activity; only the explicit
		// destroy below does.
		assertEquals(0, destroyed[0]);
		c.destroy();
		assertEquals(1, destroyed[0]);
	}

	@Test
	public void surfaceProgressThreadEndsWithThePlayer() {
		// Progress threads already alive, for example from other tests, are noted so that only the
		// new one is counted.
		Set<Thread> before = progressThreads();
		SurfaceAct s = surfaceAct(0).get();
		surface(s, true);
		idle();
		Set<Thread> started = progressThreads();
		started.removeAll(before);
		// Exactly one progress thread starts for the player.
		assertEquals(1, started.size());
		s.finish();
		surface(s, false);
		// That thread must end after the activity finishes and its surface is gone.
		waitFor(() -> !started.iterator().next().isAlive());
	}

	/** The surface player's live progress-bar threads. */
	private static Set<Thread> progressThreads() {
		Set<Thread> out = new HashSet<>();
		// Every live thread of the process is scanned and matched by the simple name of its class.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("VideoThreed")) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void favouriteButtonAddsThenRemoves() {
		VideoDetailAct d = openFromHot();
		RadioButton fav = d.findViewById(R.id.radio_btn_favorite);
		// The first click saves a favourite row, shows a toast and switches the button's top
		// drawable to the favorited icon.
		fav.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals("1", db("SELECT count(*) FROM favorites WHERE vid=1025"));
		// Index 1 of the compound drawables is the top one, and its resource id shows which icon
		// is set.
		assertEquals(R.drawable.favorited, shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId());
		// A second click removes the row and restores the plain favorite icon.
		fav.performClick();
		waitFor(() -> "取消收藏".equals(toast()));
		assertEquals("0", db("SELECT count(*) FROM favorites WHERE vid=1025"));
		assertEquals(R.drawable.favorite, shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId());
	}
}
