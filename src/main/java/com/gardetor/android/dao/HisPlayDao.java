/*
 * Declares play-history storage: save or update one record, delete by video id, or empty the whole
 * table.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.domain.HisPlay;
import com.gardetor.android.exceptions.DBException;

public interface HisPlayDao extends BaseDao {
	/***
	 * 保存或更新
	 */
	boolean saveOrUpdate(HisPlay playHis) throws DBException;
	
	/**
	 * 根据vid删除播放历史
	 */
	boolean deleteByVid(Long vid) throws DBException;
	
	/**
	 * 清理所有数据
	 */
	void clearData() throws DBException;
}
