/*
 * Keeps the list of download resources and answers queries that filter it by task state or id. It
 * also saves and restores the whole context through Java serialization to
 * DownloadUtil.SERIALIZABLE_FILE. Both persistence methods act on AppContext.dctx rather than on
 * the instance they are called on.
 */
package com.gardetor.android.common.downloader2;

import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.common.downloader2.state.Connecting;
import com.gardetor.android.common.downloader2.state.Downloading;
import com.gardetor.android.common.downloader2.state.Failed;
import com.gardetor.android.common.downloader2.state.Finished;
import com.gardetor.android.common.downloader2.state.Pause;
import com.gardetor.android.common.downloader2.state.TaskState;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载上下文
 */
public class DownloadContext implements Serializable {

	private static final long serialVersionUID = -2574529149258195807L;

	/**
	 * Every tracked resource in order; each query builds a new list, so editing a result does not
	 * change this one.
	 */
	public LinkedList<Resource> resources;

	public static final String DOWNLOAD_SAVEDIR = DownloadUtil.getSDCARDRootPath()
			+ "/jfzApp/videos/" + File.separator;
	public static final int MAX_THREAD_COUNT = 5;
	public static final int DEFAULT_THREAD_COUNT = 1;

	public static Connecting CONNECTION = new Connecting();
	public static Downloading DOWNLOADING = new Downloading();
	public static Failed FAILED = new Failed();
	public static Finished FINISHED = new Finished();
	public static Pause PAUSE = new Pause();

	public DownloadContext() {
		resources = new LinkedList<Resource>();
	}

	private List<Resource> getResources(TaskState state) {
		List<Resource> list = new ArrayList<Resource>();
		for (Resource res : resources) {
			// Compares getState() values with equals, so a different state instance reporting the
			// same value still matches.
			if (state.getState().equals(res.getState().getState())) {
				list.add(res);
			}
		}

		return list;
	}

	public List<Resource> getFaileds() {
		return getResources(FAILED);
	}

	public List<Resource> getDownloadings() {
		return getResources(DOWNLOADING);
	}

	public List<Resource> getFinisheds() {
		return getResources(FINISHED);
	}

	public LinkedList<Resource> getNotFinishedResources() {
		LinkedList<Resource> list = new LinkedList<Resource>();
		for (Resource res : resources) {
			// Keeps each resource whose state value is not FINISHED's, including failed and paused
			// ones.
			if (!FINISHED.getState().equals(res.getState().getState())) {
				list.add(res);
			}
		}
		return list;
	}

	/**
	 * 获取某资源
	 */
	public Resource getResource(String id) {
		Resource target = null;
		for (Resource res : resources) {
			// With repeated ids the first match wins; with no match the method returns null.
			if (res.getId().equals(id)) {
				target = res;
				break;
			}
		}
		return target;
	}

	/**
	 * 反序列化
	 */
	public void reverseSer() {
		File file = DownloadUtil.SERIALIZABLE_FILE;

		if (file.exists()) {
			FileInputStream fi = null;
			ObjectInputStream oi = null;
			try {
				fi = new FileInputStream(file);
				oi = new ObjectInputStream(fi);
				// The context is replaced only after readObject succeeds; on any exception the old
				// AppContext.dctx stays.
				AppContext.dctx = (DownloadContext) oi.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (oi != null) {
						oi.close();
					}
					if (fi != null) {
						fi.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 序列化
	 */
	public void serializable() {
		FileOutputStream fo = null;
		ObjectOutputStream oo = null;

		try {
			// 对于正在下载而又没有下载完的下载单元，状态修改为下次不启动
			for (Resource res : AppContext.dctx.resources) {
				if (res.getState() instanceof Downloading) {
					res.setState(PAUSE);
				}
			}

			File file = DownloadUtil.SERIALIZABLE_FILE;
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates the file, so each save fully replaces the previous
			// contents.
			fo = new FileOutputStream(file);
			oo = new ObjectOutputStream(fo);
			oo.writeObject(AppContext.dctx);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The object stream closes before the file stream; close and write errors are
				// swallowed, so callers get no sign of failure.
				if (oo != null) {
					oo.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
			}
		}
	}

}
