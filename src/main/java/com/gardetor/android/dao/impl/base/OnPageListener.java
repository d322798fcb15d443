/*
 * Callback that BaseDaoImpl.getPagination uses to load one page of rows. It holds the Pagination
 * being built so queryForList can consult it.
 */
package com.gardetor.android.dao.impl.base;

import com.gardetor.android.domain.page.Pagination;
import com.gardetor.android.exceptions.DBException;

import java.util.List;

public abstract class OnPageListener<T> {
	private Pagination<T> instance;

	public Pagination<T> getInstance() {
		return instance;
	}

	public void setInstance(Pagination<T> instance) {
		this.instance = instance;
	}
	
	/**
	 * 取得分页数据，回调方法
	 * @param curPage
	 * @throws DBException
	 */
	public abstract List<T> queryForList(int curPage) throws DBException;
}
