/*
 * Builds the database schema from one table of name and CREATE statement pairs. The map and the
 * array are both filled in one pass, so they keep the same order.
 */
package com.gardetor.android.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库表结构：表名与建表语句，表名顺序与 create_tables_sql 一致。
 */
public class AppConstant {

	/**
	 * Each row is {table name, CREATE statement}. Names must stay unique: a repeated name would
	 * keep one map entry but two array entries, and tables() would no longer line up with
	 * create_tables_sql.
	 */
	private static final String[][] TABLES = {
		{ "video", "CREATE TABLE IF NOT EXISTS video (id INTEGER PRIMARY KEY, vid INTEGER, ency_id TEXT, "
				+ "title TEXT, description TEXT, length INTEGER, url TEXT, url_hd TEXT, url_fl TEXT, "
				+ "img_path TEXT, view_count INTEGER, comment_count INTEGER, create_time TEXT, "
				+ "file_size INTEGER, video_type INTEGER)" },
		{ "video_step", "CREATE TABLE IF NOT EXISTS video_step (id INTEGER PRIMARY KEY, vid INTEGER, "
				+ "code TEXT, content TEXT, category INTEGER, sid INTEGER)" },
		{ "his_download", "CREATE TABLE IF NOT EXISTS his_download (id INTEGER PRIMARY KEY, vid INTEGER, "
				+ "video_size INTEGER, download_size INTEGER, state INTEGER, address TEXT, create_time TEXT)" },
		{ "his_play", "CREATE TABLE IF NOT EXISTS his_play (id INTEGER PRIMARY KEY, vid INTEGER, "
				+ "last_play REAL, create_time TEXT)" },
		{ "his_search", "CREATE TABLE IF NOT EXISTS his_search (id INTEGER PRIMARY KEY, keywords TEXT, "
				+ "create_time TEXT, type INTEGER)" },
		{ "favorites", "CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY, vid INTEGER, "
				+ "create_time TEXT, status INTEGER)" } };

	/** 表名 -> 建表语句 */
	public static final Map<String, String> tablesMap = new LinkedHashMap<String, String>();

	/**
	 * Sized from TABLES and filled by the static block, so index i holds the statement for the
	 * i-th name that tables() returns.
	 */
	public static final String[] create_tables_sql = new String[TABLES.length];

	static {
		for (int i = 0; i < TABLES.length; i++) {
			tablesMap.put(TABLES[i][0], TABLES[i][1]);
			create_tables_sql[i] = TABLES[i][1];
		}
	}

	/**
	 * 应用的全部表名
	 */
	public static String[] tables() {
		// LinkedHashMap keeps insertion order, so the names come back in the same order as TABLES.
		// With six rows, this gives six names, "video" first.
		return tablesMap.keySet().toArray(new String[tablesMap.size()]);
	}
}
