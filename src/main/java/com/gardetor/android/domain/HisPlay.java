/*
 * Plain record of one history row: id, vid, a float last_play value and a text creation time,
 * filled by setters or from a Cursor row.
 */
package com.gardetor.android.domain;

import android.database.Cursor;

import com.gardetor.android.domain.base.Base;

public class HisPlay extends Base {
	private Long id;
	private Long vid;
	private Float last_play;
	private String create_time;

	public HisPlay() {
	}

	/**
	 * Columns are read by lower-case name from the cursor's current row, so the cursor must
	 * already be positioned; none of these columns is optional, unlike Video's state.
	 */
	public HisPlay(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.vid = c.getLong(c.getColumnIndex("vid"));
		this.last_play = c.getFloat(c.getColumnIndex("last_play"));
		this.create_time = c.getString(c.getColumnIndex("create_time"));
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

	public Float getLast_play() {
		return last_play;
	}

	public void setLast_play(Float last_play) {
		this.last_play = last_play;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
