/*
 * Immutable video category whose id and name are read from a JSON object.
 */
package com.gardetor.android.domain;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.base.Base;

/**
 * 视频分类，由接口返回的 JSON("id"、"name")构造。
 */
public class Category extends Base {
	private static final long serialVersionUID = -4107937542231906733L;
	private Long id;
	private String name;

	public Category(JSONObject jsonObject) {
		// getLong gives a Long, which is null when the "id" key is absent.
		this.id = jsonObject.getLong("id");
		this.name = jsonObject.getString("name");
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
