/*
 * Manages download tasks kept in the shared AppContext.dctx.resources list. It splits a new
 * download into parts, each fetched by its own DownloadThread, resumes tasks from their stored
 * parts, and pauses, starts or deletes tasks after checking their TaskState. Each started task
 * gets a Timer in the static timers map, keyed by resource id, whose CountTimeTask posts progress
 * messages to the Handler set through setmHandler. The Finished and Pause states look the timer up
 * in that map to cancel it. Pausing saves the task list through
 * DownloadListAdapter.saveDownloadTask.
 */
package com.gardetor.android.common.downloader2.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardetor.android.adapters.DownloadListAdapter;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Part;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.downloader2.state.Downloading;
import com.gardetor.android.common.downloader2.state.Failed;
import com.gardetor.android.common.downloader2.state.Finished;
import com.gardetor.android.common.downloader2.state.Pause;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @描述：下载处理
 */
public class DownloadHandler {
	
	private static final String TAG = "DownloadHandler";
	
	//用来存放所有下载任务的时间
	public static Map<String, Timer> timers = new HashMap<String, Timer>();
	

	/**
	 * Target for both progress and finish messages; while it is null, no messages are sent.
	 */
	private Handler mHandler;

	/**
	 * Cancels the timer but leaves its map entry in place; it does nothing when no timer was
	 * stored for the id.
	 */
	public void stopTimer(Resource r){
		Timer t = timers.get(r.getId());
		if(t!=null){
			t.cancel();
		}
	}
	/**
	 * 下载完成事件
	 * @param r
	 */
	public void onFinised(Resource r){
		// Uses the same message code as the periodic progress update, so the receiver treats a
		// finish like a refresh.
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage();
			msg.what = DownloadListAdapter.DOWNLOADING_DOWNLOAD_TASK;
			msg.obj = r;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 开始开一个新任务
	 * @param r
	 */
	public void doDownload(Resource r) {
		// Any exception here, including division by zero when the thread size is 0 or a part file
		// that cannot be opened, marks the task FAILED; threads started before the failure keep
		// running.
		try {
			//应该在创建任务的时候指定线程个数
			if(r.getDownloadDate() == null)
				r.setDownloadDate(new Date());
			//状态切换到正在连接
			r.setState(DownloadContext.CONNECTION);
			
			// Adding 1 keeps every part except the last at the same size. For example, size 10
			// with 3 threads gives partLength 4, parts starting at 0, 4 and 8, with lengths 4, 4
			// and 2.
			int partLength = r.getSize()/r.getThreadSize() + 1;

			// 计时
			CountTimeTask timeTask = new CountTimeTask(r);
			// 每1秒执行一次CountTimeTask.run() ==>通知更新ui
			Timer timer = new Timer();
			// The first tick comes after 500 ms, then one every 1000 ms.
			timer.schedule(timeTask, 500, 1000);
			timers.put(r.getId(), timer);

			// 分块下载文件
			for (int i = 0; i < r.getThreadSize(); i++) {
				//包装文件信息
				int length = i == r.getThreadSize() - 1 ? 
						r.getSize()-i*partLength:partLength;
				// Parts are appended to the resource so that resumeDownload can later rebuild
				// threads from them without splitting again.
				Part p = new Part(i*partLength, length, 0);
				r.getParts().add(p);
				// 已存在的文件，就不必先创建
				RandomAccessFile rav = new RandomAccessFile(r.getFilePath()+File.separator+ p.getPartName(), "rw");
				DownloadThread t = new DownloadThread(r, rav, p);
				// 设置线程的优先级稍微高一点
				t.setPriority(6);
				// 启动下载线程
				t.start();
			}
		} catch (Exception e) {
			r.setState(DownloadContext.FAILED);
			e.printStackTrace();
		}

	}
	
	/**
	 * 把要下载的文件包装成Resource
	 * 但不要马上进行下载
	 */
	public void create(String resId,String url,String title,int threadCnt){
		// A URL with no "/" yields a null file name here.
		String fileName = DownloadUtil.getFileName(url);
		Resource r= new Resource(resId,url, DownloadContext.DOWNLOAD_SAVEDIR, fileName, title, threadCnt);
		// Duplicate guard: if a resource with this id is already listed, nothing is added and the
		// Resource built above is dropped.
		boolean hasThis = false;
		LinkedList<Resource> tasks = AppContext.dctx.resources;
		if(tasks != null && tasks.size() > 0){
			for(Resource t : tasks){
				if(t.getId().equals(resId))
					hasThis = true;
			}
		}
		if(!hasThis)
			AppContext.dctx.resources.add(r);
	}
	
	
	/**
	 * 继续下载 用于断点续传
	 * @param r
	 */
	public void resumeDownload(Resource r) {
		// Finished tasks are skipped entirely, so no timer or thread is created for them.
		if(!(r.getState() instanceof Finished))
		try {
			// 计时
			CountTimeTask timeTask = new CountTimeTask(r);
			// 每1秒执行一次CountTimeTask.run() ==>通知更新ui
			Timer timer = new Timer();
			timer.schedule(timeTask, 500, 1000);
			timers.put(r.getId(), timer);

			// 分块下载文件
			for (int i = 0; i < r.getParts().size(); i++) {
				//重新包装文件信息,已存在的文件，就不必先创建
				Part p = r.getParts().get(i);
				RandomAccessFile rav = new RandomAccessFile(r.getFilePath()+File.separator+ p.getPartName(), "rw");
				DownloadThread t = new DownloadThread(r, rav, p);
				// 启动下载线程
				t.start();
			}
		} catch (Exception e) {
			r.setState(DownloadContext.FAILED);
			e.printStackTrace();
		}

	}

	class CountTimeTask extends TimerTask {
		private Resource r;

		public CountTimeTask(Resource r) {
			this.r = r;
		}

		@Override
		public void run() {
			// One tick per second. Because the tick adds to the stored value, costTime keeps
			// counting seconds across resumes.
			r.setCostTime(r.getCostTime() + 1);

			Log.d(TAG, "--DownloadHandler timer--"
					+ " speed=" + r.getSpeed()
					+ ",percent=" + r.getProgress()
					+ ",downloadSize=" + r.getCurrentLength()
					+ "" +
					"costTime=" + r.getCostTime());

			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = r;
				msg.what = DownloadListAdapter.DOWNLOADING_DOWNLOAD_TASK;
				msg.sendToTarget();
			}

		}

	}

	/**
	 * 开始任务，该状态为暂停或者失败状态
	 * @param r
	 */
	public void start(Resource r){
		// Only paused or failed tasks are resumed; a null resource or any other state is ignored.
		if(r!= null && (r.getState() instanceof Pause || r.getState() instanceof Failed)){
			AppContext.dh.resumeDownload(r);
		}
	}

	/**
	 * 开始全部任务
	 */
	public void startAllTask() {
		for (Resource r : AppContext.dctx.resources) {
			if((r.getState() instanceof Pause
					|| r.getState() instanceof Failed)){
				AppContext.dh.resumeDownload(r);
			}
		}
	}
	
	/**
	 * 暂停全部任务
	 */
	public void pauseAllTask() {
		for (Resource r : AppContext.dctx.resources) {
			// Only tasks currently in Downloading are switched; the list is saved on every call,
			// even when nothing changed.
			if(r.getState() instanceof Downloading)
				r.setState(DownloadContext.PAUSE);
		}

		DownloadListAdapter.saveDownloadTask();
	}
	
	/**
	 * 暂停下载
	 * @param r
	 */
	public void pause(Resource r){
		// The task list is saved only when a state change actually happened.
		if(r != null && r.getState() instanceof Downloading){
			r.setState(DownloadContext.PAUSE);
			DownloadListAdapter.saveDownloadTask();
		}
	}
	
	/**
	 * 删除下载
	 */
	public void delete(Resource r){
		// The part files are found through r.getParts(), so that list must still be filled when
		// this runs.
		if(r != null){
			//暂停下载
			r.setState(DownloadContext.PAUSE);
			//删除文件
			DownloadUtil.deletePartFiles(r);
			//从列表中移除
			AppContext.dctx.resources.remove(r);
		}
	}
	
	/**
	 * 删除下载完的任务
	 */
	public void deleteFinished() {
		// Removing through the iterator avoids the ConcurrentModificationException that removing
		// from the list during the loop would raise.
		Iterator<Resource> it =AppContext.dctx.resources.iterator();
		while(it.hasNext()){
			Resource r = it.next();
			if(r.getState() instanceof Finished)
				it.remove();
		}
	}

	/**
	 * Replacing the Handler redirects messages from every running task's timer and from onFinised.
	 */
	public synchronized void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

}
