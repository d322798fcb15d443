/*
 * Holds one SQL statement together with its bind arguments.
 */
package com.gardetor.android.domain;

/**
 * 一条带参数的 SQL，供 DBOperator.batchExecQueryWithArgs 在同一事务中执行。
 */
public class BatchSqlBean {
	private String sql;
	private Object[] params;

	public BatchSqlBean(String sql, Object[] params) {
		this.sql = sql;
		// The array is kept as given and is not copied.
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}
}
