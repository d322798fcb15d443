/*
 * Shows videos for either a category or a search keyword, taken from the launching intent, in a
 * list or a grid chosen by a saved preference, with pull-down refresh and pull-up paging. Each
 * fetch runs on a new background thread through VideoLogic, puts its page in tempList and posts a
 * message to mHandler. On the UI thread, mHandler merges that page into videos and ends the pull
 * animation. videos is the one list behind the adapter, so it is only changed in place. pageNo is
 * advanced by the handler after a full page and reset to 1 by a header refresh.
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

public class SearchResultAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnPulltoRefreshListener {
	private static String tag = "SearchResultAct";
	private PullToRefreshView lPullToRefreshView;
	private PullToRefreshView gPullToRefreshView;
	private FrameLayout layoutContent;
	private ListView listView;
	private GridView gridView;
	private VideoListAdapter adapter;
	private TextView search_result_msg;
	private ImageButton returnBtn = null;
	private CheckBox viewBtn;
	private TextView title;
	private String keywords;
	private String categoryName;
	private int categoryId;
	private String s_categoryId;
	/**
	 * Backing list handed to the adapter in initView; it is cleared and refilled, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<Video> videos = new ArrayList<Video>();
	/**
	 * Last page fetched by a background thread, read later by mHandler on the UI thread; each new
	 * fetch overwrites it.
	 */
	private List<Video> tempList = null;
	/**
	 * Next page to request on a pull-up; 1 means the next result replaces the list instead of
	 * extending it.
	 */
	private int pageNo = 1;
	private RelativeLayout resultLayout;
	/**
	 * 底部刷新时记录的当前可见首项位置，重建列表时据此恢复
	 */
	private int mSelectionPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		AppManager.getAppManager().addActivity(this);
		initView();
		// Without a network, initView has already shown the retry layout and no request is made.
		if (hasNetwork())
			initData();
	}

	@Override
	protected void initView() {
		// 首先将内容布局设为不可见，在应用框架完全启动后可见
		layoutContent = (FrameLayout) findViewById(R.id.content);
		layoutContent.setVisibility(View.GONE);
		/* 实例化公用的控件，比如加载和网络错误 */
		super.initCommonView();
		if (hasNetwork()) {
			super.showLayoutLoading(); // 加载
			super.closeLayoutNetwork(); // 网络异常框架
		}

		returnBtn = (ImageButton) findViewById(R.id.head_btn_return);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.jfz_head_title);
		resultLayout = (RelativeLayout) findViewById(R.id.layout_search_result);
		search_result_msg = (TextView) findViewById(R.id.search_result_msg);
		viewBtn = (CheckBox) findViewById(R.id.view_btn);
		viewBtn.setVisibility(View.VISIBLE);
		if (AppUtil.isViewInList(SearchResultAct.this)) {
			viewBtn.setChecked(true);
			viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
		} else {
			viewBtn.setChecked(false);
			viewBtn.setBackgroundResource(R.drawable.btn_view_list);
		}
		viewBtn.setOnCheckedChangeListener(new OnCheckedChangeEvent());

		lPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.main_pull_refresh_listview);
		gPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.main_pull_refresh_gridview);
		lPullToRefreshView.setOnPulltoRefreshListener(this);
		gPullToRefreshView.setOnPulltoRefreshListener(this);

		listView = (ListView) findViewById(R.id.video_listview);
		gridView = (GridView) findViewById(R.id.video_gridview);

		adapter = new VideoListAdapter(this, videos);
		updateLayout();

		// Views are looked up again here because the retry click below re-runs the whole of
		// initView.
		layoutContent = (FrameLayout) findViewById(R.id.content);
		layoutNetwork = (FrameLayout) findViewById(R.id.layout_network);
		if (!hasNetwork()) {
			layoutNetwork.setVisibility(View.VISIBLE);
			// Retry rebuilds every view and listener, then loads only if the network has come
			// back.
			refresNetwork.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initView();
					if (hasNetwork())
						initData();
				}
			});
		}
	}

	@Override
	protected void initData() {
		// A category id arrives as a string extra and is parsed with Integer.valueOf, so it must
		// be numeric text or parsing throws here on the UI thread. When it is absent, the keyword
		// search path is used.
		s_categoryId = getIntent().getStringExtra("categoryId");
		if (s_categoryId != null) {
			categoryId = Integer.valueOf(s_categoryId);
			categoryName = getIntent().getStringExtra("categoryName");
			title.setText(categoryName);
		} else {
			keywords = getIntent().getStringExtra("keywords");
			title.setText("搜索:" + keywords);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (s_categoryId != null) {
						tempList = requestCategoryList(categoryId, 1);
					} else {
						tempList = requestVideoList(keywords, 1);
					}

					// Sent with arg1 left at 0, so the handler ends neither pull; pageNo is still
					// 1, so the page replaces videos.
					mHandler.sendEmptyMessageDelayed(INIT_DATA_SUCCESS, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	private List<Video> requestVideoList(String keywords, int pageNo)
			throws HttpException {
		return VideoLogic.getInstance().searchResults(keywords,
				mHandler, pageNo);
	}

	private List<Video> requestCategoryList(int categoryId, int pageNo)
			throws HttpException {
		return VideoLogic.getInstance().categoryResults(categoryId,
				mHandler, pageNo);
	}

	private void updateLayout() {
		// Only one of the two pull containers is shown at a time, and each gets the same shared
		// adapter and click listener.
		boolean isListView = AppUtil.isViewInList(getApplicationContext());
		if (isListView) {
			if (null == listView)
				listView = (ListView) findViewById(R.id.video_listview);
			gPullToRefreshView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			lPullToRefreshView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// Restores the position saved by onFooterRefresh, so switching modes or rebuilding
			// keeps the user near the same item.
			if (mSelectionPosition < 0) {
				mSelectionPosition = 0;
			}
			listView.setSelection(mSelectionPosition);
		} else {
			if (null == gridView)
				gridView = (GridView) findViewById(R.id.video_gridview);
			lPullToRefreshView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			gPullToRefreshView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			if (mSelectionPosition < 0) {
				mSelectionPosition = 0;
			}
			gridView.setSelection(mSelectionPosition);
		}
		// Redraws the newly shown view from the current videos without any fetch.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// pageNo is reset on the background thread before the request, so the handler
					// sees page 1 and clears videos instead of appending.
					pageNo = 1;
					if (s_categoryId != null) {
						tempList = requestCategoryList(categoryId, pageNo);
					} else {
						tempList = requestVideoList(keywords, pageNo);
					}
					Message msg = new Message();
					msg.what = INIT_DATA_SUCCESS;
					// arg1 1 tells the handler this was a header pull, so it shows the update time
					// in both containers.
					msg.arg1 = 1;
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
		// 得到底部刷新的时候，用户当前所查看的位置
		if (listView.getVisibility() == View.VISIBLE) {
			// Saved so updateLayout can scroll back to this item if the layout is rebuilt.
			mSelectionPosition = listView.getFirstVisiblePosition();
		} else {
			mSelectionPosition = gridView.getFirstVisiblePosition();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					// arg1 2 marks a footer pull, so a successful page ends the footer animation
					// in the handler.
					msg.arg1 = 2;
					// Fewer than 20 items loaded, or not whole pages, means the last page was
					// short, so there is no next page. Code 3 is sent without making a request.
					if (null == videos || videos.size() < pageSize || videos.size() % pageSize != 0) {
						msg.what = REFRESH_NO_MORE;
					} else {
						// Page pageNo is requested; the handler raises pageNo only after a full
						// page, so a short page is never fetched twice as a later page.
						if (categoryId != 0) {
							tempList = requestCategoryList(categoryId, pageNo);
						} else {
							tempList = requestVideoList(keywords, pageNo);
						}
						// An empty or null page is reported as no more data instead of success, so
						// the empty-result layout below is shown only after a first load or a
						// header refresh.
						if (tempList == null || tempList.size() == 0) {
							msg.what = REFRESH_NO_MORE;
						} else {
							msg.what = INIT_DATA_SUCCESS;
						}
					}
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "SearchResultAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}
			}
		}).start();
	}

	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including a failure, reveals the content and hides the loading layout
			// first.
			layoutContent.setVisibility(View.VISIBLE);
			closeLayoutLoading();
			switch (msg.what) {
			case INIT_DATA_SUCCESS: {
				int flag = msg.arg1;
				if (flag == 1) {
					String updateTime = "更新于："
							+ DateUtil.getCurrDateStr("MM-dd HH:mm");
					lPullToRefreshView.onHeaderRefreshComplete(updateTime);
					gPullToRefreshView.onHeaderRefreshComplete(updateTime);
				} else if (flag == 2) {
					lPullToRefreshView.onFooterRefreshComplete();
					gPullToRefreshView.onFooterRefreshComplete();
				}
				// Results hide the no-result layout; with pageNo above 1 they are appended and
				// counted in a toast, otherwise they replace the list.
				if (null != tempList && tempList.size() > 0) {
					resultLayout.setVisibility(View.GONE);
					if (pageNo > 1) {
						videos.addAll(tempList);
						AppUtil.toastMessage(getApplicationContext(),
								getString(R.string.new_data_toast_message)
										.replace("%d", String.valueOf(tempList.size())));
					} else {
						videos.clear();
						videos.addAll(tempList);
						String updateTime = "更新于："
								+ DateUtil.getCurrDateStr("MM-dd HH:mm");
						lPullToRefreshView.onHeaderRefreshComplete(updateTime);
						gPullToRefreshView.onHeaderRefreshComplete(updateTime);
					}
					// 如果列表是空，或者已经到尾部了，不用更新页码
					if (tempList.size() >= pageSize) {
						if (videos.size() % pageSize >= 0) {
							pageNo++;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// For a keyword search the layout keeps its own message; only a category
					// search sets the no-category text.
					resultLayout.setVisibility(View.VISIBLE);
					if (s_categoryId != null) {
						search_result_msg
								.setText(R.string.search_no_category_result);
					}
				}
				break;
			}
			case INIT_DATA_FAILURE: {
				// A request that threw still ends the pull that started it.
				String updateTime = "更新于："
						+ DateUtil.getCurrDateStr("MM-dd HH:mm");
				// The failed pull may be either kind, so both the header and footer animations are
				// ended in both containers.
				lPullToRefreshView.onHeaderRefreshComplete(updateTime);
				gPullToRefreshView.onHeaderRefreshComplete(updateTime);
				lPullToRefreshView.onFooterRefreshComplete();
				gPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(SearchResultAct.this, getResources()
						.getString(R.string.db_exception_error_msg));
				break;
			}
			case REFRESH_NO_MORE: {
				lPullToRefreshView.onFooterRefreshComplete();
				gPullToRefreshView.onFooterRefreshComplete();
				// The footer animation stops and a toast reports that no more items will come.
				AppUtil.toastMessage(SearchResultAct.this, R.string.load_full);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter shows videos directly, so the clicked position indexes the same list.
		Video video = videos.get(position);
		if (video != null) {
			Intent intent = new Intent(this, VideoDetailAct.class);
			// Only the video's vid is passed to the detail screen.
			intent.putExtra("videoVid", video.getVid());
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_return:
			finish();
			break;
		}
	}

	private class OnCheckedChangeEvent implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked means list mode, set so in initView when the saved mode is list; the
			// background then shows the grid icon.
			if (isChecked) {
				viewBtn.setBackgroundResource(R.drawable.btn_view_grid);
			} else {
				viewBtn.setBackgroundResource(R.drawable.btn_view_list);
			}
			// The mode is saved before updateLayout, because updateLayout reads it back to choose
			// which view to show.
			AppUtil.setViewMode(getApplicationContext(), isChecked);
			updateLayout();
		}
	}

}
