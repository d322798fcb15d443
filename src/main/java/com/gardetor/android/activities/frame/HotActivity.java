/*
 * Shows the hot videos as a list or a grid, each wrapped in its own PullToRefreshView, with both
 * fed by one VideoListAdapter over videos. The initial load, pull-down and pull-up each fetch a
 * page from VideoLogic on a worker thread into tempList and post to mHandler. There msg.arg1 tells
 * which refresh widget to finish: 1 for the header, 2 for the footer, 0 for the initial load. Page
 * 1 replaces videos, later pages append, and pageNo advances only after a full page. The view mode
 * is saved through AppUtil and applied by updateLayout, which reuses mSelectionPosition to keep
 * the scroll place across a mode switch.
 */
package com.gardetor.android.activities.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.android.activities.VideoDetailAct;
import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.adapters.VideoListAdapter;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.utils.DateUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.domain.Video;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.VideoLogic;
import com.gardetor.android.widget.PullToRefreshView;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;

public class HotActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnPulltoRefreshListener{

	/***视频列表**/
	private PullToRefreshView lPullToRefreshView;
	private PullToRefreshView gPullToRefreshView;
	private ListView listView;
	private GridView gridView;
	
	private List<Video> videos = new ArrayList<Video>();
	private VideoListAdapter adapter;
	/**
	 * Last fetched page, written on a worker thread and read by mHandler on the main thread.
	 */
	private List<Video> tempList = null;
	private FrameLayout layoutContent;//主体内容
	
	private CheckBox viewBtn;//列表/网格切换
	private TextView title;
	
	/**
	 * Next page to request; reset to 1 by the initial load and by pull-down, and raised by
	 * mHandler after a full page.
	 */
	private int pageNo = 1;//起始页面
	
	/**
	 * First visible item recorded on pull-up and restored by updateLayout when the mode switches;
	 * clamped to at least 0.
	 */
	private int mSelectionPosition = 0;//选中项
	
	private static String tag = "HotActivity";
	

	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			layoutContent.setVisibility(FrameLayout.VISIBLE);
			HotActivity.this.closeLayoutLoading();
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				// arg1 is 0 for the initial load, since sendEmptyMessage leaves it unset, so
				// neither branch runs; the page-1 branch below finishes the header instead.
				int flag = msg.arg1;
				//update lprefreshview
				if (flag == 1) {
					String updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
					lPullToRefreshView.onHeaderRefreshComplete(updateTime);
					//update gprefreshview
					gPullToRefreshView.onHeaderRefreshComplete(updateTime);
				}else{
					if (flag == 2) {
						lPullToRefreshView.onFooterRefreshComplete();
						//update gprefreshview
						gPullToRefreshView.onFooterRefreshComplete();
					}
				}

				if (tempList != null && tempList.size() > 0) {
					// pageNo is still 1 after the first page because it is raised only further
					// down, so only later pages append and toast their size. For example, a
					// seven-item page turns "%d" into 7.
					if (pageNo > 1) {
						videos.addAll(tempList);
						AppUtil.toastMessage(getApplicationContext(), getString(R.string.new_data_toast_message).replace("%d", tempList.size()+""));
					}else {
						videos.clear();
						videos.addAll(tempList);
						//update lprefreshview
						String updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
						lPullToRefreshView.onHeaderRefreshComplete(updateTime);
						//update gprefreshview
						gPullToRefreshView.onHeaderRefreshComplete(updateTime);
					}
					
					// With pageSize 20, a first page of 20 gives 20 videos and pageNo 2. A second
					// page of 7 gives 27 videos and pageNo stays 2, so onFooterRefresh then sees
					// 27 % 20 = 7 and reports no more.
					if(tempList.size()>=pageSize && videos.size()%pageSize>=0){
						pageNo++;
					}
					
				}else {
					// A null or empty page, including an empty first page, shows the load-full
					// toast and leaves videos as it was.
					AppUtil.toastMessage(HotActivity.this, R.string.load_full);
				}
				adapter.notifyDataSetChanged();
				break;
			// Sent by onFooterRefresh without a fetch when the item count shows that the last page
			// was short.
			case REFRESH_NO_MORE:
				 lPullToRefreshView.onFooterRefreshComplete();
				 //update gprefreshview
				 gPullToRefreshView.onFooterRefreshComplete();
				 AppUtil.toastMessage(HotActivity.this, R.string.load_full);
				 break;
			case INIT_DATA_FAILURE:
				// A request that threw still ends the pull that started it.
				String updateTime = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
				lPullToRefreshView.onHeaderRefreshComplete(updateTime);
				gPullToRefreshView.onHeaderRefreshComplete(updateTime);
				lPullToRefreshView.onFooterRefreshComplete();
				gPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(HotActivity.this, getResources().getString(R.string.db_exception_error_msg));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		AppManager.getAppManager().addActivity(this);
	
		initView();
		// Without network, initView shows the retry overlay, and loading waits for its button.
		if (super.hasNetwork()) {
			initData();
		}
	}
	
	@Override
	protected void initView() {
		layoutContent = (FrameLayout)findViewById(R.id.content);
		layoutContent.setVisibility(FrameLayout.GONE);
		super.initCommonView();
		if (super.hasNetwork()) {
			super.showLayoutLoading();
			super.closeLayoutNetwork();
		}else{
			layoutNetwork.setVisibility(FrameLayout.VISIBLE);
			refresNetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initView();
					if (hasNetwork()) {
						initData();
					}
				}
			});
		}
		
		// 列表/网格切换
		viewBtn = (CheckBox)findViewById(R.id.view_btn);
		viewBtn.setVisibility(View.VISIBLE);
		// Checked means list mode, and the button shows the icon of the other mode. The state is
		// set before the listener is attached, so this setup neither saves the mode nor redoes the
		// layout.
		if (AppUtil.isViewInList(this)) {
			viewBtn.setChecked(true);
			viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
		}else{
			viewBtn.setChecked(false);
			viewBtn.setBackgroundResource(R.drawable.btn_view_list);
		}
		viewBtn.setOnCheckedChangeListener(new OnCheckedChangeEvent()); 
		
		lPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_listview);
		gPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_gridview);
		lPullToRefreshView.setOnPulltoRefreshListener(this);
		gPullToRefreshView.setOnPulltoRefreshListener(this);
		listView = (ListView)findViewById(R.id.video_listview);
		gridView = (GridView)findViewById(R.id.video_gridview);
		
		adapter = new VideoListAdapter(this, videos);
		// Relies on both refresh views, both adapter views and the adapter being looked up first,
		// since it touches all of them.
		updateLayout();
		listView.setAdapter(adapter);
		
		title = (TextView)findViewById(R.id.jfz_head_title);
		title.setText(R.string.head_hot_video);
		
		listView.setOnItemClickListener(this);
		
	}

	@Override
	protected void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					Log.e(tag, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
	
	/**
	 * 获取热点视频列表数据
	 */
	private List<Video> requestVideoList(int pageNo) {
		return VideoLogic.getInstance().getHotVideoList(mHandler,pageNo);
		
	}
	
	/**
	 * Shows the refresh view and adapter view of the saved mode and hides the other pair. It then
	 * attaches the shared adapter and the item listener to the visible view, so one adapter serves
	 * both modes.
	 */
	private void updateLayout(){
		boolean isListView = AppUtil.isViewInList(getApplicationContext());
		if(isListView){
			if (listView == null) {
				listView = (ListView)findViewById(R.id.video_listview);
			}
			gPullToRefreshView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			
			lPullToRefreshView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			if (this.mSelectionPosition < 0) {
				this.mSelectionPosition = 0;
			}
			listView.setSelection(this.mSelectionPosition);
		}else {
			if (gridView == null) {
				gridView = (GridView)findViewById(R.id.video_gridview);
			}
			
			lPullToRefreshView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			
			gPullToRefreshView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			
			if (this.mSelectionPosition < 0) {
				this.mSelectionPosition = 0;
			}
			gridView.setSelection(this.mSelectionPosition);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 下拉刷新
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
					// Delivered a second later; arg1 1 makes the handler finish the pull-down
					// header on both views.
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//update mSelectionPosition
		if (listView.getVisibility() == View.VISIBLE) {
			// Keeps the scroll place of whichever view is showing, for updateLayout to restore on
			// a mode switch.
			mSelectionPosition = listView.getFirstVisiblePosition();
		}else {
			mSelectionPosition = gridView.getFirstVisiblePosition();
		}
				
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.arg1 = 2;
					// Fewer than 20 items, or a count that is not whole pages, means the last page
					// was short, so no further page is requested.
					if(videos != null && videos.size() >= pageSize && videos.size() % pageSize == 0){
						// Requests pageNo, which mHandler raised after the previous full page.
						tempList =  requestVideoList(pageNo);
						msg.what = INIT_DATA_SUCCESS;
					}else {
						msg.what = REFRESH_NO_MORE;
					}
					
					// arg1 2 makes the handler finish the footer in both the fetched and the
					// no-more case.
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}
	
	/** 
	 *  单击Item时执行
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes videos directly, for both list and grid, since both use the same
		// adapter over that list.
		Video video = videos.get(position);
		Intent intent = new Intent(this, VideoDetailAct.class);
		intent.putExtra("videoVid",video.getVid());
		startActivity(intent);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and handed to AppUtil.exit; returning true stops further handling.
			AppUtil.exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	private class OnCheckedChangeEvent implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
			}else {
				viewBtn.setBackgroundResource(R.drawable.btn_view_list);
			}
			// The mode is saved before updateLayout, which reads it back from AppUtil to choose
			// the view.
			AppUtil.setViewMode(getApplicationContext(), isChecked);
			updateLayout();
		}
		
	}

}
