/*
 * Runs queued downloads one at a time from the shared AppContext.dctx.resources list and reports
 * them through a single status-bar notification. onStart and startNextTask pass the queue head to
 * startFirstTask. startFirstTask starts that task on a worker thread through AppContext.dh, but
 * only when no queued resource is already downloading. Messages reach mHandler, which is also
 * registered with AppContext.dh. A finished resource triggers a history update and the next task,
 * and the service stops itself once the queue is empty.
 */
package com.gardetor.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.common.utils.downloader.Downloader;
import com.mitatec.android.activities.R;

import java.util.LinkedList;

/**
 * 
 * 文件下载服务
 */
public class DownloadService extends Service {

	private NotificationManager mNotificationManager;

	/**
	 * Every notification is posted under this one id, so each new message replaces the previous
	 * one instead of stacking.
	 */
	public static final int NOTIFY_ID = 0x100;// 通知ID

	private Notification mNotification;

	/**
	 * These three codes are checked before any state test; messages with other what values fall
	 * through to the resource's FINISHED or FAILED state.
	 */
	public static final int NOTIFY_START = 0x105;// 通知为开始

	public static final int NOTIFY_PAUSE = 0x106;// 通知为暂停

	public static final int NOTIFY_RESUME = 0x107;// 通知为接着下载

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// peekFirst returns null on an empty queue, which startFirstTask treats as nothing to do.
		Resource task = AppContext.dctx.resources.peekFirst();
		startFirstTask(task);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Resource resource = (Resource) msg.obj;
			if (msg.what == NOTIFY_START) {
				setUpNotification(resource.getTitle(),"开始下载");
				showNotification();
			} else if (msg.what == NOTIFY_PAUSE) {
				setUpNotification(resource.getTitle(),"暂停下载");
				showNotification();
			}else if (msg.what == NOTIFY_RESUME) {
				setUpNotification(resource.getTitle(),"继续下载");
				showNotification();
			} else if (resource != null && AppContext.dctx.resources.contains(resource)
					&& resource.getState().getState().equals(DownloadContext.FINISHED.getState())) {
				try {
					AppContext.dh.deleteFinished();
					updateDownloadInfo(Downloader.TARGETTYPE_VIDEO, resource.getId());
					startNextTask();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					setUpNotification(resource.getTitle(), "已下载完成");
					showNotification();
				}
			}else if (resource != null && resource.getState().getState()
					.equals(DownloadContext.FAILED.getState())){
				setUpNotification(resource.getTitle(), "下载失败");
				showNotification();
			}
			// Checked after every message, so the service ends as soon as the last queued resource
			// is gone.
			if (AppContext.dctx.resources.size() == 0) {
				DownloadService.this.stopSelf();
			}
			super.handleMessage(msg);
		}
	};
	
	private synchronized void startFirstTask(final Resource task) {
		if (task == null) {
			return;
		}
		LinkedList<Resource> tasks = AppContext.dctx.resources;
		System.out.println("startFirstTask 当前任务数="+tasks.size());
		boolean hasRunding = false;// 当前队列中是否有正在下载的任务
		// Only one download runs at a time: if any queued resource is DOWNLOADING, the given task
		// waits until a later finish calls startNextTask.
		if (tasks!=null&&tasks.size() > 0) {
			for (Resource r : tasks) {
				if (r.getState().getState().equals(DownloadContext.DOWNLOADING.getState())) {
					hasRunding = true;// 正在下载，不启动新线程
					break;
				}
			}
			if (!hasRunding) {
				new Thread(new Runnable() {
					public void run() {
						// Only the CONNECTION and PAUSE states are acted on; a task in any other
						// state is ignored. The start or resume message is sent only after the
						// downloader call returns.
						if (task.getState().getState().equals(
								DownloadContext.CONNECTION.getState())) {
							AppContext.dh.setmHandler(mHandler);
							AppContext.dh.doDownload(task);
							Message msg = new Message();
							msg.obj = task;
							msg.what = NOTIFY_START;
							mHandler.sendMessage(msg);
						} else if (task.getState().getState().equals(
								DownloadContext.PAUSE.getState())) {
							AppContext.dh.setmHandler(mHandler);
							AppContext.dh.start(task);
							Message msg = new Message();
							msg.obj = task;
							msg.what = NOTIFY_RESUME;
							mHandler.sendMessage(msg);
						}
					}
				}).start();
			}//else当前有任务正在下载
		}
	}

	/**
	 * 开启队列中的下一个任务
	 */
	private synchronized void startNextTask() {
		LinkedList<Resource> resources = AppContext.dctx.resources;
		if (resources!=null&&resources.size() > 0) {
			Resource nextTask = null;
			try {
				// getFirst throws on an empty list; the exception is swallowed and nothing starts.
				nextTask = resources.getFirst();
			} catch (Exception e) {
			}
			if (nextTask != null) {
				startFirstTask(nextTask);
			}
		}
	}

	private void updateDownloadInfo(final int targetType,
			final String resourceId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only video targets with a non-empty id are recorded. The id must parse as a
				// long, and state 2 is written for that vid on a background thread.
				if (resourceId != null && !"".equals(resourceId)) {
					if (targetType == Downloader.TARGETTYPE_VIDEO) {
						HisDownload download = new HisDownload();
						download.setVid(Long.valueOf(resourceId));
						download.setState(2);
						try {
							HisDownloadLogic.getInstance().update(
									download);
						} catch (DBException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private void setUpNotification(String title, String message) {
		int icon = R.drawable.bottom_down;
		long when = System.currentTimeMillis();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds a fresh notification on each call whose ticker and layout text are the title
		// directly followed by the message.
		mNotification = new Notification(icon, title+message,when);
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
		mNotification.contentView.setTextViewText(R.id.finish_txt, title+message);
		Intent notificationIntent = new Intent(DownloadService.this,
				DownloadService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		mNotification.contentIntent = contentIntent;
	}

	public void showNotification() {
		// Posts whatever setUpNotification last built, so setUpNotification must be called first.
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	public void saveDownloadTask() {
		if (AppContext.dctx.resources != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Write failures are swallowed, so a failed save leaves no trace.
						AppContext.dctx.serializable();
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mNotificationManager.cancel(NOTIFY_ID);
		saveDownloadTask();
		DownloadService.this.stopSelf();
	}

}
