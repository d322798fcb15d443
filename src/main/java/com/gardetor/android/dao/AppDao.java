/*
 * Declares database housekeeping for the app: running batches of table-creating or data-deleting
 * SQL, deleting a database file, and counting which named tables exist or creating the missing
 * ones.
 */
package com.gardetor.android.dao;

import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.exceptions.DBException;

public interface AppDao extends BaseDao {
	/**
	 * 创建应用所需要的所有表
	 * @param createTableSqls 创建表的SQL
	 */
	void createAppTables(String[] createTableSqls) throws DBException;
	
	/**
	 * 清除应用数据
	 */
	boolean clearAppData(String[] deleteSqls) throws DBException;
	
	/**
	 * 删除一个数据库文件
	 */
	boolean deleteDB(String dbFilePath) throws DBException;
	
	/**
	 * 统计给定表名中已存在的表数量
	 */
	int getCount(String[] tableNames) throws DBException;
	
	/**
	 * 验证表是否都存在，不存在的表会被创建
	 */
	boolean verifyTables(String[] tables);
}
