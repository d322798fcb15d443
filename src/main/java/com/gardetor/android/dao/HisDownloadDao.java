/*
 * Declares download-history storage keyed by video id: save, lookup, state update and delete by
 * vid, clearing the table, and counting records in a given state.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.exceptions.DBException;

public interface HisDownloadDao extends BaseDao {
	
	/**
	 * 清理所有数据
	 */
	void clearData() throws DBException;
	/**
	 * 根据视频id查询下载历史
	 */
	HisDownload findByVid(Long vid) throws DBException;
	/***
	 * 保存
	 */
	boolean save(HisDownload download) throws DBException;
	
	/***
	 * 根据vid更新
	 */
	boolean updateByVid(HisDownload download) throws DBException;
	
	/**
	 * 根据vid删除下载历史
	 */
	boolean deleteByVid(Long vid) throws DBException;
	
	/**
	 * Counts the rows whose state equals the argument.
	 */
	int getCount(int state) throws DBException;
}
