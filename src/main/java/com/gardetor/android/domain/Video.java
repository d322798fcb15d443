/*
 * Video record used by the web API, the local database and the history lists. It is filled from a
 * Cursor row with snake_case columns or from a fastjson object with camel-case keys. The numeric
 * vid is derived from the text ency_id through getVideoID, both when built from JSON and on every
 * getVid call.
 */
package com.gardetor.android.domain;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.base.Base;

import java.io.Serializable;
import java.util.List;

public class Video extends Base implements Serializable {
	/**
	 * History type codes that HisDownloadLogic and HisPlayLogic pass to VideoDaoImpl: 1 download,
	 * 2 played, 3 favourite.
	 */
	public static final int HIS_TYPE_DOWNLOAD = 1;
	public static final int HIS_TYPE_PLAYED = 2;
	public static final int HIS_TYPE_FAV = 3;
	private static final long serialVersionUID = 6858375983674468691L;
	private Long id;
	private Long vid;
	private String ency_id;
	private String title;
	private String description;
	private Integer length;
	private String url;
	private String url_hd;
	private String url_fl;
	private String img_path;
	private Integer view_count;
	private Integer comment_count;
	private String create_time;
	private Long file_size;
	private Integer video_type;
	private Integer state;
	/**
	 * Neither constructor sets this, so it stays null until setSteps is called.
	 */
	private List<Video_step> steps;

	public Video() {

	}

	/**
	 * The cursor must sit on a row, and every column read here except state must be selected by
	 * the query.
	 */
	public Video(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.vid = c.getLong(c.getColumnIndex("vid"));
		this.ency_id = c.getString(c.getColumnIndex("ency_id"));
		this.title = c.getString(c.getColumnIndex("title"));
		this.description = c.getString(c.getColumnIndex("description"));
		this.length = c.getInt(c.getColumnIndex("length"));
		this.url = c.getString(c.getColumnIndex("url"));
		this.url_hd = c.getString(c.getColumnIndex("url_hd"));
		this.url_fl = c.getString(c.getColumnIndex("url_fl"));
		this.img_path = c.getString(c.getColumnIndex("img_path"));
		this.view_count = c.getInt(c.getColumnIndex("view_count"));
		this.comment_count = c.getInt(c.getColumnIndex("comment_count"));
		this.create_time = c.getString(c.getColumnIndex("create_time"));
		this.file_size = c.getLong(c.getColumnIndex("file_size"));
		this.video_type = c.getInt(c.getColumnIndex("video_type"));
		// state is optional: a query that does not select it returns index -1, and the field is
		// left null instead of being read.
		int index = c.getColumnIndex("state");
		if (index != -1) {
			this.state = c.getInt(index);
		}
	}

	/**
	 * The JSON id becomes ency_id and vid is parsed from it; id stays null on this path.
	 */
	public Video(JSONObject jsonObject) {
		this.ency_id = jsonObject.getString("id");
		this.vid = Video.getVideoID(ency_id);
		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("descritpion");
		// getInteger and getLong give null for absent keys, so these boxed fields can be null
		// here, unlike on the Cursor path.
		this.length = jsonObject.getInteger("length");
		this.url = jsonObject.getString("fileUrl");
		this.url_hd = jsonObject.getString("fileUrlHD");
		this.url_fl = jsonObject.getString("fileUrlFL");
		this.img_path = jsonObject.getString("thumbnail");
		this.view_count = jsonObject.getInteger("accessCount");
		this.comment_count = jsonObject.getInteger("commentCount");
		this.create_time = jsonObject.getString("createTime");
		this.file_size = jsonObject.getLong("fileSize");
		this.video_type = jsonObject.getInteger("videoType");
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * When ency_id is set, vid is recomputed from it on every call and overwrites any value from
	 * setVid or the cursor; with ency_id null, the stored vid is returned.
	 */
	public Long getVid() {
		if (this.ency_id != null) {
			vid = Video.getVideoID(this.ency_id);
		}
		return vid;
	}

	public void setVid(Long vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_hd() {
		return url_hd;
	}

	public void setUrl_hd(String url_hd) {
		this.url_hd = url_hd;
	}

	public String getUrl_fl() {
		return url_fl;
	}

	public void setUrl_fl(String url_fl) {
		this.url_fl = url_fl;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	/**
	 * Both int and Integer overloads exist; an int argument picks this one and a boxed argument
	 * picks the Integer one.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	/**
	 * The field is unboxed to int, so comment_count must have been set before this is called.
	 */
	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public void setView_count(Integer view_count) {
		this.view_count = view_count;
	}

	public void setComment_count(Integer comment_count) {
		this.comment_count = comment_count;
	}

	public Integer getVideo_type() {
		return video_type;
	}

	public void setVideo_type(Integer video_type) {
		this.video_type = video_type;
	}

	public String getEncy_id() {
		return ency_id;
	}

	public void setEncy_id(String ency_id) {
		this.ency_id = ency_id;
	}

	/**
	 * Uses the text before the first dash, or the whole string if there is no dash: "123-abc"
	 * gives 123 and "456" gives 456. Null or empty input gives null. A leading dash leaves an
	 * empty prefix, and that or any non-numeric part makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public static Long getVideoID(String id) {
		Long videoId = null;
		if (id != null && !"".equals(id)) {
			int dashIndex = id.indexOf("-");
			if (dashIndex > -1) {
				String result = id.substring(0, dashIndex);
				videoId = Long.valueOf(result);
			} else {
				videoId = Long.valueOf(id);
			}

		}
		return videoId;
	}

	public Integer getLength() {
		return length;
	}

	public Integer getView_count() {
		return view_count;
	}

	public List<Video_step> getSteps() {
		return steps;
	}

	public void setSteps(List<Video_step> steps) {
		this.steps = steps;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getFile_size() {
		return file_size;
	}

	public void setFile_size(Long file_size) {
		this.file_size = file_size;
	}
}
