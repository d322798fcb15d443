/*
 * Shows one video's detail screen: title, description, length, view count, poster, steps, plus
 * download, favorite, play and related-video actions. onCreate builds the views, then initData
 * loads the video, its steps, its download record and its favorite on a worker thread. Worker
 * threads post message codes to mHandler, which updates the views. The fields video, fav,
 * hisDownload, download_tate and playUrl are written by those threads and read by the handler and
 * click handlers. When the video came from the network rather than the local database, saveDate
 * later stores it and its steps locally.
 */
package com.gardetor.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.adapters.StepListAdapter;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.utils.DateUtil;
import com.gardetor.android.common.utils.downloader.Downloader;
import com.gardetor.android.common.utils.imageloader.ImageLoader;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.dao.impl.HisDownloadDaoImpl;
import com.gardetor.android.dao.impl.StepDaoImpl;
import com.gardetor.android.dao.impl.VideoDaoImpl;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.Video_step;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.FavoriteLogic;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.logic.VideoLogic;
import com.gardetor.android.services.DownloadService;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.mitatec.android.activities.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code posted after a download task is created, so the handler switches the download
	 * button to its downloading look.
	 */
	private static final int ADD_TASK_SUCCESS = 0x90;

	private static String tag = VideoDetailAct.class.getSimpleName();

	private RadioButton relationVideobutton;
	private RadioButton downloadBtn;
	private RadioButton favoriteBtn;
	private ImageButton returnHomeBtn;

	private TextView title;
	private TextView player_videoView;
	private TextView player_videoTime;
	private TextView player_videoDescription;

	private ImageView player_poster;
	private ImageView playervideo_icon;

	private LinearLayout stepListtop;
	private LinearLayout stepListbottom;
	private ListView listView;
	private ListView stepList;
	private ScrollView scrollview;

	/**
	 * True when the video was not in the local database and was fetched through VideoLogic; only
	 * then does saveDate write it locally.
	 */
	boolean unlocal = false;

	private Video video;
	private Long vid;
	/**
	 * The adapter keeps this exact list instance, so the handler refills it in place with clear
	 * and addAll rather than replacing it.
	 */
	private List<Video_step> steps = new ArrayList<Video_step>();

	private StepListAdapter stepAdapter;
	private HisDownload hisDownload;
	private Favorite fav;
	String playUrl;
	/** 0表示未下载，1表示下载中，2表示已下载 */
	private int download_tate = 0;

	private RelativeLayout layoutContent;
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code: the content layout is shown and the loading layout
			// closed before the case is handled.
			layoutContent.setVisibility(View.VISIBLE);
			closeLayoutLoading();
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				title.setText(video.getTitle());
				player_videoDescription.setText(video.getDescription());
				player_videoTime.setText(DateUtil.formatLongToTimeStr(video
						.getLength()));
				player_videoView.setText(video.getView_count().toString());
				player_poster.setBackgroundResource(R.drawable.poster1);
				getPoster(video.getImg_path(), player_poster);
				if (video != null && video.getSteps() != null) {
					steps.clear();
					steps.addAll(video.getSteps());
				} else {
					stepList.setVisibility(View.GONE);
					stepListtop.setVisibility(View.GONE);
					stepListbottom.setVisibility(View.GONE);
				}
				// Maps the download record's state (2 downloaded, 1 downloading, 0 not downloaded)
				// to the button's icon and text; with no record the button keeps its layout
				// defaults.
				if (hisDownload != null && hisDownload.getState() == 2) {
					downloadBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.downloaded, 0, 0);
					downloadBtn.setText(R.string.downloaded);
					downloadBtn.setClickable(false);
				} else if (hisDownload != null && hisDownload.getState() == 1) {
					downloadBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.downloading, 0, 0);
					downloadBtn.setText(R.string.downloading);
					downloadBtn.setClickable(false);
				} else if (hisDownload != null && hisDownload.getState() == 0) {
					downloadBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.download, 0, 0);
					downloadBtn.setText(R.string.download);
				}

				stepAdapter.notifyDataSetChanged();
				// Called after the views are filled; it does nothing unless the video was fetched
				// remotely.
				saveDate();
				if (fav != null) {
					favoriteBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.favorited, 0, 0);
				}
				break;
			case INIT_DATA_FAILURE: {
				AppUtil.toastMessage(VideoDetailAct.this, getResources()
						.getString(R.string.db_exception_error_msg));
				break;
			}
			case FAV:
				if (fav == null) {
					favoriteBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.favorite, 0, 0);
					AppUtil.toastMessage(VideoDetailAct.this, "取消收藏");
				} else {
					favoriteBtn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.favorited, 0, 0);
					AppUtil.toastMessage(VideoDetailAct.this, "收藏成功");
				}
				break;
			case ADD_TASK_SUCCESS:
				downloadBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.downloading, 0, 0);
				downloadBtn.setText(R.string.downloading);
				downloadBtn.setClickable(false);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Sets up views first so the adapter and listeners exist before the background load posts
	 * INIT_DATA_SUCCESS, then scrolls the outer scroll view to the top.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
		scrollview.scrollTo(0, 0);
	}

	@Override
	protected void initView() {
		layoutContent = (RelativeLayout) findViewById(R.id.content);
		// Content stays hidden until the first handler message arrives.
		layoutContent.setVisibility(View.GONE);
		super.initCommonView();
		if (hasNetwork()) {
			super.showLayoutLoading();
			super.closeLayoutNetwork();
		} else {
			layoutNetwork.setVisibility(View.VISIBLE);
			refresNetwork.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry rebuilds the views and reloads data only if the network is now
					// available.
					initView();
					if (hasNetwork()) {
						initData();
					}
				}
			});
		}
		title = (TextView) findViewById(R.id.jfz_head_title);
		player_videoView = (TextView) findViewById(R.id.player_videoView);
		player_videoTime = (TextView) findViewById(R.id.player_videoTime);
		player_videoDescription = (TextView) findViewById(R.id.player_videoDescription);
		player_poster = (ImageView) findViewById(R.id.player_videoPost);
		playervideo_icon = (ImageView) findViewById(R.id.player_playervideo_icon);

		// listView and stepList are both looked up by the same id, so they refer to the same
		// ListView.
		listView = (ListView) findViewById(R.id.videodetail_stepList);
		scrollview = (ScrollView) findViewById(R.id.videodetail_scroll);
		returnHomeBtn = (ImageButton) findViewById(R.id.head_home);
		downloadBtn = (RadioButton) findViewById(R.id.radio_btn_download);
		favoriteBtn = (RadioButton) findViewById(R.id.radio_btn_favorite);
		stepListtop = (LinearLayout) findViewById(R.id.videodetail_stepList_top);
		stepListbottom = (LinearLayout) findViewById(R.id.videodetail_stepList_bottom);
		stepList = (ListView) findViewById(R.id.videodetail_stepList);

		// On the first call video is still null because initData has not run yet, so the adapter
		// starts with the empty steps list.
		if (video != null && video.getSteps() != null)
			steps = video.getSteps();
		stepAdapter = new StepListAdapter(this, steps);
		listView.setAdapter(stepAdapter);

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a drag the outer ScrollView is told not to intercept, so the inner ListView
				// can scroll; returning false lets the ListView still handle the event itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		playervideo_icon.setOnClickListener(this);
		relationVideobutton = (RadioButton) findViewById(R.id.radio_btn_relevance);

		relationVideobutton.setOnClickListener(this);
		returnHomeBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The video id comes from the "videoVid" extra, defaulting to 0 when absent.
		vid = this.getIntent().getLongExtra("videoVid", 0L);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Tries the local database first; on a miss the video is fetched through
					// VideoLogic, which is passed mHandler, and marked unlocal. On a hit its steps
					// are loaded separately from the step table.
					video = VideoDaoImpl.getInstance().findVideoByVid(vid);
					if (video == null) {
						video = VideoLogic.getInstance().getVideoByVid(
								mHandler, vid);
						unlocal = true;
					} else {
						List<Video_step> steps = StepDaoImpl.getInstance()
								.findStepsByVid(vid);
						video.setSteps(steps);
					}
					hisDownload = HisDownloadDaoImpl.getInstance().findByVid(
							vid);
					if (hisDownload != null)
						download_tate = hisDownload.getState();

					fav = FavoriteLogic.getInstance().findByVid(vid);
					// The play URL is chosen from the video and the current network; onClick and
					// saveHisDownload both depend on it.
					playUrl = AppUtil
							.getVideoUrlByNetwork(VideoDetailAct.this, video);
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					Log.e(tag, e.getMessage(), e);
				}
			}
		}).start();
	}

	public void getPoster(String imageUrl, ImageView player_poster) {
		ImageLoader.getInstance(this.getApplicationContext(),
				R.drawable.poster1).displayImage(imageUrl, player_poster);
	}

	/**
	 * Sums the measured height of each adapter row, then adds a fixed 350 plus one divider height
	 * per row. With 3 rows of 100 and a divider of 2 the height is 300 + 350 + 6 = 656.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		StepListAdapter listAdapter = (StepListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

			Log.e("高度", listItem.getMeasuredHeight() + " ");
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + 350 + listView.getDividerHeight()
				* (listAdapter.getCount()); // listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	protected void saveDate() {
		if (unlocal) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The file size is read from the remote URL before the video and its steps
						// are saved, so the stored record includes it.
						int filelength = Downloader.getFileLength(new URL(
								playUrl));
						video.setFile_size((long) filelength);
						VideoLogic.getInstance().saveOrUpdateVideo(video);
						VideoLogic.getInstance().saveSteps(video);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
						Log.e(tag, e.getMessage(), e);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		int ItemId = v.getId();
		switch (ItemId) {
		case R.id.head_home:
			this.finish();
			break;
		case R.id.player_playervideo_icon:
			AppUtil.playVideo(this, video);
			break;
		case R.id.radio_btn_download:

			// State 2 means already downloaded, so a confirmation dialog is shown instead of
			// queuing directly.
			if (download_tate == 2) {
				showMessageDialog(this);
			} else {
				// A new task is refused once more than five resources are unfinished: 5 still
				// allows one more, 6 does not. The break skips the later setClickable(false), so
				// the button stays clickable.
				if (AppContext.dctx.getNotFinishedResources().size() > 5) {
					AppUtil.toastMessage(getApplicationContext(),
							getString(R.string.full_download_queue));
					break;
				} else {
					// The resource host prefix in playUrl is rewritten to the download host and
					// port before the task is created; the rewritten URL stays in the field for
					// later use.
					playUrl = playUrl.replace("http://resource.video-site.example",
							"http://download.video-site.example:8900");
					try {
						// createTask returns at once; the task itself is created on a worker
						// thread.
						createTask(video.getVid() + "", playUrl,
								video.getTitle(), DownloadContext.DEFAULT_THREAD_COUNT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtil.toastMessage(VideoDetailAct.this,
							R.string.download_toast);
					Intent service = new Intent(this, DownloadService.class);
					service.putExtra("video", video);
					this.startService(service);
				}
			}
			// Disables the button right away so repeated taps cannot queue the same video twice
			// while the task is being added.
			downloadBtn.setClickable(false);
			break;
		case R.id.radio_btn_favorite:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Toggles the favorite on a worker thread: deletes it when one exists,
						// otherwise saves a new one with the current time in milliseconds, then
						// posts FAV so the handler picks the icon and toast from the new fav
						// value.
						if (fav != null) {
							FavoriteLogic.getInstance().delFavorite(vid);
							fav = null;
						} else {
							Favorite saved = new Favorite();
							saved.setVid(vid);
							saved.setCreate_time(String.valueOf(System
									.currentTimeMillis()));
							FavoriteLogic.getInstance().saveOrUdate(saved);
							fav = saved;
						}
						mHandler.sendEmptyMessage(FAV);
					} catch (DBException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					}
				}
			}).start();

			break;
		case R.id.radio_btn_relevance:
			Intent intent = new Intent(VideoDetailAct.this,
					RelationVideoAct.class);
			intent.putExtra("vid", video.getVid());
			startActivity(intent);
			break;
		}
	}

	private void createTask(final String resId, final String url,
			final String title, final int threadCnt) throws DBException {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The download task is created first; then the history record is written; then the
				// button is updated through ADD_TASK_SUCCESS.
				AppContext.dh.create(resId, url, title, threadCnt);
				try {
					// saveHisDownload starts its own thread and returns at once, so
					// ADD_TASK_SUCCESS can be posted before the record is actually stored.
					saveHisDownload();
				} catch (DBException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(ADD_TASK_SUCCESS);
			}
		}).start();
	}

	private void saveHisDownload() throws DBException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HisDownload download = new HisDownload();
				download.setVid(video.getVid());
				download.setVideoSize(video.getFile_size());
				download.setCreateTime(System.currentTimeMillis() + "");
				// State 1 marks the record as downloading, matching the state values used when the
				// screen loads.
				download.setState(1);
				// The stored address is the separator plus the last path segment of playUrl, for
				// example ".../media/clip.mp4" gives "/clip.mp4".
				String address = File.separator
						+ playUrl.substring(playUrl.lastIndexOf('/') + 1);
				download.setAddress(address);
				try {
					HisDownloadLogic.getInstance().saved(download);
				} catch (DBException e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();

	}

	/**
	 * Built with this activity rather than the context argument. Confirm re-creates the task with
	 * the current playUrl; cancel restores the download button only when download_tate is 0.
	 */
	public synchronized void showMessageDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_download_resume_sure);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							createTask(video.getVid() + "", playUrl,
									video.getTitle(), DownloadContext.DEFAULT_THREAD_COUNT);
						} catch (DBException e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (download_tate == 0) {
							downloadBtn.setCompoundDrawablesWithIntrinsicBounds(
									0, R.drawable.download, 0, 0);
							downloadBtn.setText(R.string.download);
							downloadBtn.setClickable(true);
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
