/*
 * Implements AppDao as a lazily created singleton on top of the database operator inherited from
 * BaseDaoImpl. Table creation and data clearing hand SQL batches to batchExecQuery. verifyTables
 * checks each name and, when the table is absent, runs its create statement from
 * AppConstant.tablesMap. getCount queries sqlite_master once per name inside a single transaction.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardetor.android.common.constant.AppConstant;
import com.gardetor.android.dao.AppDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.exceptions.DBException;

import java.io.File;

public class AppDaoImpl extends BaseDaoImpl implements AppDao {

	private static AppDao instance = null;
	
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized AppDao getInstance(){
		if(instance == null){
			instance = new AppDaoImpl();
		}
		return instance;
	}
	
	/**
	 * 创建应用所需要的所有表
	 * @param createTableSqls 创建表的SQL
	 */
	@Override
	public void createAppTables(String[] createTableSqls) throws DBException {
		super.getDBOperator().batchExecQuery(createTableSqls);
	}

	/**
	 * 清除应用数据
	 */
	@Override
	public boolean clearAppData(String[] deleteSqls) throws DBException {
		// Only a DBException from the batch is absorbed and turned into false; other exceptions
		// still propagate.
		boolean result = false;
		try {
			super.getDBOperator().batchExecQuery(deleteSqls);
			result = true;
		} catch (DBException e) {
		}
		return result;
	}

	/**
	 * 删除一个数据库文件
	 */
	@Override
	public boolean deleteDB(String dbFilePath) throws DBException {
		try {
			File f = new File(dbFilePath);
			// A missing file counts as already deleted, so the result is true; it is false only
			// when File.delete fails. Any exception, such as one from a null path, is rethrown as
			// DBException.
			boolean result = true;
			if(f.exists()){
				result = f.delete();
			}
			return result;
		} catch (Exception e) {
			throw new DBException(e);
		}
	}

	/**
	 * 验证表是否都存在，不存在的表会被创建
	 */
	@Override
	public boolean verifyTables(String[] tables) {
		boolean result = false;
		try{
			// Any exception while checking or creating ends the loop, leaves the later names
			// unchecked and returns false.
			for (String table_name : tables) {
				boolean exist = super.getDBOperator().isTableExists(table_name);
				if(!exist){
					String create_table_sql = AppConstant.tablesMap.get(table_name);
					super.getDBOperator().execQuery(create_table_sql);
				}
			}
			result = true;
		}catch(Exception e){
			
		}
		return result;
	}

	@Override
	public int getCount(String[] tableNames) throws DBException {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Only the table's own row counts, not the indexes and triggers listed under its tbl_name.
		String sql = "select * from sqlite_master where type='table' and tbl_name=?";
		try {
			db = super.getDBOperator().openDB();
			db.beginTransaction();
			int length = tableNames.length;
			// Each name adds 0 or 1, so a name repeated in the array counts twice; for example,
			// two existing names and one absent name give 2.
			for(int i=0;i<length;i++){
				String tableName = tableNames[i];
				cursor = db.rawQuery(sql, new String[]{tableName});
				count += cursor.getCount();
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DBException(e);
		}finally{
			if(db!=null){
				db.endTransaction();
				db.close();
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}

}
