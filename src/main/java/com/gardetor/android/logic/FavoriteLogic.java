package com.gardetor.android.logic;

import com.gardetor.android.dao.impl.FavoriteDaoImpl;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.logic.base.BaseLogic;

import java.util.List;

/**
 * Lazy singleton that passes every call to FavoriteDaoImpl's singleton with no checks of its own.
 */
public class FavoriteLogic extends BaseLogic {
	private static FavoriteLogic instance = null;

	private FavoriteLogic() {

	}

	public static FavoriteLogic getInstance() {
		if (instance == null) {
			instance = new FavoriteLogic();
		}
		return instance;
	}

	/**
	 * 保存或更新
	 * 
	 * @param fav
	 * @return
	 * @throws DBException
	 */
	public boolean saveOrUdate(Favorite fav) throws DBException {
		return FavoriteDaoImpl.getInstance().saveOrUdate(fav);
	}

	/**
	 * 查询，不分页
	 * 
	 * @param pageNo
	 * @param start
	 * @param end
	 * @return
	 * @throws DBException
	 */
	public List<Favorite> getFavoritesList(int pageNo, int start, int end)
			throws DBException {
		// pageNo, start and end are passed through unchanged; their meaning is defined by the DAO.
		return FavoriteDaoImpl.getInstance().getFavoritesList(pageNo, start,
				end);
	}
	/**
	 * 查询+分页
	 * @param hisType
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 * @return
	 * @throws DBException
	 */
	public Pagination<Favorite> listFavoritesList(int hisType, int pageNo,
			int pageSize, OnPageListener<Favorite> listener) throws DBException {
		// Returns whatever the DAO returns; in the base pagination that is null when there are no
		// rows.
		return FavoriteDaoImpl.getInstance().listFavoritesList(hisType, pageNo,
				pageSize, listener);
	}
	/**
	 * 根据视频id，删除我的收藏
	 * @param vid
	 * @return
	 * @throws DBException
	 */
	public boolean delFavorite(Long vid) throws DBException {
		return FavoriteDaoImpl.getInstance().delFavorite(vid);
	}

	public Favorite findByVid(Long vid) throws DBException {
		return FavoriteDaoImpl.getInstance().findByVid(vid);
	}

}
