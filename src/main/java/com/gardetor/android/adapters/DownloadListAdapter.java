/*
 * Shows the download queue as list rows and drives each download through AppContext.dh. getView
 * binds each Resource's progress, size and state to a cached ViewHolder. It also attaches a click
 * listener that switches the row's buttons at once, then starts, pauses or resumes the download on
 * a new thread. Those threads, and updateView, report back by Message to mHandler, which runs on
 * the thread that built the adapter and turns each code into a notification, a row refresh or a
 * finish step. When a download finishes, completed entries leave the shared resources list, and
 * the next queued entry starts only if no other entry is still downloading.
 */
package com.gardetor.android.adapters;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gardetor.android.adapters.base.BaseAdapter;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.downloader2.state.Finished;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.services.DownloadService;
import com.gardetor.android.common.utils.downloader.Downloader;
import com.mitatec.android.activities.R;

import java.util.Iterator;
import java.util.LinkedList;

public class DownloadListAdapter extends BaseAdapter {
	/**
	 * Both are set by setUpNotification and read by showNotification, so a notification has to be
	 * built before it is shown.
	 */
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * These are the Message what codes that mHandler handles alongside DownloadService's NOTIFY_
	 * codes; updateView sends FINISHED_DOWNLOAD_TASK and FAILED_DOWNLOAD_TASK itself.
	 */
	public static final int DOWNLOADING_DOWNLOAD_TASK=16;//下载中的广播标识
    public static final int START_FIRST_DOWNLOAD_TASK=17;//下载开始中的广播标识
    public static final int FINISHED_DOWNLOAD_TASK=18;//下载完成
    public static final int FAILED_DOWNLOAD_TASK=19;//下载失败
    public static final int REMOVE_DOWNLOAD_TASK=20;//移除下载完成的任务后刷新列表
    
	/**
	 * This holds the caller's own list, not a copy: deleteFinished removes entries from it, so the
	 * owner sees the removals, and getView reads it by row position.
	 */
	private LinkedList<Resource> resources;
	
	/**
	 * Used only by updateView, to find the on-screen row of a resource.
	 */
	private ListView listView;

	/**
	 * Created without a looper argument, so it binds to the thread that constructs the adapter and
	 * handleMessage runs there; this lets the worker threads below hand their results back for UI
	 * changes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Resource r = (Resource) msg.obj;
			
			// The NOTIFY_ codes are sent by startDownload, puaseDownload and resumeDownload after
			// the call to AppContext.dh returns.
			if (msg.what == DownloadService.NOTIFY_START) {// 开始下载
				setUpNotification(r.getTitle(),"开始下载");
				showNotification();
			}else if (msg.what == DownloadService.NOTIFY_PAUSE) {// 暂停下载
				setUpNotification(r.getTitle(),"暂停下载");
				showNotification();
			}else if (msg.what == DownloadService.NOTIFY_RESUME) {// 继续下载
				setUpNotification(r.getTitle(),"继续下载");
				showNotification();
			}else if(msg.what==START_FIRST_DOWNLOAD_TASK){
				// Goes through startFirstTask, which starts nothing if another entry is already
				// downloading.
				startFirstTask(r);
			}else if(msg.what==FAILED_DOWNLOAD_TASK){
				setUpNotification(r.getTitle(),"下载失败");
				showNotification();
			}else if(msg.what==FINISHED_DOWNLOAD_TASK){
				setUpNotification(r.getTitle(),"已下载完成");
				showNotification();
				// The notification is shown first; then onDownloadFinshed prunes the list and
				// moves on to the next task.
				onDownloadFinshed(r);
			}else if(msg.what==DOWNLOADING_DOWNLOAD_TASK){//如果下载未完成，更新进度信息
				 // If no id matches, as for an empty list, index stays at -1, which updateView
				 // ignores.
				 if(r!=null){
					 int index = -1, i = -1;
					 for (Resource obj : resources) {
						 i++;
						 if(obj.getId().equals(r.getId())){
							 index = i;
				             break;
				         }
					 }
		        	 // Example: for a list [A, B, C] and an update for B, index is 1 and row 1 is
		        	 // refreshed.
		        	 updateView(index,r);
				 }
			}else if(msg.what==REMOVE_DOWNLOAD_TASK){
	            DownloadListAdapter.this.notifyDataSetChanged();
	        }
			super.handleMessage(msg);
		}
	};

	public DownloadListAdapter(Context context,LinkedList<Resource> resources,ListView listView) {
		this.context = context;
		this.resources = resources;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return resources != null ? resources.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation happens only for a new row; a recycled convertView already carries its
			// ViewHolder in its tag.
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.list_item_downloader, null);
			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.startBtn = (ImageButton) convertView.findViewById(R.id.start_btn);
			holder.pauseBtn = (ImageButton) convertView.findViewById(R.id.pause_btn);
			holder.resumeBtn = (ImageButton) convertView.findViewById(R.id.resume_btn);
			holder.btnTxt = (TextView) convertView.findViewById(R.id.btn_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Resource resource = resources.get(position);
        
		holder.title.setText(resource.getTitle());
		holder.progress.setProgress(resource.getProgress());
		String downloaded_part = DownloadUtil.toSizeString(resource.getCurrentLength());
		String total_part;
		// A size below 1 means the total is unknown, so a row with some bytes done and size 0
		// shows the formatted done part over 未知.
		if (resource.getSize() < 1 ) {
			total_part = "未知" ;
		} else {
			total_part = DownloadUtil.toSizeString(resource.getSize());
		}
		holder.fileSize.setText(downloaded_part + "/" + total_part);
		// Reset to the waiting text first because a recycled row may still show the previous row's
		// state; the branches below overwrite it.
		holder.state.setText("等待中");

		// Each time row 0 is bound, mHandler is registered again with AppContext.dh.
		if(position==0){
			AppContext.dh.setmHandler(mHandler);
		}

		// Every branch reads the same state string. A state other than these four keeps "等待中" and
		// the start button, as a new row shows them.
		if(resource.getState().getState().equals(DownloadContext.PAUSE.getState())){
			holder.btnTxt.setText("继续");
			holder.state.setText("暂停中");
			holder.pauseBtn.setVisibility(View.GONE);
			holder.startBtn.setVisibility(View.GONE);
			holder.resumeBtn.setVisibility(View.VISIBLE);
        }else if(resource.getState().getState().equals(DownloadContext.DOWNLOADING.getState())){
        	holder.btnTxt.setText("暂停");
        	holder.state.setText("下载中");
        	holder.pauseBtn.setVisibility(View.VISIBLE);
        	holder.startBtn.setVisibility(View.GONE);
			holder.resumeBtn.setVisibility(View.GONE);
        }else if(resource.getState().getState().equals(DownloadContext.FINISHED.getState())){
        	holder.progress.setProgress(100);
        	holder.btnTxt.setText("下载");
        	holder.state.setText("已完成");
        	holder.pauseBtn.setVisibility(View.GONE);
        	holder.startBtn.setVisibility(View.VISIBLE);
			holder.resumeBtn.setVisibility(View.GONE);
        }else if(resource.getState().getState().equals(DownloadContext.FAILED.getState())){
        	holder.btnTxt.setText("下载");
        	holder.state.setText("下载失败");
        	holder.pauseBtn.setVisibility(View.GONE);
        	holder.startBtn.setVisibility(View.VISIBLE);
			holder.resumeBtn.setVisibility(View.GONE);
        }else{
        	holder.btnTxt.setText("下载");
        	holder.pauseBtn.setVisibility(View.GONE);
        	holder.startBtn.setVisibility(View.VISIBLE);
			holder.resumeBtn.setVisibility(View.GONE);
        }

		// A new listener on every bind ties the buttons to this row's current Resource; otherwise
		// a recycled row's buttons would act on the item it showed before.
		OnclickEvent onclickEvent=new OnclickEvent(resource, holder.startBtn, holder.pauseBtn, holder.resumeBtn, holder.btnTxt, holder.state);
		holder.startBtn.setOnClickListener(onclickEvent);
		holder.pauseBtn.setOnClickListener(onclickEvent);
		holder.resumeBtn.setOnClickListener(onclickEvent);

		return convertView;
	}
	
	/**
	 * Updates the row's views at once on the UI thread, then hands the work to a background
	 * method, so the row shows the new state before AppContext.dh has acted on it.
	 */
	private class OnclickEvent implements View.OnClickListener{

		private Resource resource;
		private ImageButton startBtn;
		private ImageButton pauseBtn;
		private ImageButton resumeBtn;
		private TextView btnTxt;
		private TextView state;
		
		public OnclickEvent(Resource resource,
				ImageButton startBtn, 
				ImageButton pauseBtn, 
				ImageButton resumeBtn, 
				TextView btnTxt, 
				TextView state) {
			
			this.resource=resource;
			this.startBtn=startBtn;
			this.pauseBtn=pauseBtn;
			this.resumeBtn=resumeBtn;
			this.btnTxt=btnTxt;
			this.state=state;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_btn:
				// start resource
				btnTxt.setText("暂停");
				state.setText("下载中");
				pauseBtn.setVisibility(View.VISIBLE);
				startBtn.setVisibility(View.GONE);
				resumeBtn.setVisibility(View.GONE);
				
				// Only an entry still in CONNECTION state gets a fresh doDownload; any other
				// state, such as finished or failed, goes through resumeDownload, which calls
				// start.
				if(resource.getState().getState().equals(DownloadContext.CONNECTION.getState()))
					startDownload(resource);
				else
					resumeDownload(resource);
				break;
			case R.id.pause_btn:
				// pause resource
				btnTxt.setText("继续");
				state.setText("暂停中");
				pauseBtn.setVisibility(View.GONE);
				startBtn.setVisibility(View.GONE);
				resumeBtn.setVisibility(View.VISIBLE);
				puaseDownload(resource);
				break;
			case R.id.resume_btn:
				// resume resource
				btnTxt.setText("暂停");
				state.setText("下载中");
				pauseBtn.setVisibility(View.VISIBLE);
				startBtn.setVisibility(View.GONE);
				resumeBtn.setVisibility(View.GONE);
				resumeDownload(resource);
				break;
			}
		}	
	}

	/**
	 * Holds the views looked up once per inflated row and kept in its tag; updateView reads the
	 * same holder back from a visible child.
	 */
	class ViewHolder {
		private TextView title;
		private TextView fileSize;
		private TextView state;
		private TextView btnTxt;
		private ProgressBar progress;
		private ImageButton startBtn;
		private ImageButton pauseBtn;
		private ImageButton resumeBtn;
	}
	
	
	/**
	 * 开始第一次下载
	 * @param task
	 */
	private void startFirstTask(Resource task){
		// A null task, or a null or empty list, returns without starting anything. Otherwise any
		// entry in DOWNLOADING state blocks the start, which keeps this path to one running
		// download at a time.
		if(task!=null){
			System.out.println("startFirstTask 当前任务数="+AppContext.dctx.resources.size());
			boolean hasRunding=false;
			if(resources!=null&&resources.size()>0){
				for (Resource r : resources) {
					if(r.getState().getState().equals(DownloadContext.DOWNLOADING.getState())){
						hasRunding=true;
						break;
					}
				}
			}else{
				return;
			}
			
			if(!hasRunding){//如果没有正在下载中的任务才开始
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Only CONNECTION and PAUSE states start work: the first begins a new
						// download and the second continues one, while any other state is left
						// alone. The handler is set before each call, so AppContext.dh holds this
						// adapter's handler before it runs.
						if(task.getState().getState().equals(DownloadContext.CONNECTION.getState())){
							AppContext.dh.setmHandler(mHandler);
							AppContext.dh.doDownload(task);
						}else if(task.getState().getState().equals(DownloadContext.PAUSE.getState())){
							AppContext.dh.setmHandler(mHandler);
							AppContext.dh.start(task);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 开始下载
	 * 
	 * @param r
	 */
	private void startDownload(final Resource r) {
		// Runs on a new thread, so the call to AppContext.dh happens off the caller's thread.
		// Unlike pause and resume, it does not call setmHandler first and leaves the handler as
		// registered by getView or startFirstTask.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContext.dh.doDownload(r);
				Message msg=new Message();
				msg.obj=r;
				msg.what=DownloadService.NOTIFY_START;
				mHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * 暂停
	 * 
	 * @param r
	 */
	private void puaseDownload(final Resource r) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Registers the handler, calls AppContext.dh, then posts the NOTIFY_ code, so the
				// notification is built on mHandler's thread; resumeDownload follows the same
				// steps.
				AppContext.dh.setmHandler(mHandler);
				AppContext.dh.pause(r);
				Message msg=new Message();
				msg.obj=r;
				msg.what=DownloadService.NOTIFY_PAUSE;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 恢复
	 * 
	 * @param r
	 */
	private void resumeDownload(final Resource r) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContext.dh.setmHandler(mHandler);
				AppContext.dh.start(r);
				Message msg=new Message();
				msg.obj=r;
				msg.what=DownloadService.NOTIFY_RESUME;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	
	/**
	 * 下载完成后修改状态
	 * @param targetType
	 * @param resourceId
	 */
	private void updateDownloadInfo(int targetType, String resourceId) {
		// Only a video target with a non-empty id is written. The id must parse as a long, or
		// Long.valueOf throws NumberFormatException.
		if (resourceId != null && !"".equals(resourceId) && targetType == Downloader.TARGETTYPE_VIDEO) {
			// State 2 is the value VideoListAdapter.isdownload reads as downloaded, which shows
			// the downloaded badge on that video. Only vid and state are set on the new object
			// before update.
			HisDownload download = new HisDownload();
			download.setVid(Long.valueOf(resourceId));
			download.setState(2);
			try {
				HisDownloadLogic.getInstance().update(download);
			} catch (DBException e) {
				// A database failure is only printed, and the method returns normally, so
				// onDownloadFinshed still goes on to startNextTask.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从列表中移除已完成的任务
	 * 
	 * @return 是否移除了任务
	 */
	private boolean deleteFinished() {
		// Counts removals, and any count above zero makes the result true. Example: [A finished, B
		// paused, C finished] leaves [B] and returns true.
		int flag = 0;
		if ( resources != null && resources.size() > 0) {
			Iterator<Resource> it = resources.iterator();
			while (it.hasNext()) {
				Resource r = it.next();
				// Tests the class of the state object, while the other methods compare state
				// strings.
				if (r.getState() instanceof Finished) {
					// Calling remove on the list directly while the loop walks it would throw
					// ConcurrentModificationException.
					it.remove(); // 必须使用迭代iterator进行删除
					flag++;
				}
			}
		}
		return flag > 0;
	}
	
	/**
	 * 
	 * 获取列表里面没有下载完成的信息 
	 *
	 */
	  public LinkedList<Resource> getNotFinishedResources() {
			// Builds a new list and leaves the adapter's own list untouched; unlike
			// deleteFinished, it filters by the FINISHED state string.
			LinkedList<Resource> result = new LinkedList<Resource> ();
			for (Resource r : resources) {
				if ( ! DownloadContext.FINISHED.getState().equals(r.getState().getState())) {
					result.add(r);
				}
			}
			return result;
		}
	
	/**
	 * 开始下一条任务
	 */
	private synchronized void startNextTask(){
		// Called on the worker thread from onDownloadFinshed after finished entries were removed,
		// so the head is the first entry still queued; startFirstTask then starts it only if
		// nothing is downloading. An exception from getFirst leaves nextTask null, and nothing
		// starts.
		if(resources.size()>0){
			Resource nextTask = null;
			try{
				nextTask=resources.getFirst();
			}catch(Exception e){
			}
			if(nextTask!=null){
				startFirstTask(nextTask);
			}
		}
	}
	
	/**
	 * 保存任务
	 */
	public static void saveDownloadTask(){
		// Writes AppContext.dctx on a new thread and is skipped when its resource list is null;
		// any exception while writing is dropped without a trace.
		if(AppContext.dctx.resources!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						AppContext.dctx.serializable();
					}catch(Exception e){
						
					}
				}
			}).start();
		}
	}
	
	/**
	 * 下载完成
	 * @param resource
	 */
	private synchronized void onDownloadFinshed(final Resource resource){
		// Order matters: finished entries are removed and the list refreshed (here, on the list's
		// thread), then history is marked, then the next task starts. startFirstTask does not
		// start anything while another entry is still DOWNLOADING.
		if(deleteFinished())
			notifyDataSetChanged();
		// The database update, AppContext.dh.deleteFinished and the next-task start all run off
		// mHandler's thread. An exception at any step is printed, and the steps after it are
		// skipped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					AppContext.dh.deleteFinished();
					updateDownloadInfo(Downloader.TARGETTYPE_VIDEO,resource.getId());
					startNextTask();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * 更新进度条
	 * @param index
	 * @param resource
	 */
	private synchronized void updateView(int index, Resource resource) {
		// 得到第一个可显示控件的位置，
	    int visiblePos = listView.getFirstVisiblePosition();
	    // 只有在可见区域才更新，因为只有可见区域才会显示子控件条目
	    int offset = index - visiblePos;
	    // Example: index 5 with first visible position 3 gives offset 2, so child 2 is updated. A
	    // row below the visible range has no child, so view is null and the method returns.
	    if (offset >= 0){
	        // 得到要更新的item的view
	        View view = listView.getChildAt(offset);
	        if (view == null) {
	            return;
	        }
	        ViewHolder holder = (ViewHolder) view.getTag();
	        int progress=resource.getProgress();
	        holder.progress.setProgress(progress);
	        
	        // Unlike getView, the total is formatted even when size is below 1. The done part is
	        // capped at the total, so 1050 bytes done of 1000 shows as 1000 of 1000.
	        String total_part = DownloadUtil.toSizeString(resource.getSize());
			String downloaded_part = DownloadUtil.toSizeString(resource.getCurrentLength());
			if(resource.getCurrentLength()>resource.getSize()){
				downloaded_part = DownloadUtil.toSizeString(resource.getSize());
			}
			holder.fileSize.setText(downloaded_part + "/" + total_part);
	        
	        // Only FINISHED and FAILED loop back through mHandler: FINISHED leads to
	        // onDownloadFinshed, and FAILED leads to a failure notification. Any other state, such
	        // as paused, gets new progress and size but keeps its buttons and state text.
	        if(resource.getState().getState().equals(DownloadContext.FINISHED.getState())){
	            holder.progress.setProgress(100);
	        	holder.btnTxt.setText("下载");
	        	holder.state.setText("已完成");
	        	holder.pauseBtn.setVisibility(View.GONE);
	        	holder.startBtn.setVisibility(View.VISIBLE);
	        	holder.resumeBtn.setVisibility(View.GONE);
	        	Message msg=new Message();
				msg.obj=resource;
				msg.what=FINISHED_DOWNLOAD_TASK;
				mHandler.sendMessage(msg);
	        }else if(resource.getState().getState().equals(DownloadContext.DOWNLOADING.getState())){
	        	holder.btnTxt.setText("暂停");
	        	holder.state.setText("下载中");
	        	holder.pauseBtn.setVisibility(View.VISIBLE);
	        	holder.startBtn.setVisibility(View.GONE);
				holder.resumeBtn.setVisibility(View.GONE);
	        }else if(resource.getState().getState().equals(DownloadContext.FAILED.getState())){
	        	holder.btnTxt.setText("下载");
	        	holder.state.setText("下载失败");
	        	holder.pauseBtn.setVisibility(View.GONE);
	        	holder.startBtn.setVisibility(View.VISIBLE);
				holder.resumeBtn.setVisibility(View.GONE);
				Message msg=new Message();
				msg.obj=resource;
				msg.what=FAILED_DOWNLOAD_TASK;
				mHandler.sendMessage(msg);
	        }
	    }
	}
	
	/**
	 * 创建通知
	 */
	private void setUpNotification(String title,String message) {
		int icon = R.drawable.bottom_down;
		CharSequence tickerText;
		long when = System.currentTimeMillis();
		
		// Builds a new Notification on every call, with both the ticker and the custom layout
		// showing the title followed by the message, so a pause shows the title with 暂停下载
		// appended.
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		tickerText =title+message;
		mNotification = new Notification(icon, tickerText, when);
		
		mNotification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_download_notification);
		
		// 通知栏使用自定义布局显示标题和状态
		CharSequence contentTitle = new StringBuilder(title+message);
		mNotification.contentView.setTextViewText(R.id.finish_txt, contentTitle);

		Intent notificationIntent = new Intent(context, DownloadService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		mNotification.contentIntent = contentIntent;
	}
	
	/**
	 * 显示通知
	 */
	public void showNotification() {
		// The fixed NOTIFY_ID means every event replaces the single existing download notification
		// instead of adding another.
		mNotificationManager.notify(DownloadService.NOTIFY_ID, mNotification);
	}
}
