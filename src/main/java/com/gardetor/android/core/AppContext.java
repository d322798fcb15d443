/*
 * Application object created at process start. It holds process-wide static references to the
 * download queue and the download handler, and to itself for code that has no Activity.
 */
package com.gardetor.android.core;

import android.app.Application;

import com.gardetor.android.common.downloader2.DownloadContext;
import com.gardetor.android.common.downloader2.thread.DownloadHandler;

/**
 * 应用程序Application：进程启动时建立下载队列(dctx)与下载处理器(dh)，供各界面与下载服务共用。
 */
public class AppContext extends Application {

	public static DownloadContext dctx;

	public static DownloadHandler dh;

	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first in onCreate, so getInstance returns this object for the rest of the process.
		instance = this;
		// 空队列；MainTabActivity 启动时由 reverseSer 换成上次保存的队列
		dctx = new DownloadContext();
		// Failed.init and DownloadThread reach the handler through this static field.
		dh = new DownloadHandler();
	}

	/**
	 * 应用上下文，供无Activity可用之处(如网络请求失败的提示)使用
	 */
	public static AppContext getInstance() {
		return instance;
	}
}
