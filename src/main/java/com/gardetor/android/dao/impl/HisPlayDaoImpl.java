/*
 * Implements HisPlayDao as a lazily created singleton over the his_play table. saveOrUpdate
 * updates by id when the record has one and inserts otherwise. Deletes either match on vid or
 * clear the whole table.
 */
package com.gardetor.android.dao.impl;

import android.util.Log;

import com.gardetor.android.dao.HisPlayDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.domain.HisPlay;
import com.gardetor.android.exceptions.DBException;

public class HisPlayDaoImpl extends BaseDaoImpl implements HisPlayDao {
	private static HisPlayDao instance = null;
	
	private HisPlayDaoImpl(){}
	
	public static synchronized HisPlayDao getInstance(){
		if(instance == null){
			instance = new HisPlayDaoImpl();
		}
		return instance;
	}
	
	@Override
	public boolean saveOrUpdate(HisPlay hisPlay) throws DBException {
		boolean result = false;
		StringBuffer sb = new StringBuffer();
		if(hisPlay == null){
			return false;
		}
		// For an existing record, each non-null field among vid, create_time and last_play is
		// written as a quoted value into the row with this id.
		if(hisPlay.getId() != null){
			sb.append("UPDATE his_play SET id=id");
			// id=id keeps the SET list valid when no column is given.
			if(hisPlay.getVid()!=null){
				sb.append(",vid='"+hisPlay.getVid()+"'");
			}
			if(hisPlay.getCreate_time()!=null){
				sb.append(",create_time='"+hisPlay.getCreate_time()+"'");
			}
			if(hisPlay.getLast_play()!=null){
				sb.append(",last_play='"+hisPlay.getLast_play()+"'");
			}
			sb.append(" WHERE id=" +hisPlay.getId());
			Log.d("his_play update sql-->", sb.toString());
			getDBOperator().execQuery(sb.toString());
			result = true;
		}else{
			// A new row gets only vid and create_time, bound in that order; last_play is not set
			// on insert.
			sb.append("INSERT INTO his_play(vid,create_time) VALUES (?,?)");
			Log.d("his_play insert sql-->", sb.toString());
			Object[] params = new Object[]{
					hisPlay.getVid(),
					hisPlay.getCreate_time()
			};
			getDBOperator().execQuery(sb.toString(),params);
			result = true;
		}
		return result;
	}

	@Override
	public boolean deleteByVid(Long vid) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		// Every row with the vid is deleted; true means a vid was given and the delete ran, not
		// that a row was removed.
		if(vid != null){
			sql.append("DELETE FROM his_play WHERE vid=?");
			Log.d("his_play delete sql-->", sql.toString().replace("?", vid+""));
			getDBOperator().execQuery(sql.toString(),new String[]{vid+""});
			result = true;
		}
		return result;
	}

	@Override
	public void clearData() throws DBException {
		String sql = "DELETE FROM his_play";
		getDBOperator().execQuery(sql);
	}
}
