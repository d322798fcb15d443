/*
 * Shows the downloaded-video history as a paged list with pull-to-refresh, tap-to-open details and
 * long-press delete. Each load runs requestVideoList on a new thread. That leaves the rows in
 * tempList and the pagination in page, then posts a message to mHandler. The handler merges those
 * rows into videos, which the adapter shows, and moves pageNo on. Every resume and header pull
 * restarts at page 1 and replaces the list. A footer pull appends the page pageNo already points
 * to, or reports that nothing is left once page says there is no next page.
 */
package com.gardetor.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.adapters.MineHisListAdapter;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.utils.DateUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.HisDownloadLogic;
import com.gardetor.android.widget.PullToRefreshView;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;

public class HisDownloadAct extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,PullToRefreshView.OnPulltoRefreshListener {
	private static String tag = HisDownloadAct.class.getSimpleName();
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout resultLayout;
	private ListView listView;
	private RelativeLayout head;
	private MineHisListAdapter adapter;
	/**
	 * Backing list of the adapter; changes reach the screen only after notifyDataSetChanged.
	 */
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Rows of the latest query, set on the loading thread and read by mHandler when its message
	 * arrives; null when the query returns no pagination.
	 */
	private List<Video> tempList = null;
	/**
	 * Static, so one page cursor and page size are shared by every instance of this activity;
	 * after a load with more pages, pageNo is the next page a footer pull asks for.
	 */
	private static int pageNo = 1, pageSize = 10;
	/**
	 * Set from inside the paging callback on a background thread; stays null until a query finds
	 * rows, and footer refresh then finds no next page.
	 */
	private Pagination<Video> page = null;
	private TextView resultMsg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_list);
		AppManager.getAppManager().addActivity(HisDownloadAct.this);	
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings back rows whose background delete failed and drops any
		// pages appended earlier.
		initData();
	}

	protected void initView() {
		resultLayout = (RelativeLayout) this.findViewById(R.id.layout_search_result);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_listview);
		mPullToRefreshView.setOnPulltoRefreshListener(this);
		listView = (ListView) findViewById(R.id.video_listview);
		head = (RelativeLayout) findViewById(R.id.jfz_head);
		head.setVisibility(View.GONE);
		resultMsg = (TextView) this.findViewById(R.id.search_result_msg);
		// The adapter holds this same videos instance, so the handler edits it in place rather
		// than reassigning it.
		adapter = new MineHisListAdapter(this, videos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	protected void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Resetting before the query makes the handler take its replace branch, since
					// pageNo is not above 1.
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					// arg1 stays 0, so neither refresh-complete branch runs; a non-empty result
					// still ends the header refresh in the replace branch.
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					Log.d(tag, "HisDownloadAct.selectHisDownload error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * Runs the paged query through HisDownloadLogic with a listener whose queryForList fetches the
	 * rows, and returns the page's rows or null when no pagination comes back; a DBException goes
	 * to the calling thread, which posts INIT_DATA_FAILURE.
	 */
	private List<Video> requestVideoList(final int pageNo) throws DBException {
		List<Video> dataList = null;
		Pagination<Video> pages = HisDownloadLogic.getInstance().listHispDownload(mHandler, pageNo, pageSize,
				new OnPageListener<Video>() {
					@Override
					public List<Video> queryForList(int curPage) throws DBException {
						// Keeps the pagination in the field page so the footer pull and the
						// handler can later ask whether a next page exists; its start row is the
						// query offset.
						page = super.getInstance();
						int start = page.getStartRow();
						// Uses the pageNo parameter captured from requestVideoList and the class
						// pageSize, not curPage.
						return HisDownloadLogic.getInstance().queryHisDownload(
								pageNo, start, pageSize);
					}
				});
		if (pages != null) {
			dataList = pages.getDataList();
		}
		return dataList;
	}

	/**
	 * Deletes the video's history record on a new thread; ids of zero or below skip the database
	 * call, and a DBException posts INIT_DATA_FAILURE so the error toast shows.
	 */
	private void deleteThis(final Long videoId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(videoId > 0){
					try {
						HisDownloadLogic.getInstance().deleteByVid(videoId);
					} catch (DBException e) {
						mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					}
				}
			}
		}).start();
	}
	
	/**
	 * index must be the pressed row's position in videos, since the delete button removes by it.
	 */
	public void alertOperDialog(Context context, final Long videoId,
			final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("操作");
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("删除视频", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The row is removed from the list at once while the database delete runs in the
				// background; a failed delete shows the database error, and the row comes back on
				// the next resume.
				deleteThis(videoId);
				videos.remove(index);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Reloads page 1 like initData but tags the message with arg1 1 so the handler stamps the
	 * header with the update time; the result is posted after a one-second delay.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					Message msg = new Message();
					msg.what = INIT_DATA_SUCCESS;
					msg.arg1 = 1;
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * Loads only while a pagination exists and reports a next page, without advancing pageNo,
	 * which the handler already moved; with 25 rows and page size 10 the first load leaves pageNo
	 * 2, a pull appends page 2 and moves it to 3, the next appends page 3's last five rows, and a
	 * third pull gets REFRESH_NO_MORE.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.arg1 = 2;
					if (videos != null && page != null && page.isHasNextPage()) {
						tempList = requestVideoList(pageNo);
						msg.what = INIT_DATA_SUCCESS;
					} else {
						msg.what = REFRESH_NO_MORE;
					}
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}
	
	/**
	 * Applies the loaders' messages to the views: failure shows the database error toast, success
	 * merges tempList into videos, and REFRESH_NO_MORE ends the footer pull with a load-full
	 * toast.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			String updateTime = "";
			switch (msg.what) {
			case INIT_DATA_FAILURE:
				// 初始化数据发生异常处理
				AppUtil.toastMessage(
						HisDownloadAct.this,
						HisDownloadAct.this.getResources().getString(
								R.string.db_exception_error_msg));
				// a failed pull ends its refresh too
				mPullToRefreshView.onHeaderRefreshComplete("");
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case INIT_DATA_SUCCESS:
				// arg1 tells which pull to end: 1 header, 2 footer, 0 (initData) neither.
				int flag = msg.arg1;
				if(flag == 1){
					updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
					mPullToRefreshView.onHeaderRefreshComplete(updateTime);
				}else if(flag == 2){
					mPullToRefreshView.onFooterRefreshComplete();
				}
				if (tempList != null && tempList.size() > 0) {
					//设置提索隐藏 
					resultLayout.setVisibility(View.GONE);
					// pageNo above 1 means a footer page, appended with a toast giving its row
					// count; page 1 replaces the list and ends any header refresh.
					if (pageNo > 1) {
						videos.addAll(tempList);
						//增加toast message
						AppUtil.toastMessage(
								getApplicationContext(),
								getString(R.string.new_data_toast_message).replace("%d",String.valueOf(tempList.size())));
					} else {
						videos.clear();
						videos.addAll(tempList);
						updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
						mPullToRefreshView.onHeaderRefreshComplete(updateTime);
					}
					// Advancing only when another page exists leaves pageNo on the last page at
					// the end, and the footer pull then answers REFRESH_NO_MORE.
					if (page != null && page.isHasNextPage()) {
						pageNo++;
					}
					adapter.notifyDataSetChanged();
				}else{
					// An empty or null result shows the no-record message and empties the list.
					resultLayout.setVisibility(View.VISIBLE);
					resultMsg.setText(R.string.his_download_no_record);
					videos.clear();
					adapter.notifyDataSetChanged();
				}
				break;

			case REFRESH_NO_MORE:
				// 没有数据的情况
				mPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(HisDownloadAct.this, R.string.load_full);
				break;
			default:
				break;
			}
			// Every message is passed on to BaseHandler after the switch.
			super.handleMessage(msg);
		}
	};

	/**
	 * A tap opens VideoDetailAct for that row, passing its vid as the videoVid extra; null entries
	 * are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Video video = videos.get(position);
		if(video != null){
			Intent intent = new Intent(this, VideoDetailAct.class);
			intent.putExtra("videoVid", video.getVid());
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Video video = videos.get(position);
		// The dialog is built on getParent(), the activity hosting this one; returning true
		// consumes the long press so no tap follows.
		alertOperDialog(this.getParent(),video.getVid(), position);
		return true;
	}
}
