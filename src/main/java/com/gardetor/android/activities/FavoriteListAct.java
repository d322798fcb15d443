/*
 * Shows favorite videos page by page, with pull to refresh. initData (run on each resume) and
 * onHeaderRefresh load page 1, while onFooterRefresh loads the current pageNo as long as page
 * reports a next page. Each worker thread stores its rows in tempList and posts a message whose
 * arg1 marks the source: 0 for the initial load, 1 for header, 2 for footer. mHandler, on the main
 * thread, ends the matching refresh, merges tempList into videos and advances pageNo. A tap opens
 * VideoDetailAct; a long press offers removing the favorite, which drops the row at once and
 * deletes it in the background.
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
import com.gardetor.android.logic.FavoriteLogic;
import com.gardetor.android.logic.HisPlayLogic;
import com.gardetor.android.widget.PullToRefreshView;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏视频列表
 *
 */
public class FavoriteListAct extends BaseActivity implements AdapterView.OnItemClickListener, 
											AdapterView.OnItemLongClickListener, PullToRefreshView.OnPulltoRefreshListener{

	private static String tag = "FavoriteListAct";
    private RelativeLayout head;
    private TextView resultMsg;
	private RelativeLayout resultLayout;
	private PullToRefreshView mPullToRefreshView;
    private MineHisListAdapter adapter;
    private ListView listView;
    private List<Video> videos = new ArrayList<Video>();
    private List<Video> tempList = null;
    /**
     * Static, so page number and size are shared by every instance of this activity. pageNo is the
     * page the next footer refresh loads; initData and header refresh reset it to 1.
     */
    private static int pageNo = 1;
	private static int pageSize = 10;
	/**
	 * Set inside queryForList from the paging context. Its hasNextPage flag decides both whether a
	 * footer load runs and whether pageNo advances.
	 */
	private Pagination<Video> page;
	/**
	 * Video id from the latest long-press dialog; clearFav deletes this one, and each new dialog
	 * overwrites it.
	 */
	private Long vid;
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case INIT_DATA_FAILURE:
				AppUtil.toastMessage(FavoriteListAct.this, 
								     getResources().getString(R.string.db_exception_error_msg));
				// a failed pull ends its refresh too
				mPullToRefreshView.onHeaderRefreshComplete("");
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case INIT_DATA_SUCCESS:
				// sendEmptyMessage leaves arg1 at 0, so a load from initData ends neither refresh.
				int flag = msg.arg1;
				if(flag == 1) {
					String updateTime = "更新于：" +DateUtil.getCurrDateStr("MM-dd HH:mm");
					mPullToRefreshView.onHeaderRefreshComplete(updateTime);
				}else if(flag == 2) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				// An empty page shows the "no favorites" panel, empties the list and returns early,
				// so pageNo is not advanced.
				if(tempList == null ||tempList.size() <= 0){
					resultLayout.setVisibility(View.VISIBLE);
					resultMsg.setText(R.string.his_play_no_fav);
					videos.clear();
					adapter.notifyDataSetChanged();
					return;
				}
				resultLayout.setVisibility(View.GONE); 
				// Beyond the first page, rows are appended and a toast reports the count; for
				// example, 10 new rows replace %d with 10. On page 1 the list is replaced instead.
				if(pageNo > 1) {
					if(flag == 1) {
						videos.clear();
					}
					videos.addAll(tempList);
					AppUtil.toastMessage(getApplicationContext()
										,getString(R.string.new_data_toast_message)
			    	    				 .replace("%d", tempList.size()+""));
				}else{
					videos.clear();
					videos.addAll(tempList);
					String updateTime = "更新于：" +DateUtil.getCurrDateStr("MM-dd HH:mm");
				}
				// pageNo advances only when another page exists, so the next footer refresh asks
				// for that page. For example, after page 1 with more rows remaining, pageNo
				// becomes 2.
				if(page != null && page.isHasNextPage()) {
					pageNo ++;
				}
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_NO_MORE: 
				mPullToRefreshView.onFooterRefreshComplete();
				AppUtil.toastMessage(FavoriteListAct.this, R.string.load_full);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_list);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		initData();
	}
	
	@Override
	protected void initView() {
		head = (RelativeLayout) findViewById(R.id.jfz_head);
		head.setVisibility(View.GONE);
		resultMsg = (TextView) findViewById(R.id.search_result_msg);
		resultLayout = (RelativeLayout) findViewById(R.id.layout_search_result);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_listview);
		mPullToRefreshView.setOnPulltoRefreshListener(this);
		
	    listView = (ListView) findViewById( R.id.video_listview );
	    adapter = new MineHisListAdapter(this,videos);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	    listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// pageNo is reset before the query, so every resume starts again from the
					// first page.
					pageNo = 1;
					tempList = requestVideoList(pageNo);
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					Log.d(tag, "FavoriteListAct.initData error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}		
			}
		}).start();
	}
	
	private List<Video> requestVideoList(final int pageNo) throws DBException {
		// listHisfav drives the paging and calls queryForList back. The listener captures the
		// pageNo parameter, not the static field, and passes it with the start row to queryHisfav.
		Pagination<Video> pages = HisPlayLogic.getInstance().listHisfav(mHandler,pageNo,pageSize, 
				new OnPageListener<Video>() {
					@Override
					public List<Video> queryForList(int curPage) throws DBException {
						page = super.getInstance();	
						int start = page.getStartRow();
						return HisPlayLogic.getInstance().queryHisfav(pageNo,start,pageSize);
					}
		});
		// A null Pagination yields null, which mHandler treats like an empty page.
		return pages != null ? pages.getDataList() : null;
	}
	
	private void clearFav(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs after the row has already been removed from videos. A DBException posts
					// INIT_DATA_FAILURE, which shows the database error toast.
					FavoriteLogic.getInstance().delFavorite(vid);
				} catch (DBException e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}		
			}
		}).start();
	}
	
    public void alertOperDialog(Context context,Long videoId,final int index){
        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("操作");
        // Stored in the field because clearFav reads vid instead of taking a parameter.
        vid = videoId;
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }});
            builder.setPositiveButton("取消收藏",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int whichButton){
                	clearFav();
                 	// index is the position captured at the long press, so it refers to videos as
                 	// it was then.
                 	videos.remove(index);
                    adapter.notifyDataSetChanged();
                 	dialog.dismiss();
                }               
            });
            builder.create().show();
    }
    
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
					// arg1 of 1 tells mHandler to finish the header refresh and stamp it with the
					// current time.
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.d(tag, "FavoriteListAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}		
			}
		}).start();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.arg1 = 2;
					// page is set only after a query has found rows; without it there is no next page.
					if(videos != null && page != null && page.isHasNextPage()) {
						tempList = requestVideoList(pageNo);
						msg.what = INIT_DATA_SUCCESS;
					}else {
						 msg.what = REFRESH_NO_MORE;
					}
					// The one-second delay applies to both outcomes, so the footer spinner stays
					// at least that long.
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					Log.d(tag, "FavoriteListAct.searchVideos error");
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
				}		
			}
		}).start(); 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Video video = videos.get(position);
		if(video != null ){
			Intent intent = new Intent(this, VideoDetailAct.class);
			// The video id travels under the key "videoVid" to VideoDetailAct.
			intent.putExtra("videoVid", video.getVid());
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Video video = videos.get(position);
		Long videoId = video.getVid();
		// The dialog is built on getParent(), the activity hosting this one.
		alertOperDialog(getParent(),videoId,position);
		return true;
	}
	
}
