package com.gardetor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.android.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Video player class
 */
public class SurfaceAct extends Activity implements Callback,
                    OnPreparedListener, OnBufferingUpdateListener,
                    OnCompletionListener, OnSeekBarChangeListener,
		              OnSeekCompleteListener, OnErrorListener {
	
    /**
     * Debug TAG 
     */
    private static final String TAG = "MediaPlayer";
    /**
     * Status text view
     */
    private TextView mTextView01;
    /**
     * Surface object variant
     */
    private SurfaceView mSurfaceView01;
    /**
     * Surface container
     */
    private SurfaceHolder mSurfaceHolder01;
    /** 
     * Player object variant
     */
    private MediaPlayer mMediaPlayer01;
    /**
     * Video local address
     */
    private String strVideoPath = "";
    /**
     * Temporary files to download cache video data
     */
    private File DLTempFile;
    /**
     * Temporary for downloading cache name
     */
    private final String TEMP_DOWNLOAD_FILE_NAME = "tempMediaData";
    /**
     * Temporary for playing cache name
     */
    private final String TEMP_BUFF_FILE_NAME = "tempBufferData";
    /**
     * Cache file name extension
     */
    private final String FILE_POSTFIX = ".mp4";
    /**
     * SeekBar progress bar
     */
    private SeekBar mSeekBar;
    /**
     * Length of single efficient download data
     */
    private final int PER_READ = 1024;
    /**
     * Video width
     */
    private int mVideoWidth;
    /**
     * Video Height
     */
    private int mVideoHeight;
    /**
     * Total number of downloads
     */
    private int totalKbRead = 0;
    /**
     * Intent that start this activity
     */
    private Intent intent;
    /**
     * Suspend video playback 
     */
    private boolean pause;
    /**
     * Stop video playback
     */
    private boolean stop;
    /**
     * Download is complete
     */
    private boolean downloadOver = false;
    /**
     * Video play completed
     */
    private boolean wasPlayed = false;
    /**
     * Video duration, used to adjust the progress bar
     */
    private int total;
    /**
     * Cross progress bar
     */
    private int jump;
    /**
     * Video URL
     */
    private String remoteUrl;
    /**
     * Progress bar thread, running while the player lives
     */
    private VideoThreed videoThread;



    /**
     * Override onCreate on the life cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so the window is set up first.
        hideStatusBar();//hide the status bar
        setContentView(R.layout.surfaceviewplay);
        //Check sdcard
        if(!checkSDCard()) {
            // A missing SD card only shows a message; setup continues anyway.
            mMakeTextToast(getResources().getText(R.string.app_error_message)
                    .toString(), true);
            }
        mTextView01 = (TextView) findViewById(R.id.myTextView1);//Get components
        mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView);//Get components
        mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);//Get SeekBar
        mSurfaceHolder01 = mSurfaceView01.getHolder();
        mSurfaceHolder01.addCallback(this);
        mSurfaceHolder01.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        intent = this.getIntent();
        remoteUrl = intent.getStringExtra("videoUrl");

        // The download cache sits at the external storage root and is created empty if absent. A
        // failed creation is ignored here.
        DLTempFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/"
                + TEMP_DOWNLOAD_FILE_NAME
                + FILE_POSTFIX);
        if (!DLTempFile.exists()) {
            try {
                DLTempFile.createNewFile();
            } catch (IOException e) {
                e.getStackTrace();
            }
        }
    }
    

    /**
     *check sd card
     */
    private boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Show prompt message Toast  
     * @param str Toast message
     * @param flag True and false to determine how long the display time
     */
    public void mMakeTextToast(String str, boolean flag) {
        if (flag == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Prepare the player for the remote video
     */
    private void playVideo() {
        mMediaPlayer01 = new MediaPlayer();
        try {
            mMediaPlayer01.setDataSource(remoteUrl);
        } catch (Exception e) {
            mTextView01.setText("setDataSource Exceeption:" + e.toString());
            e.printStackTrace();
        }//Displays a MediaPlayer, based on different types of streams like stream video image's type is SurfaceHolder.
        // The display is attached before prepare so video frames have a target.
        mMediaPlayer01.setDisplay(mSurfaceHolder01);
        //Specify the type of audio playback stream for MediaPlayer; it only takes effect before prepare
        mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {//Preparation for MediaPlayer
            // prepareAsync() returns at once and reports through onPrepared, or through
            // onCompletion when the stream fails; a call in a wrong state is shown in the status text.
            mMediaPlayer01.prepareAsync();
        } catch (Exception e) {
            mTextView01.setText("prepare Exceeption:" + e.toString());
            e.printStackTrace();
        }//Interface for listening to buffer data in network Streaming MediaPlayer Player.
        mMediaPlayer01.setOnBufferingUpdateListener(this);
        //Interface for Interface listening to when stream player is near the end of network stream player.
        mMediaPlayer01.setOnCompletionListener(this);
        //Listen for the preparations for started playing in network stream player
        mMediaPlayer01.setOnPreparedListener(this);
        //Interface listening to the completion of random position searching.
        mMediaPlayer01.setOnSeekCompleteListener(this);
        //SeekBarListener
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Implementation of android.view.SurfaceHolder.Callback interface
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.i(TAG, "Surface Changed");
    }

    /**
     * The player is built only once the surface exists, because setDisplay needs a live holder.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "Surface Changed");
        playVideo();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "Surface Destroyed");
        // Releases the player and stops its progress thread when the surface goes away, so a
        // recreated surface builds fresh ones in surfaceCreated.
        if (videoThread != null) {//stop the progress thread
            videoThread.interrupt();
        }
        if (mMediaPlayer01 != null) {//release media player object
            mMediaPlayer01.release();
            mMediaPlayer01 = null;
        }
    }

    /**
     * Loading and Streaming Media.. Received when streaming media buffer changes.
     */
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        // Buffering progress arrives as a percentage (0 to 100) and is shown as the bar's
        // secondary progress.
        mSeekBar.setSecondaryProgress(bufferingProgress);
    }

    /**
     * MediaPlayer is prepared successfully calls the start() method, player to play the video
     */
    public void onPrepared(MediaPlayer mp) {
        Log.v(TAG, "onPrepared called");
        mVideoWidth = mMediaPlayer01.getVideoWidth();//Get video size
        mVideoHeight = mMediaPlayer01.getVideoHeight();
        // A jump value of 0 means a first start. Only that path sizes the surface and starts the
        // progress thread; any other value just resumes playback.
        if (0 == jump) {
            // Playback and the status text only begin once the stream reports a nonzero width and
            // height. With a zero size, only the progress thread is started.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                mSurfaceHolder01.setFixedSize(mVideoWidth, mVideoHeight);
                mMediaPlayer01.start();
                mTextView01.setText(R.string.play_hd_description);
            }
            videoThread = new VideoThreed();
            videoThread.start();
        } else {
            mMediaPlayer01.start();
        }

    }

    /**
     * Called when playback completes; closes the activity
     */
    public void onCompletion(MediaPlayer arg0) {
    	Log.w("onCompletion", arg0.toString());
    	// Any completion closes the screen.
    	this.finish();
    }

    
    /**
     * Downloads the remote video into the temporary cache file
     * mediaUrl remote video address
     * startPosition bytes skipped after the first chunk is read
     * endPosition not used
     */
    private synchronized void playFromNet(String mediaUrl, int startPosition, int endPosition) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(mediaUrl);
            URLConnection urlConn = url.openConnection();
            //Connect to remote cloud video
            urlConn.connect();
            is = urlConn.getInputStream();
            int mediaLength = urlConn.getContentLength();
            if (is != null) {
                // Opening the stream truncates the cache file, so every call starts the file over.
                fos = new FileOutputStream(DLTempFile);
                byte[] buf = new byte[PER_READ];//Buffer size
                int ch = 0;
                // The loop ends at end of stream (read returns -1) or when stop is set. While
                // pause is set it polls once a second and reads nothing.
                while ((ch != -1) && (!stop)) {
                    if (pause) {
                        try {
                            //Pause one second
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On the first chunk only, the first PER_READ bytes are written and then
                        // startPosition bytes are skipped. The skipped bytes never reach the cache
                        // file, so it holds the first chunk followed by data from past the gap.
                        if (totalKbRead == 0) {//totalKbRead is downloaded
                            ch = is.read(buf);
                            try {
                                // A read of 0 bytes writes nothing and does not end the loop. A
                                // failed write is logged, and that chunk is not counted.
                                if (ch > 0) {//can read
                                    fos.write(buf, 0, ch);
                                    totalKbRead += ch;//Total number of downloads increases
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            is.skip(startPosition);
                        } else {
                            ch = is.read(buf);
                            try {
                                if (ch > 0) {
                                    fos.write(buf, 0, ch);
                                    totalKbRead += ch;//Total number of downloads increases
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }
                // Download is marked complete only when the bytes counted equal the reported
                // content length. If the length is unknown (-1), or bytes were skipped,
                // downloadOver stays false.
                if (totalKbRead == mediaLength) {
                    downloadOver = true;


                }

            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Implementation of OnSeekCompleteListener
     */
    public void onSeekComplete(MediaPlayer mp) {
    	Log.w("onSeekComplete", mp.toString());
        // Every completed seek starts a new download thread into the same cache file; playFromNet
        // lets one run at a time.
        PlayThread pt = new PlayThread(remoteUrl);
        pt.start();
    }

    /**
     * Implement VideoThread thread class
     * Offer to realize video play progress bar progress can be controlled  
     */
    private class VideoThreed extends Thread {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    int position = mMediaPlayer01.getCurrentPosition();
                    total = mMediaPlayer01.getDuration();
                    int mMax = mSeekBar.getMax();
                    // A duration of 0 would divide by zero, and a negative position has no place
                    // on the bar, so the update is skipped in both cases.
                    if (position >= 0 && total != 0) {
                        //realize dynamic adjust progress bar position
                        mSeekBar.setProgress(position * mMax / total);
                    }
                    // Refreshes the bar once per second until the thread is interrupted. Any
                    // other exception in a pass is swallowed and the loop goes on.
                    Thread.sleep(1000);//run one time per second
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Implement PlayThread thread class
     */
    private class PlayThread extends Thread{
    	private String url;
    	PlayThread(String url) {
    		this.url = url;
    	}
        public void run(){
        	// Skips 800000 bytes after the first chunk. The -1 end position is not read by
        	// playFromNet.
        	playFromNet(url, 800000, -1);
        }
    }
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
    	Log.w("onProgressChanged", String.valueOf(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.w("onProgressChanged", seekBar.toString());
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.w("onStopTrackingTouch", seekBar.toString());
    	total = mMediaPlayer01.getDuration();
    	// Treats the seek bar progress as a percentage of the duration. For example, a 200000 ms
    	// video at progress 25 seeks to 200000 * 25 / 100 = 50000 ms.
    	int nowPoint = total * seekBar.getProgress() / 100;
    	mMediaPlayer01.seekTo(nowPoint);
	}
	/**
	 * Hidden the status bar
	 */
	public void hideStatusBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
    	Log.w("onError", String.valueOf(what));
    	Log.w("onError", String.valueOf(extra));
		// Returning false lets MediaPlayer go on to call onCompletion, which closes the activity.
		return false;
	}
}
