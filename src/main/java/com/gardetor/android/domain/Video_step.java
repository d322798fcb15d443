package com.gardetor.android.domain;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.base.Base;

/**
 * 视频的一个步骤，对应 video_step 表；vid 由调用方按所属视频设置。
 */
public class Video_step extends Base {
	private static final long serialVersionUID = 3391874502813564107L;
	private Long id;
	private Long vid;
	private String code;
	private String content;
	private Integer category;
	private Long sid;

	public Video_step(JSONObject jsonObject) {
		this.id = jsonObject.getLong("id");
		this.code = jsonObject.getString("code");
		this.content = jsonObject.getString("content");
		this.category = jsonObject.getInteger("category");
		this.sid = jsonObject.getLong("sid");
	}

	public Video_step(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.vid = c.getLong(c.getColumnIndex("vid"));
		this.code = c.getString(c.getColumnIndex("code"));
		this.content = c.getString(c.getColumnIndex("content"));
		this.category = c.getInt(c.getColumnIndex("category"));
		this.sid = c.getLong(c.getColumnIndex("sid"));
	}

	public Long getId() {
		return id;
	}

	public Long getVid() {
		return vid;
	}

	public void setVid(Long vid) {
		this.vid = vid;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getCategory() {
		return category;
	}

	public Long getSid() {
		return sid;
	}
}
