/*
 * Declares storage of favorites: saving or updating one record, lookup and delete by vid, and
 * listing either as a raw offset slice or as a Pagination built with an OnPageListener.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public interface FavoriteDao extends BaseDao {
	
	boolean saveOrUdate(Favorite fav) throws DBException;
	
	Favorite findByVid(Long vid) throws DBException;
	
	/**
	 * start is a row offset, not a page number.
	 */
	List<Favorite> getFavoritesList(int hisType,int start,int pageSize) throws DBException;
	
	Pagination<Favorite> listFavoritesList(int hisType,int pageNo,int pageSize,OnPageListener<Favorite> listener) throws DBException;
	
	boolean delFavorite(Long vid)throws DBException;
}
