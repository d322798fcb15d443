/*
 * Shows the play history as a paged list with pull-to-refresh, tap-to-open details and a
 * long-press dialog that clears the whole history. Each load runs requestVideoList on a new
 * thread. That leaves rows in tempList and the pagination in page, and posts a message that
 * mHandler applies to videos. A footer pull raises pageNo itself before querying. A header pull
 * posts its result at once. An empty result leaves the rows already shown in place.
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
import com.gardetor.android.logic.HisPlayLogic;
import com.gardetor.android.widget.PullToRefreshView;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;

public class HisPlayAct extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,PullToRefreshView.OnPulltoRefreshListener {
	private static String tag = HisPlayAct.class.getSimpleName();
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout resultLayout;
	private ListView listView;
	private RelativeLayout head;
	private MineHisListAdapter adapter;
	private List<Video> videos = new ArrayList<Video>();
	private List<Video> tempList = null;
	/**
	 * Static and shared by every instance; pageNo is the last page loaded, reset to 1 by full
	 * reloads and raised by onFooterRefresh before each next-page query.
	 */
	private static int pageNo = 1, pageSize = 10;
	/**
	 * Pagination captured by the query listener on the loading thread; while null, footer pulls
	 * report no more data.
	 */
	private Pagination<Video> page = null;
	private TextView resultMsg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_list);
		AppManager.getAppManager().addActivity(HisPlayAct.this);	
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads page 1, replacing any pages appended earlier.
		initData();
	}

	protected void initView() {
		head = (RelativeLayout) findViewById(R.id.jfz_head);
		head.setVisibility(View.GONE);
		resultMsg = (TextView) this.findViewById(R.id.search_result_msg);
		resultLayout = (RelativeLayout) this.findViewById(R.id.layout_search_result);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_listview);
		mPullToRefreshView.setOnPulltoRefreshListener(this);
		listView = (ListView) findViewById(R.id.video_listview);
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
					// Resetting before the query makes the handler replace the list rather than
					// append to it.
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					// arg1 stays 0, so neither refresh-complete branch runs; a non-empty result
					// still ends the header refresh in the replace branch.
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					Log.d(tag, "HisPlayAct.selectHisplay error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * Runs the paged query through HisPlayLogic and returns the page's rows, or null when no
	 * pagination comes back; a DBException reaches the caller's thread, which posts
	 * INIT_DATA_FAILURE.
	 */
	private List<Video> requestVideoList(final int pageNo) throws DBException {
		List<Video> dataList = null;
		Pagination<Video> pages = HisPlayLogic.getInstance().listHisplay(mHandler, pageNo, pageSize,
				new OnPageListener<Video>() {
					@Override
					public List<Video> queryForList(int curPage) throws DBException {
						// Stores the pagination so footer pulls can check for a next page; its
						// start row is the query offset.
						page = super.getInstance();
						int start = page.getStartRow();
						// Uses the captured pageNo parameter and the class pageSize, not curPage.
						return HisPlayLogic.getInstance().queryHisplay(
								pageNo, start, pageSize);
					}
				});
		if (pages != null) {
			dataList = pages.getDataList();
		}
		return dataList;
	}

	/**
	 * Runs the delete-all on a new thread; the dialog empties the list without waiting for it.
	 */
	private void clearHis() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Deletes every play-history record; a failure shows the database error, the
					// list being already cleared though the database still holds rows.
					HisPlayLogic.getInstance().deleteAll();
				} catch (DBException e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}
	
	private void deleteByVid(final Long videoId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(videoId > 0){
					try {
						HisPlayLogic.getInstance().deleteByVid(videoId);
					} catch (DBException e) {
					}
				}
			}
		}).start();
	}
	
	/**
	 * The positive button wipes the whole history and empties the list at once, whatever row was
	 * pressed; the neutral button only closes.
	 */
	public void alertOperDialog(Context context, final Long videoId, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("操作");
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("清空历史", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				clearHis();
				videos.clear();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Reloads page 1 and posts at once with arg1 1 so the handler stamps the header with the
	 * update time.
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
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * With 25 rows and page size 10, pageNo is 1 after the first load; a pull raises it to 2 and
	 * appends rows 11 to 20, the next raises it to 3 and appends the last five, and once the
	 * pagination reports no next page a pull gets REFRESH_NO_MORE without touching pageNo.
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
						// Raised here, before the query, so the handler sees pageNo above 1 and
						// appends.
						pageNo ++;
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
						HisPlayAct.this,
						HisPlayAct.this.getResources().getString(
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
								getString(R.string.new_data_toast_message).replace("%d", String.valueOf(tempList.size())));
					} else {
						videos.clear();
						videos.addAll(tempList);
						updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
						mPullToRefreshView.onHeaderRefreshComplete(updateTime);
					}
					adapter.notifyDataSetChanged();
				}else{
					// An empty or null result only shows the no-record message; videos and the
					// adapter are left unchanged.
					resultLayout.setVisibility(View.VISIBLE);
					resultMsg.setText(R.string.his_play_no_record);
				}
				break;

			case REFRESH_NO_MORE:
				// 没有数据的情况
				mPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(HisPlayAct.this, R.string.load_full);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A tap opens VideoDetailAct for that row, passing its vid as the videoVid extra; null entries
	 * are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Video video = videos.get(position);
		if(video != null){
			Intent intent = new Intent(this, VideoDetailAct.class);
			intent.putExtra("videoVid", video.getVid());
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		Video video = videos.get(position);
		Long videoId = video.getVid();
		// The dialog is built on getParent(), the activity hosting this one; returning true
		// consumes the long press so no tap follows.
		alertOperDialog(this.getParent(), videoId, position);
		return true;
	}
}
