/*
 * Implements HisSearchDao as a lazily created singleton over the his_search table. saveOrUpdate
 * binds its values as parameters, either updating keywords by id or inserting keywords, create
 * time and type. getHisSearchs returns the newest entries, and isExist counts the rows with an
 * exact keyword match.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import com.gardetor.android.dao.HisSearchDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.domain.HisSearch;
import com.gardetor.android.exceptions.DBException;

import java.util.ArrayList;
import java.util.List;

public class HisSearchDaoImpl extends BaseDaoImpl implements HisSearchDao {
	
	private static HisSearchDao instance = null;
	
	private HisSearchDaoImpl(){}
	
	public static synchronized HisSearchDao getInstance(){
		if(instance == null){
			instance = new HisSearchDaoImpl();
		}
		return instance;
	}
	
	@Override
	public boolean saveOrUpdate(HisSearch search) throws DBException {
		boolean result = false;
		StringBuffer sb = new StringBuffer();
		if(search == null){
			return false;
		}
		if(search.getId() != null){
			// Parameters are collected in placeholder order, keywords first when present and id
			// last, so the array lines up with the ? marks.
			List<Object> updateParams = new ArrayList<Object>();
			sb.append("UPDATE his_search SET id=id");
			// id=id keeps the SET list valid when no column is given.
			if(search.getKeywords() != null){
				sb.append(",keywords=?");
				updateParams.add(search.getKeywords());
			}
			sb.append(" WHERE id=?");
			updateParams.add(search.getId());
			Log.d("his_search update sql-->", sb.toString());
			getDBOperator().execQuery(sb.toString(),updateParams.toArray());
			result = true;
		}else{
			sb.append("INSERT INTO his_search(keywords,create_time,type) VALUES (?,?,?)");
			Log.d("his_search insert sql-->", sb.toString());
			Object[] params = new Object[]{
					search.getKeywords(),
					search.getCreatetime(),
					search.getType()
			};
			getDBOperator().execQuery(sb.toString(),params);
			result = true;
		}
		return result;
	}

	@Override
	public List<HisSearch> getHisSearchs(int selectNum) throws DBException {
		List<HisSearch> results  = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM his_search ORDER BY create_time DESC ");
		// A positive selectNum caps the result at the newest selectNum rows, so 5 gives the five
		// latest; zero or less returns all rows.
		if(selectNum>0){
			sb.append(" LIMIT 0,"+selectNum);
		}
		Log.d("his_search selectList sql-->", sb.toString());
		Cursor cursor = getDBOperator().openQuery(sb.toString(), null);
		// No rows gives null rather than an empty list.
		if(cursor!=null && cursor.getCount()>0){
			results = new ArrayList<HisSearch>();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				HisSearch hs = new HisSearch(cursor);
				results.add(hs);
			}
		}
		cursor.close();
		return results;
	}

	@Override
	public boolean deleteById(Long id) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		// true means an id was given and the delete ran, whether or not a row matched.
		if(id != null){
			sql.append("DELETE FROM his_search WHERE id=?");
			Log.d("his_search delete sql-->", sql.toString().replace("?", id+""));
			getDBOperator().execQuery(sql.toString(),new String[]{id+""});
			result = true;
		}
		return result;
	}

	@Override
	public boolean isExist(String keywords) throws DBException {
		boolean result = false;
		// Matching is exact string equality on keywords.
		String sql = "SELECT count(ID) as NUM FROM his_search WHERE keywords=?";
		Log.d("his_search exist sql-->", sql.replace("?", keywords));
		Cursor cursor = getDBOperator().openQuery(sql, new String[]{keywords});

		if(cursor != null){
			// The count is read through the NUM alias; any count above zero, such as two rows with
			// the same keywords, yields true.
			Long num = cursor.getLong(cursor.getColumnIndex("NUM"));
			if(num !=null && num>0){
				result = true;
			}else{
				result = false;
			}
		}
		cursor.close();
		return result;
	}

}
