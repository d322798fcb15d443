/*
 * Row of the favorites table. It is filled either by setters or directly from a Cursor that is
 * positioned on a row.
 */
package com.gardetor.android.domain;

import android.database.Cursor;

import com.gardetor.android.domain.base.Base;

/**
 * 我的收藏，对应 favorites 表(id, vid, create_time, status)。
 */
public class Favorite extends Base {
	private static final long serialVersionUID = 2970385536151760744L;
	private Long id;
	private Long vid;
	private String create_time;
	private Integer status;

	/**
	 * Empty object for building a new favorite with the setters.
	 */
	public Favorite() {
	}

	/**
	 * Columns are found by name, so their order in the query does not matter. The cursor must
	 * already be on a row.
	 */
	public Favorite(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.vid = c.getLong(c.getColumnIndex("vid"));
		this.create_time = c.getString(c.getColumnIndex("create_time"));
		// Status can be set only here, since the class has no setter for it.
		this.status = c.getInt(c.getColumnIndex("status"));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVid() {
		return vid;
	}

	public void setVid(Long vid) {
		this.vid = vid;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public Integer getStatus() {
		return status;
	}

}
