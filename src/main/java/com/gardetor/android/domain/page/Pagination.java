package com.gardetor.android.domain.page;

import java.util.List;

/**
 * 分页对象：curPage 从 1 起，count 为总记录数。
 */
public class Pagination<T> {
	private int count;
	private int curPage;
	private int pageSize;
	private List<T> dataList;

	public Pagination(int count, int curPage, int pageSize) {
		this.count = count;
		this.curPage = curPage;
		this.pageSize = pageSize;
	}

	/**
	 * 本页第一条记录的偏移，如第 2 页、每页 10 条为 10
	 */
	public int getStartRow() {
		return (curPage - 1) * pageSize;
	}

	/**
	 * 本页之后还有记录，即 curPage 小于总页数
	 */
	public boolean isHasNextPage() {
		return curPage < (count + pageSize - 1) / pageSize;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}
}
