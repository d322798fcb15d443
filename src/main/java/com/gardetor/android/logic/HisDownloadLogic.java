/*
 * Manages the download cache. Listing goes through VideoDaoImpl with the download history type,
 * while saving, updating, deleting and counting go through HisDownloadDaoImpl. Saving and updating
 * first look up the existing row by vid and branch on its state. Deleting removes video files
 * under jfzApp/videos on the SD card root as well as database rows.
 */
package com.gardetor.android.logic;

import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.downloader2.util.DownloadUtil;
import com.gardetor.android.dao.impl.HisDownloadDaoImpl;
import com.gardetor.android.dao.impl.VideoDaoImpl;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.base.BaseLogic;

import java.io.File;
import java.util.List;

public class HisDownloadLogic extends BaseLogic {
	private static HisDownloadLogic instance = null;

	private HisDownloadLogic() {

	}

	public static HisDownloadLogic getInstance() {
		if (instance == null) {
			instance = new HisDownloadLogic();
		}
		return instance;
	}
	/**
	 * 取得下载缓存不分页
	 * @param pageNo
	 * @param start
	 * @param end
	 * @return
	 * @throws DBException
	 */
	public List<Video> queryHisDownload(int pageNo, int start, int end)
			throws DBException {
		return VideoDaoImpl.getInstance().getHisVideos(
				Video.HIS_TYPE_DOWNLOAD, pageNo, start, end);
	}
	/**
	 * 取得下载缓存列表，分页,返回分页对象
	 * @param h
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @return
	 * @throws DBException
	 */
	public Pagination<Video> listHispDownload(final BaseHandler h, int pageNo,
			int pageSize, OnPageListener<Video> listener) throws DBException {
		return VideoDaoImpl.getInstance().listHisVideos(
				Video.HIS_TYPE_DOWNLOAD, pageNo, pageSize, listener);
	}
	/**
	 * 保存状态：1-已存在，并且正在下载 2-已存在，已经下载完成 0-不存在，保存成功
	 * @param download
	 * @return
	 * @throws DBException
	 */
	public int saved(HisDownload download) throws DBException {
		int result = 0;
		// A download without a vid is neither looked up nor saved and returns 0, the same code as
		// a fresh save.
		if (download.getVid() != null) {
			// 判断该视频是否已经存在
			HisDownload hd = HisDownloadDaoImpl.getInstance().findByVid(
					download.getVid());
			if (hd != null) {
				// Any stored state other than 2, not only 1, is reported as 1.
				if (hd.getState().intValue() == 2) {
					result = 2;
				} else {
					result = 1;
				}
			} else {// 如果不存在，保存
				// The boolean from save is not checked here, so 0 is returned whatever save
				// reports.
				HisDownloadDaoImpl.getInstance().save(download);
				result = 0;
			}
		}
		return result;
	}
	/**
	 * 更新下载状态
	 * @param download
	 * @return
	 * @throws DBException
	 */
	public boolean update(HisDownload download) throws DBException {
		boolean result = false;
		// Without a vid nothing is looked up or written, and false is returned.
		if (download.getVid() != null) {
			// 判断该视频是否已经存在
			HisDownload hd = HisDownloadDaoImpl.getInstance().findByVid(
					download.getVid());
			if (hd != null) {
				// Only a row in state 1 is updated; a row in state 2 or any other state is left as
				// is, and the method returns false.
				if (hd.getState().intValue() == 1) {// 该视频不是已经下载完成
					// 更新状态
					result = HisDownloadDaoImpl.getInstance().updateByVid(
							download);
				}
			} else {// 如果不存在，保存
				// A missing row is inserted instead, so update also works as the first save.
				result = HisDownloadDaoImpl.getInstance().save(download);
			}
		}
		return result;
	}
	/**
	 * 删除所有缓存
	 * @throws DBException
	 */
	public void deleteAll() throws DBException {
		// The path gets a doubled slash from File.separator plus "/jfzApp/videos/"; java.io.File
		// collapses it when it normalizes the path.
		File videoFile = new File( DownloadUtil.getSDCARDRootPath()
				+ File.separator+"/jfzApp/videos/");
		if (videoFile.exists()) {
			AppUtil.clearCacheFolder(videoFile, System.currentTimeMillis());
		}
		// Rows are cleared even when the videos folder does not exist.
		HisDownloadDaoImpl.getInstance().clearData();
	}
	/**
	 * 根据视频id删除缓存
	 * @param vid
	 * @return
	 * @throws DBException
	 */
	public boolean deleteByVid(Long vid) throws DBException {
		HisDownload download = HisDownloadDaoImpl.getInstance().findByVid(vid);
		// 删除本地数据
		if (download != null) {
			if (download.getAddress() != null) {
				String address = download.getAddress();
				// Only the last path segment of the stored address is kept, so "dir/sub/clip.mp4"
				// gives "clip.mp4"; an address with no slash is used whole, because lastIndexOf
				// returns -1.
				String filename = address.substring(address
						.lastIndexOf("/") + 1);
				File videoFile = new File(
						DownloadUtil.getSDCARDRootPath()
								+ File.separator+"/jfzApp/videos/" + filename);
				if (videoFile.exists()) {
					videoFile.delete();
				}
			}
		}
		// The row delete runs even when no row or file was found, and its boolean is the method's
		// result.
		return HisDownloadDaoImpl.getInstance().deleteByVid(vid);
	}
	/**
	 * 在下载页，取得下载数量列表数量
	 * @param state
	 * @return
	 * @throws DBException
	 */
	public int getCount(int state) throws DBException {
		return HisDownloadDaoImpl.getInstance().getCount(state);
	}
}
