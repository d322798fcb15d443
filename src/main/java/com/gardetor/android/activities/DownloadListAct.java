/*
 * Lists unfinished download tasks and lets the user delete one. Each resume calls getTaskList,
 * which reads not-finished resources on a worker thread into tempTasks. When the download history
 * table counts more downloading rows than that, it first recreates the missing tasks from the
 * matching videos. mHandler then copies tempTasks into tasks, the list behind the adapter, on the
 * main thread. Stopping or destroying the activity pauses all tasks and serializes the download
 * context, each on its own thread.
 */
package com.gardetor.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.adapters.DownloadListAdapter;
import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.domain.Video;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.logic.VideoLogic;
import com.mitatec.android.activities.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载管理
 *
 */
public class DownloadListAct extends BaseActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Static, so it outlives this instance; each initView replaces it with a new adapter over
	 * tasks.
	 */
	public static DownloadListAdapter adapter;
	private ListView listView;
	private RelativeLayout resultLayout;
	private TextView resultMsg;
	private FrameLayout layoutContent;
	/**
	 * Written by the worker thread in getTaskList and read by mHandler once the result message
	 * arrives. It is null until the first load finishes.
	 */
	private LinkedList<Resource> tempTasks = null;
	/**
	 * Backing list of the adapter. It is changed only on the main thread, in mHandler and the
	 * delete dialog.
	 */
	private LinkedList<Resource> tasks = new LinkedList<Resource>();
	//缓存视频路径
	public static String saveDir;
	
	/**
	 * Created during field initialisation, so it handles messages on the thread that built the
	 * activity. Every message first reveals the content frame and hides the loading layout,
	 * whatever the outcome.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			layoutContent.setVisibility(View.VISIBLE);
			closeLayoutLoading();
			switch (msg.what) {
			case INIT_DATA_FAILURE:
				AppUtil.toastMessage(getApplicationContext(), getResources().getString(R.string.json_parser_failed));	
				break;
			case INIT_DATA_SUCCESS:
				// With no unfinished tasks, the list is hidden and the empty-record message is
				// shown. tasks keeps its previous contents.
				if (tempTasks == null || tempTasks.size() <= 0) {
					listView.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					resultMsg.setText(R.string.ing_download_no_record);
					return;
				}
				listView.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				// The contents are replaced rather than the reference, so the adapter keeps
				// pointing at the same list.
				tasks.clear();
				tasks.addAll(tempTasks);
				System.out.println("state="+tasks.get(0).getState().getState());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_manager);
        AppManager.getAppManager().addActivity(this);
        initView();
        
    }
	
	@Override
	protected void initView() {
        layoutContent = (FrameLayout) findViewById(R.id.content);
        layoutContent.setVisibility(View.GONE);
        super.initCommonView();
        // The loading layout appears only when hasNetwork is true; mHandler hides it when a load
        // completes.
        if(hasNetwork()){
        	  super.showLayoutLoading();
        }
        
        //缓存视频路径
        saveDir = DownloadUtil.getSDCARDRootPath()
        		  +"/jfzApp/videos/"+File.separator;
		File dest = new File(saveDir);
		if(!dest.exists()){
			dest.mkdirs();
		}
        resultLayout = (RelativeLayout) findViewById(R.id.layout_search_result);
        resultMsg = (TextView) findViewById(R.id.search_result_msg);
        listView = (ListView) findViewById(R.id.download_listview); 
        
        adapter = new DownloadListAdapter(this, tasks, listView);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so tasks created or finished while the screen was away are
		// reflected.
		getTaskList();
	}
	
	@Override
	protected void initData() {
        getTaskList();
    }
	
    public void getTaskList(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/**
					 * 获取下载过程中
					 */
					tempTasks = AppContext.dctx.getNotFinishedResources();
					// 统计下载历史表中，下载中视频个数。再将此个数，与下载过程中记录比较。
					int start_download_count = HisDownloadLogic.getInstance().getCount(1);
					// Tasks are rebuilt only when getCount(1) exceeds the number of unfinished
					// resources. For example, 3 history rows against 2 resources triggers this,
					// while a null tempTasks skips it.
					if(tempTasks != null && start_download_count > tempTasks.size()) {
						String [] resourceIds = null;
						StringBuffer sb = new StringBuffer();
						for (Resource temp : tempTasks) {
							sb.append(temp.getId()).append(";");
						}
						// Joins ids with ';' and strips the trailing separator before splitting.
						// For example, ids 5 and 9 give "5;9;" and then ["5","9"]. An empty list
						// leaves resourceIds null.
						if(sb != null && sb.toString().contains(";")) {
							resourceIds = sb.substring(0, sb.length() - 1).split(";");
						}
						// Asks VideoLogic for videos matching condition 1 and these ids. A
						// download task is then created for each one, keyed by its vid as a
						// string.
						List<Video> videos =  VideoLogic.getInstance().filterVideosByConditions(1, resourceIds);
						if (videos != null && videos.size() > 0) {
							for (Video video : videos) {
								String playUrl = AppUtil.getVideoUrlByNetwork(getApplicationContext(), video);
								// The play URL's host prefix is rewritten before the task is
								// created with it.
								playUrl = playUrl.replace("http://resource.example",
										                  "http://backup.example:8900");
								//创建下载任务
								AppContext.dh.create("" + video.getVid(), playUrl,video.getTitle(), DownloadContext.DEFAULT_THREAD_COUNT);
							}
							// Re-reads the unfinished resources so the newly created tasks appear
							// in the list.
							tempTasks = AppContext.dctx.getNotFinishedResources();
						}
					}
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					e.printStackTrace();
				}		
			}
		}).start();
    }

	private void pauseAllTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContext.dh.pauseAllTask();
			}
		}).start();
	}
	
	private void saveDownloadTsk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContext.dctx.serializable();
			}
		}).start();
	}

	public void alertOperDialog(Context context,final Resource resource,final int index){
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("操作");
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.dismiss();				
			}});
			builder.setPositiveButton("删除",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					//清除数据库记录
					deleteThis(resource);
					// Removes the row immediately by its long-press position, without waiting for
					// the background delete.
					tasks.remove(index);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}				
			});
			builder.create().show();
	}
	
	private void deleteThis(final Resource resource){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(resource != null){
						// The resource id is parsed as the video id. A non-numeric id throws
						// before dh.delete runs, and the empty catch then drops the error.
						HisDownloadLogic.getInstance().deleteByVid(Long.parseLong(resource.getId()));
						AppContext.dh.delete(resource);
					}
				} catch (Exception e) {
				}		
			}
		}).start();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		Resource resource = tasks.get(position);
		// The dialog is built on getParent(), the activity hosting this one.
		alertOperDialog(getParent(),resource,position);
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//暂停所有任务
		pauseAllTask();
		saveDownloadTsk();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pauseAllTask();
		saveDownloadTsk();
	}
	
}
