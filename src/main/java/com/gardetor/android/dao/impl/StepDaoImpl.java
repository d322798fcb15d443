/*
 * Stores and reads video_step rows through the DB operator inherited from BaseDaoImpl, handed out
 * as a lazily created singleton. saveOrUpdate uses whether the step has an id to choose between a
 * partial UPDATE and a full INSERT. batchSave builds literal INSERT statements and passes the
 * whole list to the operator in one call. The finders turn each cursor row into a Video_step, and
 * deleteByVid removes the steps of one video.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.gardetor.android.dao.StepDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.domain.Video_step;
import com.gardetor.android.exceptions.DBException;

import java.util.ArrayList;
import java.util.List;

public class StepDaoImpl extends BaseDaoImpl implements StepDao {

	/**
	 * Holds the one instance returned by getInstance; the private constructor stops other code
	 * from creating more.
	 */
	private static StepDao instance = null;

	private StepDaoImpl(){

	}

	public static StepDao getInstance(){
		if(instance == null)
			instance = new StepDaoImpl();
		return instance;
	}

	/**
	 * When an id is present, only non-null fields are written, so null fields keep their stored
	 * values. For example, id 7 with only content set gives UPDATE video_step SET id=id,content=?
	 * WHERE id=? with ["text","7"]. Without an id, all five columns are inserted, nulls included.
	 * Returns false only for a null step.
	 */
	@Override
	public synchronized boolean saveOrUpdate(Video_step vs) throws DBException{
		boolean result = false;
		StringBuffer sb = new StringBuffer();	
		if(vs != null){
			if(vs.getId()!=null){		
				List<String> params = new ArrayList<String>();
				sb.append("UPDATE video_step SET id=id");
				// id=id keeps the SET list valid when no column is given.
				if(vs.getVid()!=null){
					sb.append(",vid=?");
					params.add(String.valueOf(vs.getVid()));
				}
				if(vs.getCode()!=null){
					sb.append(",code=?");
					params.add(String.valueOf(vs.getCode()));
				}
				if(vs.getContent()!=null){
					sb.append(",content=?");
					params.add(String.valueOf(vs.getContent()));
				}
				if(vs.getCategory()!=null){
					sb.append(",category=?");
					params.add(String.valueOf(vs.getCategory()));
				}
				if(vs.getSid()!=null){
					sb.append(",sid=?");
					params.add(String.valueOf(vs.getSid()));
				}
				sb.append(" WHERE id=?");
				params.add(String.valueOf(vs.getId()));
				Log.d("video_step update sql-->",sb.toString());
				super.getDBOperator().execQuery(sb.toString(), params.toArray(new String[params.size()]));
				result = true;
			}else{
				sb.append("INSERT INTO video_step(vid,code,content,category,sid) VALUES (?,?,?,?,?)");		
				Log.d("video_step insert sql-->", sb.toString());	
				Object[] params = new Object[]{vs.getVid(),vs.getCode(),vs.getContent(),vs.getCategory(),vs.getSid()};
				super.getDBOperator().execQuery(sb.toString(),params);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Each step is written into its own statement as text. Code and content are quoted by
	 * sqlEscapeString, while vid, category and sid are appended as they are, so a null one becomes
	 * the SQL word null. Returns true even for a null or empty list.
	 */
	@Override
	public boolean batchSave(List<Video_step> list) throws DBException {
		List<String> sqls = new ArrayList<String>();
		if(list!=null&&list.size()>0){
			for(Video_step vs:list){
				StringBuilder sb = new StringBuilder();	
				sb.append("INSERT INTO video_step(vid,code,content,category,sid) VALUES (");
				sb.append(vs.getVid()).append(",");
				sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(vs.getCode()))).append(",");
				sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(vs.getContent()))).append(",");
				sb.append(vs.getCategory()).append(",");
				sb.append(vs.getSid()).append(")");
				sqls.add(sb.toString());
			}
			Log.d("video_step batch insert sql-->", sqls.toString());
			super.getDBOperator().batchExecQuery(sqls);
			return true;
		}
		return true;
	}

	/**
	 * Returns null for a null id or when no row matches; the loop keeps the last row read.
	 */
	@Override
	public Video_step findStepById(Long id) throws DBException {
		Video_step vs = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();	
		if(id == null)
			return null;
		else{
			sb.append("SELECT * FROM video_step WHERE id=?");
			Log.d("video_step selectList sql-->", sb.toString());
			cursor = super.getDBOperator().openQuery(sb.toString(), new String[]{id+""});
			if(cursor!=null&&cursor.getCount()>0){
				while(!cursor.isAfterLast()){
					vs = new Video_step(cursor);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return vs;
	}

	/**
	 * Drops rows whose content is null, "null" or empty, and removes "null" from the content that
	 * remains; batchSave writes a null content as the quoted text 'null'. Returns null when no row
	 * matches and an empty list when every row is dropped.
	 */
	@Override
	public List<Video_step> findStepsByVid(Long vid) throws DBException {
		List<Video_step> list = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();	
		if(vid == null)
			return null;
		else{
			sb.append("SELECT * FROM video_step WHERE vid=?");
			Log.d("video_step selectList sql-->", sb.toString());
			cursor = super.getDBOperator().openQuery(sb.toString(), new String[]{vid+""});
			if(cursor!=null&&cursor.getCount()>0){
				list = new ArrayList<Video_step>();
				while(!cursor.isAfterLast()){
					Video_step vs = new Video_step(cursor);
					if(vs.getContent()!=null&&!vs.getContent().equals("null")&&!vs.getContent().equals("")){
						vs.setContent(vs.getContent().replace("null", ""));
						list.add(vs);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * True means the DELETE was issued, not that a row was removed; the vid is substituted into
	 * the logged text only.
	 */
	@Override
	public boolean deleteByVid(Long vid) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();			
		if(vid!=null){
			sql.append("DELETE FROM video_step WHERE vid=?");
			Log.d("video_step delete sql-->", sql.toString().replace("?", vid+""));	
			super.getDBOperator().execQuery(sql.toString(), new String[]{vid+""});
			result = true;
		}
		return result;
	}

}
