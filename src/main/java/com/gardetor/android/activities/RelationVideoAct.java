/*
 * Shows the videos related to the video id passed in the intent, page by page, as a list or a grid
 * chosen by a stored preference. Pulling down reloads page 1; pulling up asks for the next page
 * only when every loaded page was full. Each request runs on its own thread, stores its result in
 * tempList and sends a delayed message. The handler then merges that page into the videos list on
 * the main thread, advances pageNo and ends the pull animations. One adapter over that list serves
 * both views, so switching layout keeps the loaded data.
 */
package com.gardetor.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.apache.commons.httpclient.HttpException;

public class RelationVideoAct extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnPulltoRefreshListener {

	private static String tag = "RelationVideo";
	private ImageButton returnBtn;
	private CheckBox viewBtn;

	private ListView listView;
	private GridView gridView;

	private Long vid;

	private FrameLayout layoutContent;
	/**
	 * Backing list of the adapter shared by list and grid; the shown code changes it only inside
	 * the handler, on the main thread.
	 */
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Last page returned by a request, written by worker threads and read by the handler when
	 * their message arrives.
	 */
	private List<Video> tempList = null;
	private VideoListAdapter adapter;
	/**
	 * First visible row captured on a footer pull, restored by updateLayout when the layout is
	 * rebuilt; values below 0 are clamped to 0.
	 */
	private int mSelectionPosition = 0;

	private PullToRefreshView lPullToRefreshView;
	private PullToRefreshView gPullToRefreshView;
	private TextView title;
	private RelativeLayout resultLayout;
	/**
	 * Next page to request, starting at 1; a header pull resets it to 1 and the handler advances
	 * it after a full page.
	 */
	private int pageNo = 1;
	
	// what: 0 = request error, 1 = videos loaded, 3 = no more data
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including failures, reveals the content and removes the loading view.
			layoutContent.setVisibility(View.VISIBLE);
			closeLayoutLoading();
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				// 1 comes from a header pull and 2 from a footer pull; the initial load sends an
				// empty message, so arg1 is 0 and neither animation is completed here.
				int flag = msg.arg1;
				if (flag == 1) {// refrush header
					String label = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
					lPullToRefreshView.onHeaderRefreshComplete(label);
					gPullToRefreshView.onHeaderRefreshComplete(label);
				} else if (flag == 2) {// refrush footer
					lPullToRefreshView.onFooterRefreshComplete();
					gPullToRefreshView.onFooterRefreshComplete();
				}
				if (tempList != null && tempList.size() > 0) {
					resultLayout.setVisibility(View.GONE);
					// Example: with pageNo 2 and 20 new items, they are appended and the toast
					// text has "%d" replaced by "20".
					if (pageNo > 1) {
						videos.addAll(tempList);
						AppUtil.toastMessage(getApplicationContext(), getString(R.string.new_data_toast_message).replace(
								"%d", tempList.size() + ""));
					} else {
						// Page 1 replaces everything, so a pull-down never duplicates items
						// already shown.
						videos.clear();
						videos.addAll(tempList);
						String label = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
						lPullToRefreshView.onHeaderRefreshComplete(label);
						gPullToRefreshView.onHeaderRefreshComplete(label);
					}
					// Advances only when a full page of 20 arrived; the modulo test is always
					// true, so the page size alone decides. A short page leaves pageNo unchanged,
					// and the footer pull then asks for no further page.
					if(tempList.size() >= pageSize && (videos.size() % pageSize >= 0)){
						pageNo++;
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty first load shows the no-result layout instead of the list.
					listView.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
				}
				break;
			case REFRESH_NO_MORE:// 没有更多数据了
				lPullToRefreshView.onFooterRefreshComplete();
				gPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(RelationVideoAct.this, R.string.load_full);
				break;
			case INIT_DATA_FAILURE:
				// A request that threw still ends the pull that started it.
				String label = "更新于：" + DateUtil.getCurrDateStr("MM-dd HH:mm");
				lPullToRefreshView.onHeaderRefreshComplete(label);
				gPullToRefreshView.onHeaderRefreshComplete(label);
				lPullToRefreshView.onFooterRefreshComplete();
				gPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(RelationVideoAct.this, getResources().getString(R.string.db_exception_error_msg));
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
		// Without a network no request is made; the retry button wired in initView loads the data
		// later.
		if (hasNetwork()) {
			initData();
		}
	}

	@Override
	protected void initView() {
		layoutContent = (FrameLayout) findViewById(R.id.content);
		// Kept hidden until the handler receives the first result.
		layoutContent.setVisibility(View.GONE);
		super.initCommonView();
		if (hasNetwork()) {
			super.showLayoutLoading();
			super.closeLayoutNetwork();
		} else {
			layoutNetwork.setVisibility(View.VISIBLE);
			// Retry re-runs the whole view setup, which also builds a new adapter over the same
			// videos list, then loads only if the network is now available.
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
		returnBtn = (ImageButton) findViewById(R.id.head_btn_return);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(this);
		viewBtn = (CheckBox) findViewById(R.id.view_btn);
		viewBtn.setVisibility(View.VISIBLE);
		// The checkbox state mirrors the stored list-mode preference; toggling it writes the
		// preference back.
		if (AppUtil.isViewInList(this)) {
			viewBtn.setChecked(true);
			viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
		} else {
			viewBtn.setChecked(false);
			viewBtn.setBackgroundResource(R.drawable.btn_view_list);
		}
		viewBtn.setOnCheckedChangeListener(new OnCheckedChangeEvent());

		lPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_listview);
		gPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_gridview);
		lPullToRefreshView.setOnPulltoRefreshListener(this);
		gPullToRefreshView.setOnPulltoRefreshListener(this);
		listView = (ListView) findViewById(R.id.video_listview);
		gridView = (GridView) findViewById(R.id.video_gridview);
		// The adapter wraps the videos field itself, so changes made in the handler only need
		// notifyDataSetChanged to show up.
		adapter = new VideoListAdapter(this, videos);

		// Must come after both pull views, both adapter views and the adapter are assigned, since
		// updateLayout uses all of them.
		updateLayout();

		listView.setAdapter(adapter);
		title = (TextView) findViewById(R.id.jfz_head_title);
		resultLayout = (RelativeLayout) findViewById(R.id.layout_search_result);
		title.setText(R.string.head_relate_video);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// Read on the main thread before the worker starts; requestVideoList sends this value to
		// the request.
		vid = getIntent().getLongExtra("vid", 0L);
		new Thread(new Runnable() {
			public void run() {
				try {
					tempList = requestVideoList(pageNo);
					// The one-second delay is kept even when the request returns at once; an
					// exception sends the failure message with no delay.
					mHandler.sendEmptyMessageDelayed(INIT_DATA_SUCCESS, 1000);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					Log.e(tag, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * The handler is passed along with the video id and page number.
	 */
	private List<Video> requestVideoList(int pageNo) throws HttpException {
		return VideoLogic.getInstance().getRelationVideoList(mHandler, vid,
				pageNo);
	}

	/**
	 * Shows one pull view and its adapter view and hides the other pair, then reattaches the
	 * shared adapter and restores the saved position.
	 */
	private void updateLayout() {
		boolean isListView = AppUtil.isViewInList(getApplicationContext());
		if (isListView) {
			if (listView == null) {
				listView = (ListView) findViewById(R.id.video_listview);
			}
			gPullToRefreshView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			lPullToRefreshView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			if (mSelectionPosition < 0)
				mSelectionPosition = 0;
			listView.setSelection(mSelectionPosition);
		} else {
			if (gridView == null) {
				gridView = (GridView) findViewById(R.id.video_gridview);
			}
			lPullToRefreshView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			gPullToRefreshView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			if (mSelectionPosition < 0)
				mSelectionPosition = 0;
			gridView.setSelection(mSelectionPosition);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reset happens on the worker thread, just before the request that uses
					// it.
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					Message msg = new Message();
					msg.what = INIT_DATA_SUCCESS;
					msg.arg1 = 1;
					// arg1 1 tells the handler to finish the header animation before merging page
					// 1.
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}

			}
		}).start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Records the scroll position of whichever view is showing, before the new page changes
		// the list.
		if (listView.getVisibility() == View.VISIBLE) {
			mSelectionPosition = listView.getFirstVisiblePosition();
		} else {
			mSelectionPosition = gridView.getFirstVisiblePosition();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.arg1 = 2;
					// Fewer than 20 loaded items, or not whole pages, means the last page was short,
					// so no request is made and the handler reports "no more data" (what 3), as it
					// does for an empty next page.
					if (videos == null || videos.size() < pageSize || videos.size() % pageSize != 0) {
						msg.what = REFRESH_NO_MORE;
					} else {
						// Uses the pageNo advanced by the handler; for example, after two full
						// pages of 20 items, pageNo is 3 and page 3 is requested.
						tempList = requestVideoList(pageNo);
						// An empty or null next page is reported as "no more" rather than merged.
						msg.what = (tempList == null || tempList.size() == 0) ? REFRESH_NO_MORE : INIT_DATA_SUCCESS;
					}
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes videos directly, because both views use an adapter over that same
		// list.
		Video video = videos.get(position);
		if (video != null) {
			Intent intent = new Intent(this, VideoDetailAct.class);
			// The detail screen receives the id under the "videoVid" key.
			intent.putExtra("videoVid", video.getVid());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_return:
			finish();
			break;
		default:
			break;
		}
	}

	private class OnCheckedChangeEvent implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
			} else {
				viewBtn.setBackgroundResource(R.drawable.btn_view_list);
			}
			// The preference is saved before updateLayout runs, since updateLayout reads the mode
			// back from it.
			AppUtil.setViewMode(getApplicationContext(), isChecked);
			updateLayout();
		}
	}
}
