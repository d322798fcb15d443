/*
 * Static helpers shared by the screens. They cover toasts, network checks, flags kept in
 * AppConfig's SharedPreferences, and launcher shortcuts. They also cover exiting the app,
 * installing an apk, choosing a video url, and starting playback. Cache clearing runs on a worker
 * thread and reports to the caller's Handler, first with CLEAR_CACHE_START and then with
 * CLEAR_CACHE_END.
 */
package com.gardetor.android.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.gardetor.android.activities.PlayerVideoAct;
import com.gardetor.android.activities.frame.WelcomeActivity;
import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.AppManager;
import com.gardetor.android.dao.impl.HisDownloadDaoImpl;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.Video;
import com.gardetor.android.exceptions.DBException;
import com.mitatec.android.activities.R;

import java.io.File;

/**
 * 应用工具类：提示、网络、偏好设置、快捷方式、退出、安装、播放与缓存清理
 */
public class AppUtil {

	/** 开始清除缓存 */
	public static final int CLEAR_CACHE_START = 2454;
	/** 清除缓存结束，obj为清除的大小 */
	public static final int CLEAR_CACHE_END = 2457;

	/**
	 * Broadcast actions understood by the launcher. Both go through shortcutIntent, so install and
	 * uninstall describe the same shortcut.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static void toastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkConnected(Context cont) {
		NetworkInfo ni = ((ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null and so false. A network that is still connecting already
		// counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 当前网络是否为WIFI
	 */
	private static boolean isWifi(Context cont) {
		NetworkInfo ni = ((ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Stricter than isNetworkConnected: the network must be fully connected, not just
		// connecting, and must be of type WIFI.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 列表模式(true)或网格模式(false)
	 */
	public static boolean isViewInList(Context cont) {
		// Returns the AppConfig default until setViewMode has stored a value.
		return AppConfig.getSharedPreferences(cont).getBoolean(AppConfig.CONF_VIEW_MODE,
				AppConfig.VIEW_DEFAULT_MODE_LIST);
	}

	public static void setViewMode(Context cont, boolean isList) {
		AppConfig.getSharedPreferences(cont).edit().putBoolean(AppConfig.CONF_VIEW_MODE, isList).commit();
	}

	/**
	 * 启动时是否检查更新
	 */
	public static boolean isCheckUp(Context cont) {
		return AppConfig.getSharedPreferences(cont).getBoolean(AppConfig.CONF_CHECKUP,
				AppConfig.SETTING_DEFAULT_CHECKUP);
	}

	/**
	 * 是否已创建过桌面快捷方式
	 */
	public static boolean shortcutExist(Context cont) {
		return AppConfig.getSharedPreferences(cont).getBoolean(AppConfig.CONF_SHORTCUT,
				AppConfig.SETTING_DEFAULT_SHORTCUT);
	}

	/**
	 * 记录快捷方式已创建
	 */
	public static void setShortcutPrefers(Context cont) {
		AppConfig.getSharedPreferences(cont).edit().putBoolean(AppConfig.CONF_SHORTCUT, true).commit();
	}

	/**
	 * 请求桌面创建启动WelcomeActivity的快捷方式
	 */
	public static void createShortcut(Context cont) {
		Intent shortcut = shortcutIntent(cont, ACTION_INSTALL_SHORTCUT);
		// Asks the launcher not to add a second icon when one with this name and intent already
		// exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(cont, R.drawable.ic_launcher));
		cont.sendBroadcast(shortcut);
	}

	public static void delShortcut(Context cont) {
		// Uses the same name and launch intent as createShortcut, so the removal request matches
		// the installed shortcut.
		cont.sendBroadcast(shortcutIntent(cont, ACTION_UNINSTALL_SHORTCUT));
	}

	private static Intent shortcutIntent(Context cont, String action) {
		Intent launch = new Intent(cont, WelcomeActivity.class);
		// MAIN plus LAUNCHER makes the shortcut start WelcomeActivity the same way as the app icon
		// does.
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cont.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}

	/**
	 * 对话框所用的Context：Tab中的子Activity没有自己的窗口，对话框需显示在最外层的Activity上
	 */
	static Context getDialogContext(Context cont) {
		if (cont instanceof Activity) {
			Activity act = (Activity) cont;
			// Walks up the parent chain to the outermost Activity. Example: a child Activity
			// inside a tab host resolves to the tab host.
			while (act.getParent() != null) {
				act = act.getParent();
			}
			return act;
		}
		// A non-Activity context is passed through unchanged.
		return cont;
	}

	/**
	 * 询问是否退出，确定后关闭所有Activity
	 */
	public static void exit(Context cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(cont));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_menu_surelogout);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishes every Activity that AppManager has recorded, which closes the app's
				// screens.
				AppManager.getAppManager().finishAllActivity();
			}
		});
		// A null listener makes the cancel button only dismiss the dialog.
		builder.setNegativeButton(R.string.cancle, null);
		builder.show();
	}

	/**
	 * 本应用的包信息，取不到时为null
	 */
	public static PackageInfo getPackageInfo(Context cont) {
		PackageInfo info = null;
		try {
			info = cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 打开安装界面安装apk
	 */
	public static void installApk(Context cont, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when cont is not an Activity context, such as the Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cont.startActivity(intent);
	}

	/**
	 * 本机号码，设备没有时为空
	 */
	public static String getTELNO(Context cont) {
		TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 高清开启且为WIFI时取高清地址，否则取标清地址；所选地址为空时取另一个不为空的地址
	 */
	public static String getVideoUrlByNetwork(Context cont, Video video) {
		SharedPreferences pref = AppConfig.getSharedPreferences(cont);
		// The standard url is the starting choice. Example: HD on, on Wi-Fi, with a non-empty
		// url_hd gives url_hd. Off Wi-Fi with an empty standard url falls back to url_hd if
		// present, else to url_fl.
		String url = video.getUrl();
		if (pref.getBoolean(AppConfig.CONF_PLAYHD, AppConfig.SETTING_DEFAULT_PLAYHD) && isWifi(cont)
				&& !TextUtils.isEmpty(video.getUrl_hd())) {
			url = video.getUrl_hd();
		}
		if (TextUtils.isEmpty(url)) {
			url = !TextUtils.isEmpty(video.getUrl_hd()) ? video.getUrl_hd() : video.getUrl_fl();
		}
		return url;
	}

	/**
	 * 播放视频：已下载完成(状态2)的播放本地文件，否则播放网络地址
	 */
	public static void playVideo(Context cont, Video video) {
		String videoUrl = null;
		try {
			HisDownload download = HisDownloadDaoImpl.getInstance().findByVid(video.getVid());
			// Any other state, or no record at all, leaves videoUrl null, so the network address
			// is used instead.
			if (download != null && download.getState() == 2) {
				String address = download.getAddress();
				// 相对SD卡根目录的路径，PlayerVideoAct会补上根目录
				videoUrl = AppConfig.VIDEO_ROOTPATH + address.substring(address.lastIndexOf("/") + 1);
			}
		} catch (DBException e) {
			// A database error is logged and playback falls back to the network url.
			e.printStackTrace();
		}
		if (videoUrl == null) {
			videoUrl = getVideoUrlByNetwork(cont, video);
		}
		Intent intent = new Intent(cont, PlayerVideoAct.class);
		intent.putExtra("videoUrl", videoUrl);
		// Sent as a primitive long extra, so the player reads it with getLongExtra.
		intent.putExtra("vid", video.getVid().longValue());
		cont.startActivity(intent);
	}

	/**
	 * 清除应用缓存和图片缓存目录；先发2454，完成后发2457，obj为清除大小的文字
	 */
	public static void clearAppCache(final Context cont, final Handler handler) {
		// Sent on the caller's thread before the worker starts, so the start message always
		// arrives before the end message.
		handler.sendEmptyMessage(CLEAR_CACHE_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Captured once, so files modified after clearing began are newer than now and are
				// kept.
				long now = System.currentTimeMillis();
				long size = clearCacheFolder(cont.getCacheDir(), now)
						+ clearCacheFolder(new File(AppConfig.getFullPath(AppConfig.IMAGE_ROOTPATH)), now);
				// obj carries the freed size as readable text from Formatter, for example "1.20
				// MB".
				handler.sendMessage(handler.obtainMessage(CLEAR_CACHE_END, Formatter.formatFileSize(cont, size)));
			}
		}).start();
	}

	/**
	 * 删除目录(含子目录)中不晚于curTime修改的文件，目录本身保留
	 * @return 删除的字节数
	 */
	public static long clearCacheFolder(File dir, long curTime) {
		long deleted = 0;
		if (dir != null && dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					// Subdirectories are cleared recursively but not removed themselves. Their
					// freed bytes are added to this total.
					deleted += clearCacheFolder(child, curTime);
				} else if (child.lastModified() <= curTime) {
					long length = child.length();
					// The length is read before deleting, and only successful deletes are counted.
					if (child.delete()) {
						deleted += length;
					}
				}
			}
		}
		return deleted;
	}
}
