package com.gardetor.android.logic;

import com.gardetor.android.dao.impl.HisPlayDaoImpl;
import com.gardetor.android.dao.impl.VideoDaoImpl;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.base.BaseLogic;

import java.util.List;

/**
 * Lazy singleton with a synchronized getInstance, unlike the other logic classes.
 */
public class HisPlayLogic extends BaseLogic {
	private static HisPlayLogic instance = null;

	private HisPlayLogic() {

	}

	public static synchronized HisPlayLogic getInstance() {
		if (instance == null) {
			instance = new HisPlayLogic();
		}
		return instance;
	}

	/**
	 * 历史点播，不分页
	 * @param pageNo
	 * @param start
	 * @param end
	 * @return
	 * @throws DBException
	 */
	public List<Video> queryHisplay(int pageNo, int start, int end)
			throws DBException {
		return VideoDaoImpl.getInstance().getHisVideos(Video.HIS_TYPE_PLAYED,
				pageNo, start, end);
	}
	/**
	 * 历史收藏，不分页
	 * @param pageNo
	 * @param start
	 * @param end
	 * @return
	 * @throws DBException
	 */
	public List<Video> queryHisfav(int pageNo, int start, int end)
			throws DBException {
		// Favourite history goes through the video DAO with HIS_TYPE_FAV, not through
		// FavoriteLogic.
		return VideoDaoImpl.getInstance().getHisVideos(Video.HIS_TYPE_FAV,
				pageNo, start, end);
	}
	
	/**
	 * 历史点播，分页，返回分页对象
	 * @param h
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @return
	 * @throws DBException
	 */
	public Pagination<Video> listHisplay(final BaseHandler h, int pageNo,
			int pageSize, OnPageListener<Video> listener) throws DBException {
		return VideoDaoImpl.getInstance().listHisVideos(Video.HIS_TYPE_PLAYED,
				pageNo, pageSize, listener);
	}
	/**
	 * 历史收藏，分页，返回分页对象
	 * @param h
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @return
	 * @throws DBException
	 */
	public Pagination<Video> listHisfav(final BaseHandler h, int pageNo,
			int pageSize, OnPageListener<Video> listener) throws DBException {
		return VideoDaoImpl.getInstance().listHisVideos(Video.HIS_TYPE_FAV,
				pageNo, pageSize, listener);
	}
	/**
	 * 删除所有历史播放列表
	 * @throws DBException
	 */
	public void deleteAll() throws DBException {
		// Clears the play-history table; video files are not touched.
		HisPlayDaoImpl.getInstance().clearData();
	}
	/**
	 * 根据视频id，删除历史播放
	 * @param vid
	 * @return
	 * @throws DBException
	 */
	public boolean deleteByVid(Long vid) throws DBException {
		return HisPlayDaoImpl.getInstance().deleteByVid(vid);
	}
}
