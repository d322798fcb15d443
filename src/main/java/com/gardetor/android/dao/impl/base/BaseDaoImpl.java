/*
 * Counts rows with a query, then, if any exist, builds a Pagination and has the caller's
 * OnPageListener load the current page into it. The DBOperator is opened lazily from the
 * configured database path and kept in a static field shared by all instances.
 */
package com.gardetor.android.dao.impl.base;

import android.database.Cursor;

import com.gardetor.android.core.AppConfig;
import com.gardetor.android.core.DBOperator;
import com.gardetor.android.dao.base.BaseDao;
import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public class BaseDaoImpl implements BaseDao {
	/**
	 * Shared by every instance; created on the first getDBOperator call and then reused.
	 */
	private static DBOperator dbOperator = null;
	public DBOperator getDBOperator() {
		if (dbOperator == null) {
			dbOperator = DBOperator.getInstance(AppConfig.getDBFilePath());
		}
		return dbOperator;
	}

	public <Base> Pagination<Base> getPagination(String countSqlId, int curPage,
			int pageSize, String[] params, OnPageListener<Base> listener)
			throws DBException {
		Pagination<Base> pagination = null;
		// The first column of the returned row is read as the total count; a null cursor leaves
		// count at 0.
		Cursor cursor = this.getDBOperator().openQuery(countSqlId, params);
		int count = 0;
		if (cursor != null) {
			count = cursor.getInt(0);
			cursor.close();
		}
		// With no rows the method returns null and the listener is never called, so callers must
		// handle a null result.
		if (count > 0) {
			pagination = new Pagination<Base>(count, curPage, pageSize);
			// The pagination is handed over before queryForList so the callback can read its
			// count, page and size through getInstance.
			listener.setInstance(pagination);
			List<Base> dataList = listener.queryForList(curPage);
			pagination.setDataList(dataList);
			listener.setInstance(pagination);
		}
		return pagination;
	}

}
