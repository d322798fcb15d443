/*
 * Declares video record storage: a plain listing, history listing by hisType as a range or as a
 * Pagination built with an OnPageListener, save or update, lookup by vid or id, filtering by state
 * and vids, and delete by id.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public interface VideoDao extends BaseDao {
	
	List<Video> getVideo() throws DBException;
	
	List<Video> getHisVideos(int hisType,int pageNo,int start,int end) throws DBException;
	
	Pagination<Video> listHisVideos(int hisType,int pageNo,int pageSize,OnPageListener<Video> listener) throws DBException;
	
	boolean saveOrUpdate(Video video) throws DBException;
	
	Video findVideoByVid(Long vid) throws DBException;
	
	Video findVideoById(Long id) throws DBException;
	
	List<Video> filterVideos(int state, String[] vids) throws DBException;

	boolean deleteById(Long id) throws DBException;
}
