/*
 * Base for the app's screens. On creation it hides the window title and registers the activity
 * with AppManager, and on destruction it passes the activity to AppManager.finishActivity. Resume
 * and pause are reported to Baidu's StatService. Subclasses call initCommonView after
 * setContentView to find the shared network-error and loading overlays, then toggle them with the
 * show and close helpers.
 */
package com.gardetor.android.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.AppManager;
import com.mitatec.android.activities.R;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Codes carried in msg.what by subclass handlers: the first two give the outcome of a
	 * background load, and REFRESH_NO_MORE means no further page was fetched.
	 */
	protected static final int INIT_DATA_FAILURE = 0;
	protected static final int INIT_DATA_SUCCESS = 1;
	protected static final int REFRESH_NO_MORE = 3;
	protected static final int FAV = 4;//加入收藏
	
	/**
	 * Items per page; a subclass treats a page shorter than this as the last one.
	 */
	protected static final int pageSize = 20;//显示页面大小
	
	protected FrameLayout layoutNetwork;//网络故障
	protected TextView refresNetwork;//刷新网络
	protected FrameLayout layoutLoading;//数据载入中
	
	long exitTime = 0;//退出计时
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, so subclasses call super.onCreate before inflating their
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		AppManager.getAppManager().addActivity(this);
	}

	protected abstract void initView();
	protected abstract void initData();
	
	/**
	 * Only useful after the subclass has set its layout; if the layout lacks an id, that field
	 * stays null and the matching helpers below do nothing.
	 */
	protected void initCommonView() {
		// 网络连接故障
		layoutNetwork = (FrameLayout)findViewById(R.id.layout_network);
		refresNetwork = (TextView)findViewById(R.id.refresh_network);
		
		// 数据正在加载
		layoutLoading = (FrameLayout)findViewById(R.id.layout_loading);
	}
	
	/**
	 * 显示网络故障区域
	 */
	protected void showLayoutNetwork() {
		if (layoutNetwork != null) {
			layoutNetwork.setVisibility(FrameLayout.VISIBLE);
		}
	}
	
	
	/**
	 * 隐藏网络故障区域
	 */
	protected void closeLayoutNetwork() {
		if (layoutNetwork != null) {
			layoutNetwork.setVisibility(FrameLayout.GONE);
		}
	}
	
	/**
	 * 显示数据正在加载区域
	 */
	protected void showLayoutLoading() {
		if (layoutLoading != null) {
			layoutLoading.setVisibility(FrameLayout.VISIBLE);
		}
	}
	
	/**
	 * 隐藏数据正在加载区域
	 */
	protected void closeLayoutLoading() {
		if (layoutLoading != null) {
			layoutLoading.setVisibility(FrameLayout.GONE);
		}
	}
	

	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so each visible period of the screen is counted.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 是否播放高清
	 */
	public boolean isPlayHD(){
		// A missing key falls back to the default held in AppConfig.
		return AppConfig.getSharedPreferences(this).getBoolean(AppConfig.CONF_PLAYHD, AppConfig.SETTING_DEFAULT_PLAYHD);
	}
	
	/**
	 * 是否检查更新
	 */
	public boolean isCheckUp(){
		return AppConfig.getSharedPreferences(this).getBoolean(AppConfig.CONF_CHECKUP, AppConfig.SETTING_DEFAULT_CHECKUP);
	}
	
	/**
	 * 是否可联网
	 */
	public boolean hasNetwork() {
		return AppUtil.isNetworkConnected(this);
	}
	

}
