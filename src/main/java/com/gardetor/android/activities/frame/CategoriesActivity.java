/*
 * Shows the category list and lets the user drill down one level. A worker thread fetches
 * categories through CategoryLogic into tempList and posts a code to mHandler, which on the main
 * thread copies tempList into the adapter's list and sets the header. pid and cateName carry the
 * tapped category from onItemClick to the handler. A non-null pid makes the handler show the
 * return button and the category name, then clear pid, while the return button reloads the top
 * level with a null parent.
 */
package com.gardetor.android.activities.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.android.activities.SearchResultAct;
import com.gardetor.android.activities.base.BaseActivity;
import com.gardetor.android.adapters.CategoryListAdapter;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.domain.Category;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.CategoryLogic;
import com.mitatec.android.activities.R;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static String tag = "CategoriesActivity";
	
	private ListView listview;
	
	/**
	 * Backing list held by the adapter; it is refilled in place so the adapter keeps the same
	 * reference.
	 */
	private List<Category> categoryList = new ArrayList<Category>();
	private CategoryListAdapter categoryListAdapter;
	private ImageButton returnBtn;
	
	
	private FrameLayout layoutContent;//主体内容
	/**
	 * Written by worker threads and read by mHandler on the main thread after the message arrives.
	 */
	private List<Category> tempList;
	
	private Integer pid;
	private String cateName;
	
	private TextView title;
	
	

	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome reveals the content and hides the loading overlay, so a failed load
			// does not leave the spinner showing.
			layoutContent.setVisibility(FrameLayout.VISIBLE);
			CategoriesActivity.this.closeLayoutLoading();
			switch (msg.what) {
				case INIT_DATA_SUCCESS:
					// A null or empty result keeps the categories already shown.
					if (tempList != null && tempList.size() > 0) {
						categoryList.clear();
						categoryList.addAll(tempList);
						categoryListAdapter.notifyDataSetChanged();
					}
					
					if(pid != null){//非一级分类
						returnBtn.setVisibility(View.VISIBLE);
						title.setText(cateName);
						// Cleared so the next top-level load, from the return button, sees null
						// and restores the default title.
						pid = null;
					}else{
						returnBtn.setVisibility(View.INVISIBLE);
						title.setText(R.string.head_category);
					}
					
					break;
				case INIT_DATA_FAILURE:
					pid = null;
					AppUtil.toastMessage(CategoriesActivity.this, getResources().getString(R.string.db_exception_error_msg));
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		AppManager.getAppManager().addActivity(this);
	
		initView();
		// Without network, initView has shown the retry overlay instead, and no fetch starts until
		// its button is tapped.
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
					// Re-runs the whole setup so the overlays match the current network state
					// before the fetch is retried.
					initView();
					if (hasNetwork()) {
						initData();
					}
				}
			});
		}
		
		listview = (ListView) this.findViewById(R.id.category_listview);

		categoryListAdapter = new CategoryListAdapter(this, categoryList);
		listview.setAdapter(categoryListAdapter);
		listview.setOnItemClickListener(this);
		
		returnBtn = (ImageButton)findViewById(R.id.head_btn_return);
		returnBtn.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.jfz_head_title);
		title.setText(R.string.head_category);
	}
	

	@Override
	protected void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null parent id requests the top-level categories.
					tempList = requestCategoryList(null);
					mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
					Log.e(tag, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * 获取分类列表数据
	 */
	private List<Category> requestCategoryList(Integer PId) {
		return CategoryLogic.getInstance().getCategorys(PId, mHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and handed to AppUtil.exit instead of finishing the activity;
			// returning true stops further handling.
			AppUtil.exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	
	
	/** 
	 *  单击Item时执行
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Category cate = categoryList.get(position);
		pid = cate.getId().intValue();
		cateName = cate.getName();
		// Ids 13 through 24 are expanded in place by loading their children, and any other id
		// opens SearchResultAct for that category. For example, tapping id 15 loads its
		// subcategories, while id 30 starts the search screen with categoryId "30".
		if(pid > 12 && pid < 25){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						tempList = requestCategoryList(pid);
						mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(INIT_DATA_FAILURE);
						Log.e(tag, String.valueOf(e.getMessage()));
					}
				}
			}).start();
		}else{
			//video_list page
			Intent intent = new Intent(this, SearchResultAct.class);
			intent.putExtra("categoryId", pid.toString());
			intent.putExtra("categoryName", cateName);
			// Reset before leaving, so a later handler message is not taken as a drill-down.
			pid = null;
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int ItemId = v.getId();
		switch (ItemId) {
			case R.id.head_btn_return:
				// Reloading with no parent returns to the top level; pid is null there, so the
				// handler hides this button again.
				initData();
				break;
			default:		
				break;
		}
	}

}
