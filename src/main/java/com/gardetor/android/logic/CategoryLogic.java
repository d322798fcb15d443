/*
 * Lazily created singleton that builds the category service path and hands the fetch, with the
 * handler, to CategoryApi.
 */
package com.gardetor.android.logic;

import com.gardetor.android.domain.Category;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.CategoryApi;

import java.util.List;

public class CategoryLogic {

	private static CategoryLogic instance = null;

	private CategoryLogic() {

	}

	public static CategoryLogic getInstance() {
		if (instance == null) {
			instance = new CategoryLogic();
		}
		return instance;
	}
	/**
	 * 根据类别id,取得子类别
	 * @param PId
	 * @param h
	 * @return
	 */
	public List<Category> getCategorys(Integer PId,BaseHandler h) {
		String WSUrl = null;
		// A null PId requests the top level; otherwise pid is appended, so PId 7 gives
		// appCategory.do?0&pid=7.
		if (PId == null) {
			WSUrl = "appCategory.do?0";
		} else {
			WSUrl = "appCategory.do?0&pid=" + PId;
		}
		return CategoryApi.getInstance().getCategorys(WSUrl,h);
	}
}
