package com.gardetor.android.domain;

import android.database.Cursor;

import com.gardetor.android.domain.base.Base;

/**
 * 搜索历史，对应 his_search 表；type 0 为本地输入的搜索。
 */
public class HisSearch extends Base {
	private static final long serialVersionUID = 5216398571247763802L;
	private Long id;
	private String keywords;
	private String createtime;
	private Integer type;

	public HisSearch() {
	}

	public HisSearch(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.keywords = c.getString(c.getColumnIndex("keywords"));
		this.createtime = c.getString(c.getColumnIndex("create_time"));
		this.type = c.getInt(c.getColumnIndex("type"));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
