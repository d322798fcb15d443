/*
 * Plays one video whose location comes from the starting intent and records that the video was
 * played. A remote URL starting with "http" is used as given; any other value is treated as a path
 * under the SD card root. A loading dialog is shown first and removed when the player is prepared,
 * on an error or on a touch. Show and dismiss are both posted to one handler, so they run in
 * posting order on the main thread. A background thread writes a play-history record for the video
 * id, and the screen closes when playback completes.
 */
package com.gardetor.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.dao.impl.HisPlayDaoImpl;
import com.gardetor.android.domain.HisPlay;
import com.gardetor.android.exceptions.DBException;
import com.mitatec.android.activities.R;

public class PlayerVideoAct extends BaseActivity {

	private VideoView mVideoView;
	private String remoteUrl;
	private Long vid;
	private ProgressDialog progressDialog = null;
	/**
	 * Position in milliseconds that the prepared player seeks to before starting; the shown code
	 * only ever sets it to 0, so playback starts at the beginning.
	 */
	private int curPosition = 0;
	private MediaController controller;
	private Intent intent;

	/**
	 * Used only to post runnables onto the main thread, so the dialog is shown and dismissed there
	 * in the order the calls were made.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
		// initData has already called finish when the intent carried no URL, so this check keeps
		// an empty visit out of the history.
		if(remoteUrl != null){
			saveDate();
		}
	}

	@Override
	protected void initView() {
		mVideoView = (VideoView) findViewById(R.id.videoview);
		controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		controller.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnPreparedListener(new OnPreparedLEvent());
		mVideoView.setOnCompletionListener(new OnCompletionEvent());
		mVideoView.setOnErrorListener(new OnErrorEvent());
		mVideoView.setOnTouchListener(new OnTouchEvent());
	}

	@Override
	protected void initData() {
		// The show is posted, so it runs after onCreate returns; if initData finishes the activity
		// below, isFinishing is true by then and no dialog appears.
		showProgressDialog();
		intent = getIntent();
		remoteUrl = intent.getStringExtra("videoUrl");
		// A missing "vid" extra yields 0, and that 0 is what saveDate records.
		vid = intent.getLongExtra("vid",0);
		// Without a URL there is nothing to play, so the screen closes and no history record is
		// written.
		if(remoteUrl == null){
			/**没有数据就退出*/
			this.finish();
		}else{
		if(!remoteUrl.startsWith("http")){
			remoteUrl = DownloadUtil.getSDCARDRootPath() + remoteUrl;
			
		} 
		// For a relative value such as "movies/a.mp4", the parsed URI is the SD card root path
		// with that value appended.
		Uri uri = Uri.parse(remoteUrl);
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		// Starting before preparation only requests playback; onPrepared seeks and starts the
		// player once it is ready.
		mVideoView.start();
		}
	}

	
	/**
	 * Deleting by vid before saving leaves each video with a single history row carrying the
	 * latest millisecond timestamp. A DBException is only printed, so the screen keeps playing
	 * when the write fails.
	 */
	private void saveDate(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HisPlay hisplay = new HisPlay();
				hisplay.setVid(vid);
				hisplay.setCreate_time(String.valueOf(System.currentTimeMillis()));
				try {
					HisPlayDaoImpl.getInstance().deleteByVid(hisplay.getVid());
					HisPlayDaoImpl.getInstance().saveOrUpdate(hisplay);
				} catch (DBException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void showProgressDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog == null && !isFinishing()) {
					// The last two arguments make the dialog indeterminate and cancelable by the
					// user.
					progressDialog = ProgressDialog.show(PlayerVideoAct.this, 
							getResources().getString(R.string.video_loading_title), 
    						getResources().getString(R.string.video_loading_message),
							true, true);
				}
			}
		});
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Clearing the field lets a later showProgressDialog create a new dialog; a
					// second dismiss finds null and does nothing.
					progressDialog = null;
				}
			}
		});
	}

	private class OnErrorEvent implements MediaPlayer.OnErrorListener {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mVideoView.pause();
			dismissProgressDialog();
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own and the completion listener is not called; the screen stays open, paused.
			return true;
		}
	}

	private class OnCompletionEvent implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			curPosition = 0;
			mVideoView.pause();
			// Closing here also skips any replay, since curPosition was just reset.
			PlayerVideoAct.this.finish();
		}
	}

	private class OnPreparedLEvent implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			dismissProgressDialog();
			mVideoView.seekTo(curPosition);
			mediaplayer.start();
		}
	}

	private class OnTouchEvent implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!controller.isShowing()) {
				controller.show();
			}
			dismissProgressDialog();
			// Returning true consumes the touch, so each tap only shows the controller and drops
			// the dialog.
			return true;
		}
	}
}
