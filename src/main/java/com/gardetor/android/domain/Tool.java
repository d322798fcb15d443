/*
 * Value object for a tool entry with id, code, name and sort order. It can be built from explicit
 * values, from a fastjson object with camel-case keys, or from a Cursor row with upper-case column
 * names.
 */
package com.gardetor.android.domain;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.base.Base;

public class Tool extends Base {
	private static final long serialVersionUID = -3315023094564323668L;
	private Long id;
	private String toolCode;
	private String toolName;
	/**
	 * Primitive int, so it is 0 whenever no value was set.
	 */
	private int order;

	public Tool() {

	}

	public Tool(Long id, String toolCode, String toolName, int order) {
		this.id = id;
		this.toolCode = toolCode;
		this.toolName = toolName;
		this.order = order;
	}

	/**
	 * getIntValue yields 0 when the order key is absent, while getLong gives a null id.
	 */
	public Tool(JSONObject jsonObject) {
		this.id = jsonObject.getLong("id");
		this.toolCode = jsonObject.getString("toolCode");
		this.toolName = jsonObject.getString("toolName");
		this.order = jsonObject.getIntValue("order");
	}
	/**
	 * Column names differ from the JSON keys; the order is read from TOOL_ORDER, and the cursor
	 * must already sit on a row.
	 */
	public Tool(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("ID"));
		this.toolCode = c.getString(c.getColumnIndex("TOOL_CODE"));
		this.toolName = c.getString(c.getColumnIndex("TOOL_NAME"));
		this.order = c.getInt(c.getColumnIndex("TOOL_ORDER"));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getToolName() {
		return toolName;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public String getToolCode() {
		return toolCode;
	}

	public void setToolCode(String toolCode) {
		this.toolCode = toolCode;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
