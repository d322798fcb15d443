/*
 * Declares search-history storage: save or update, list the newest entries, delete by id, and test
 * whether a keyword string was already recorded.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.domain.HisSearch;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public interface HisSearchDao extends BaseDao {
	/***
	 * 保存或更新
	 */
	boolean saveOrUpdate(HisSearch search) throws DBException;

	List<HisSearch> getHisSearchs(int selectNum) throws DBException;
	
	boolean deleteById(Long id) throws DBException;
	
	boolean isExist(String keywords) throws DBException;
	
}
