/*
 * Implements FavoriteDao as a lazily created singleton over the favorites table, using the
 * database operator inherited from BaseDaoImpl. saveOrUdate chooses between update and insert by
 * whether the record has an id. Reads map each cursor row through the Favorite(Cursor)
 * constructor. The paged listing hands a count query to getPagination, and each method logs its
 * SQL.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import com.gardetor.android.dao.FavoriteDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Favorite;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDaoImpl extends BaseDaoImpl implements FavoriteDao {
	
	private static FavoriteDao instance = null;
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private FavoriteDaoImpl(){}
	
	public static synchronized FavoriteDao getInstance(){
		if(instance == null){
			instance = new FavoriteDaoImpl();
		}
		return instance;
	}

	@Override
	public boolean saveOrUdate(Favorite fav) throws DBException {
		StringBuffer sb = new StringBuffer();
		// result becomes true whenever the chosen statement runs without throwing; only a null fav
		// gives false.
		boolean result = false;
		if(fav==null)
			return false;
		
		// A non-null id means the row already exists and is updated in place by that id; otherwise
		// a new row is inserted. status is written only on insert.
		if(fav.getId()!=null){
			sb.append("UPDATE favorites SET id=id");
			// Each non-null column is set; id=id keeps the list valid when there is none.
			if(fav.getVid() != null){
				sb.append(",vid='"+fav.getVid()+"'");
			}
			if(fav.getCreate_time()!=null){
				sb.append(",create_time='"+fav.getCreate_time()+"'");
			}
			sb.append(" WHERE id=" +fav.getId());
			Log.d("fav update sql-->", sb.toString());
			getDBOperator().execQuery(sb.toString());
			result = true;
		}else{
			sb.append("INSERT INTO favorites(vid,create_time,status) VALUES ('");
			sb.append(fav.getVid()).append("','");
			sb.append(fav.getCreate_time()).append("','");
			sb.append(fav.getStatus()).append("')");
			Log.d("favorites insert sql-->", sb.toString());
			getDBOperator().execQuery(sb.toString());
			result = true;
		}
		return result;
	}

	@Override
	public Favorite findByVid(Long vid) throws DBException {
		Favorite fav = null;
		StringBuffer sb = new StringBuffer();
		if(vid == null){
			return null;
		}else{
			sb.append("SELECT * FROM favorites WHERE vid=?");
			Log.d("favorites select sql-->", sb.toString());
			
			Cursor cursor = getDBOperator().openQuery(sb.toString(), new String[]{vid+""});
			// When several rows share the vid, each one overwrites fav, so the last row the loop
			// visits is returned; no match leaves null.
			if (cursor != null && cursor.getCount() > 0) {
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					fav = new Favorite(cursor);
				}
			}
			cursor.close();
		}
		return fav;
	}

	@Override
	public List<Favorite> getFavoritesList(int hisType, int start, int pageSize)
			throws DBException {
		List<Favorite> results  = null;
		// start is a row offset. start 20 with pageSize 10 returns rows 21 to 30 by create_time,
		// newest first.
		String sql = "SELECT * FROM favorites f ORDER BY f.create_time DESC LIMIT "+start+","+pageSize;
		Log.d("favorites selectList sql-->", sql);
		Cursor cursor = getDBOperator().openQuery(sql, null);
		// No rows gives null rather than an empty list, so callers must check for null.
		if(cursor!=null && cursor.getCount()>0){
			results = new ArrayList<Favorite>();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				Favorite fav = new Favorite(cursor);
				results.add(fav);
			}
		}
		cursor.close();
		return results;
	}

	@Override
	public Pagination<Favorite> listFavoritesList(int hisType, int pageNo,
			int pageSize, OnPageListener<Favorite> listener)
			throws DBException {
		String countSqlId = "SELECT count(hd.id) num FROM favorites hd";
		// Only the count query is supplied here, with no bound parameters (null); the page itself
		// is built by getPagination together with the listener.
		Pagination<Favorite> page = super.getPagination(countSqlId, pageNo, pageSize, null,listener);
		Log.d("favorites selectList count sql-->", countSqlId);
		return page;
	}

	@Override
	public boolean delFavorite(Long vid) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		// Removes every row with this vid; true means a vid was given, not that a row was deleted.
		// The log line shows the vid in place of ? only for reading.
		if(vid != null){
			sql.append("DELETE FROM favorites WHERE vid=?");
			Log.d("favorites delete sql-->", sql.toString().replace("?", vid+""));
			getDBOperator().execQuery(sql.toString(),new String[]{vid+""});
			result = true;
		}
		return result;
	}

}
