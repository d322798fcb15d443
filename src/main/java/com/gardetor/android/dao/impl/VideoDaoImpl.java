/*
 * Stores and queries video rows and joins them with the download, play and favorites history
 * tables through the DB operator from BaseDaoImpl, as a lazily created singleton. saveOrUpdate
 * updates only the set fields of a video that has an id, and otherwise inserts all thirteen
 * columns. The history methods pick their SQL by hisType. getHisVideos reads a window of rows, and
 * listHisVideos passes a count query to the base class pagination. filterVideos lists downloaded
 * videos in a given state, leaving out the vids it is given.
 */
package com.gardetor.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import com.gardetor.android.dao.VideoDao;
import com.gardetor.android.dao.impl.base.BaseDaoImpl;
import com.gardetor.android.dao.impl.base.OnPageListener;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.ArrayList;
import java.util.List;

public class VideoDaoImpl extends BaseDaoImpl implements VideoDao {

	private static VideoDao instance = null;

	private VideoDaoImpl(){

	}

	public static VideoDao getInstance(){
		if(instance == null)
			instance = new VideoDaoImpl();
		return instance;
	}

	/**
	 * On update, length, view_count and comment_count are skipped when zero rather than when null.
	 * getLength and getView_count are unboxed with intValue, so they must be non-null here. All
	 * other fields are skipped when null. For example, id 3 with only title "A" gives UPDATE video
	 * SET id=id,title=? WHERE id=? with ["A","3"].
	 */
	@Override
	public boolean saveOrUpdate(Video v) throws DBException {
		boolean result = false;
		StringBuffer sb = new StringBuffer();	
		if(v == null)
			return false;
		else{
			if(v.getId()!=null){				
				List<String> params = new ArrayList<String>();
				sb.append("UPDATE video SET id=id");
				// id=id keeps the SET list valid when no column is given.
				if(v.getVid() != null){
					sb.append(",vid=?");
					params.add(String.valueOf(v.getVid()));
				}
				if(v.getTitle()!=null){
					sb.append(",title=?");
					params.add(String.valueOf(v.getTitle()));
				}
				if(v.getDescription()!=null){
					sb.append(",description=?");
					params.add(String.valueOf(v.getDescription()));
				}
				if(v.getLength().intValue()!=0){
					sb.append(",length=?");
					params.add(String.valueOf(v.getLength()));
				}
				if(v.getUrl()!=null){
					sb.append(",url=?");
					params.add(String.valueOf(v.getUrl()));
				}
				if(v.getUrl_hd()!=null){
					sb.append(",url_hd=?");
					params.add(String.valueOf(v.getUrl_hd()));
				}
				if(v.getUrl_fl()!=null){
					sb.append(",url_fl=?");
					params.add(String.valueOf(v.getUrl_fl()));
				}
				if(v.getImg_path()!=null){
					sb.append(",img_path=?");
					params.add(String.valueOf(v.getImg_path()));
				}
				if(v.getView_count().intValue()!=0){
					sb.append(",view_count=?");
					params.add(String.valueOf(v.getView_count()));
				}
				if(v.getComment_count()!=0){
					sb.append(",comment_count=?");
					params.add(String.valueOf(v.getComment_count()));
				}
				if(v.getCreate_time()!=null){
					sb.append(",create_time=?");
					params.add(String.valueOf(v.getCreate_time()));
				}
				if(v.getFile_size()!=null){
					sb.append(",file_size=?");
					params.add(String.valueOf(v.getFile_size()));
				}
				if(v.getVideo_type()!=null){
					sb.append(",video_type=?");
					params.add(String.valueOf(v.getVideo_type()));
				}
				sb.append(" WHERE id=?");
				params.add(String.valueOf(v.getId()));
				Log.d("video update sql-->",sb.toString());
				super.getDBOperator().execQuery(sb.toString(), params.toArray(new String[params.size()]));
				result = true;
			}else{
				sb.append("INSERT INTO video(vid,title,description,length,url,url_hd,url_fl,img_path,view_count,comment_count,create_time,file_size,video_type) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// Values are bound by position, so this array must keep the column order of the
				// INSERT above.
				Object[] params = new Object[]{
						v.getVid(),
						v.getTitle(),
						v.getDescription(),
						v.getLength(),
						v.getUrl(),
						v.getUrl_hd(),
						v.getUrl_fl(),
						v.getImg_path(),
						v.getView_count(),
						v.getComment_count(),
						v.getCreate_time(),
						v.getFile_size(),
						v.getVideo_type()};
				Log.d("video insert sql-->", sb.toString());	
				super.getDBOperator().execQuery(sb.toString(), params);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads the whole table with no filter or order, and returns null rather than an empty list
	 * when it has no rows.
	 */
	@Override
	public List<Video> getVideo() throws DBException {
		List<Video> list = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM video ");
		Log.d("video selectList sql-->", sb.toString());	
		cursor = super.getDBOperator().openQuery(sb.toString(), null);
		if(cursor!=null&&cursor.getCount()>0){
			list = new ArrayList<Video>();
			while(!cursor.isAfterLast()){
				Video v = new Video(cursor);
				list.add(v);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public Video findVideoById(Long id) throws DBException {
		Video v = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();	
		if(id == null)
			return null;
		else{
			sb.append("SELECT * FROM video WHERE id=?");
			Log.d("video selectList sql-->", sb.toString());
			cursor = super.getDBOperator().openQuery(sb.toString(), new String[]{id+""});
			if(cursor!=null&&cursor.getCount()>0){
				while(!cursor.isAfterLast()){
					v = new Video(cursor);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return v;
	}

	/**
	 * Matches the vid column that the history tables join on, not the row id; if several rows
	 * share a vid, the last one read is returned.
	 */
	@Override
	public Video findVideoByVid(Long vid) throws DBException {
		Video v = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();	
		if(vid == null)
			return null;
		else{
			sb.append("SELECT * FROM video WHERE vid=?");
			Log.d("video selectList sql-->", sb.toString());
			cursor = super.getDBOperator().openQuery(sb.toString(), new String[]{vid+""});
			if(cursor!=null&&cursor.getCount()>0){
				while(!cursor.isAfterLast()){
					v = new Video(cursor);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return v;
	}

	/**
	 * True means the statement was issued, not that a row existed.
	 */
	@Override
	public boolean deleteById(Long id) throws DBException {
		boolean result = false;
		StringBuffer sql = new StringBuffer();			
		if(id!=null){
			sql.append("DELETE FROM video WHERE id=?");
			Log.d("video delete sql-->", sql.toString().replace("?", id+""));	
			super.getDBOperator().execQuery(sql.toString(), new String[]{id+""});
			result = true;
		}
		return result;
	}

	/**
	 * start and end are spliced in as LIMIT start,end, which SQLite reads as offset and count, so
	 * start 20 with end 10 yields rows 21 to 30; pageNo is not used. Downloads are limited to
	 * state 2. Played and favorite rows also LEFT JOIN his_download, so each video carries its
	 * download state, null if it was never downloaded.
	 */
	@Override
	public List<Video> getHisVideos(int hisType,int pageNo,int start,int end) throws DBException {
		List<Video> list = null;
		Cursor cursor = null;
		String sql = "";
		if(hisType == Video.HIS_TYPE_DOWNLOAD)
			sql = "SELECT v.*,hd.state FROM his_download hd LEFT JOIN video v ON v.vid=hd.vid WHERE hd.state=2 ORDER BY hd.create_time DESC LIMIT "+start+","+end;
		else if(hisType == Video.HIS_TYPE_PLAYED)
			sql = "SELECT v.*,hd.state FROM his_play hp LEFT JOIN video v ON v.vid=hp.vid LEFT JOIN his_download hd ON v.vid=hd.vid ORDER BY hp.create_time DESC LIMIT "+start+","+end;
		else if(hisType == Video.HIS_TYPE_FAV)
			sql = "SELECT v.*,hd.state FROM favorites f LEFT JOIN video v ON v.vid=f.vid LEFT JOIN his_download hd ON v.vid=hd.vid ORDER BY f.create_time DESC LIMIT "+start+","+end;
		Log.d("his selectList sql-->", sql);	
		cursor = super.getDBOperator().openQuery(sql,null);
		if(cursor!=null&&cursor.getCount()>0){
			list = new ArrayList<Video>();
			while(!cursor.isAfterLast()){
				Video video = new Video(cursor);
				list.add(video);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Only the count query depends on hisType. It uses the same history table as getHisVideos, and
	 * for downloads the same state=2 filter. pageNo, pageSize and the listener go straight to
	 * getPagination with null as its fourth argument.
	 */
	@Override
	public Pagination<Video> listHisVideos(int hisType,int pageNo,int pageSize,
			OnPageListener<Video> listener)throws DBException {
		String countSqlId = "";
		if(hisType == Video.HIS_TYPE_DOWNLOAD)
			countSqlId = "SELECT count(hd.id) num FROM his_download hd LEFT JOIN video v ON v.vid=hd.vid WHERE hd.state=2";
		else if(hisType == Video.HIS_TYPE_PLAYED)
			countSqlId = "SELECT count(hp.id) num FROM his_play hp LEFT JOIN video v ON v.vid=hp.vid";
		else if(hisType == Video.HIS_TYPE_FAV)
			countSqlId = "SELECT count(hp.id) num FROM favorites hp LEFT JOIN video v ON v.vid=hp.vid";
		Pagination<Video> page = super.getPagination(countSqlId, pageNo, pageSize, null, listener);
		Log.d("his selectList count sql-->", countSqlId);
		return page;
	}

	/**
	 * The vids are joined with commas and spliced into the SQL unquoted. For example, {"5","9"}
	 * gives NOT IN(5,9), and an empty array adds no clause. The state is bound on the join, so
	 * WHERE v.id IS NOT NULL drops any download whose state differs or that has no video row.
	 */
	@Override
	public List<Video> filterVideos(int state, String[] vids) throws DBException {
		String videoIds = null;
		if(vids!=null){
			StringBuffer vIds = new StringBuffer();
			for(String vid : vids){
				vIds.append(vid).append(",");
			}
			if(vIds!=null&&vIds.toString().contains(","))
				videoIds = vIds.substring(0, vIds.length()-1);
		}
		List<Video> list = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT v.* FROM his_download hd LEFT JOIN video v ON hd.vid=v.vid AND hd.state=? WHERE v.id IS NOT NULL ");
		if(videoIds!=null){
			sb.append("AND hd.vid NOT IN("+videoIds+") ");
		}
		Log.d("video selectList sql-->", sb.toString());
		cursor = super.getDBOperator().openQuery(sb.toString(), new String[]{state+""});
		if(cursor!=null&&cursor.getCount()>0){
			list = new ArrayList<Video>();
			while(!cursor.isAfterLast()){
				Video v = new Video(cursor);
				list.add(v);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

}
