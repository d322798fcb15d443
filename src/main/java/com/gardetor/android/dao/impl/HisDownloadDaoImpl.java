/*
 * Implements HisDownloadDao as a lazily created singleton over the his_download table, through the
 * database operator inherited from BaseDaoImpl. Rows are keyed by vid. save inserts a new row with
 * bound values, updateByVid changes only its state, and lookup, delete and counting match on vid
 * or state.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import com.gardetor.android.dao.HisDownloadDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.exceptions.DBException;

public class HisDownloadDaoImpl extends BaseDaoImpl implements HisDownloadDao {
	
	private static HisDownloadDao instance = null;
	
	private HisDownloadDaoImpl(){}
	
	public static synchronized HisDownloadDao getInstance(){
		if(instance == null){
			instance = new HisDownloadDaoImpl();
		}
		return instance;
	}

	@Override
	public void clearData() throws DBException {
		// Deletes every row in his_download without condition.
		String sql = "DELETE FROM his_download";
		getDBOperator().execQuery(sql);
	}

	@Override
	public HisDownload findByVid(Long vid) throws DBException {
		HisDownload download = null;
		StringBuffer sb = new StringBuffer();
		if(vid == null){
			return null;
		}else{
			sb.append("SELECT * FROM his_download WHERE vid=?");
			Log.d("his_download findByVid sql-->", sb.toString().replace("?", vid+""));
			
			Cursor cursor = getDBOperator().openQuery(sb.toString(), new String[]{vid+""});
			// If more than one row has the vid, the last row visited wins; no matching row gives
			// null.
			if (cursor != null && cursor.getCount() > 0) {
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					download = new HisDownload(cursor);
				}
			}
			cursor.close();
		}
		return download;
	}

	@Override
	public boolean save(HisDownload download) throws DBException {
		boolean result = false;
		if(download != null){
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO his_download(vid,video_size,download_size,state,address,create_time) VALUES (?,?,?,?,?,?)");
			Log.d("his_search save sql-->", sb.toString());
			// The order must match the column list above: vid, video_size, download_size, state,
			// address, create_time.
			Object[] params = new Object[]{
					download.getVid(),
					download.getVideoSize(),
					download.getDownloadSize(),
					download.getState(),
					download.getAddress(),
					download.getCreateTime()
			};
			getDBOperator().execQuery(sb.toString(),params);
			result = true;
		}
		return result;
	}

	@Override
	public boolean updateByVid(HisDownload download) throws DBException {
		boolean result = false;
		if(download == null){
			return false;
		}
		// A null vid gives false without touching the table, since rows are matched by vid.
		if(download.getVid()!=null){
			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE his_download SET id=id");
			// id=id keeps the SET list valid when no column is given.
			// state is the only column this update can change.
			if(download.getState()!=null){
				sb.append(",state="+download.getState()+" ");
			}
			// Every row with this vid receives the new state.
			sb.append(" WHERE vid=" +download.getVid());
			Log.d("his_download updateById sql-->", sb.toString());
			getDBOperator().execQuery(sb.toString());
			result = true;
		}
		return result;
	}

	@Override
	public boolean deleteByVid(Long vid) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		// true means a vid was given and the delete ran, whether or not a row matched.
		if(vid != null){
			sql.append("DELETE FROM his_download WHERE vid=?");
			Log.d("his_download delete sql-->", sql.toString().replace("?", vid+""));
			getDBOperator().execQuery(sql.toString(),new String[]{vid+""});
			result = true;
		}
		return result;
	}

	@Override
	public int getCount(int state) throws DBException {
		int count = 0;
		String sql = "SELECT count(id) FROM his_download WHERE state=?";
		Log.d("his_download select count sql-->", sql.replace("?", state+""));
		Cursor cursor = getDBOperator().openQuery(sql, new String[]{state+""});
		if(cursor!=null){
			// The count query returns a single row whose first column holds the number of rows in
			// that state; for example, three rows with state 2 give 3 for getCount(2).
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
