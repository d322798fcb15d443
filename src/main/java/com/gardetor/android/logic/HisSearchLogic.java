/*
 * Keeps the local search history and fetches hot search words from the server. Saving skips empty
 * or already stored keywords and gives each new entry the current time in milliseconds as text,
 * with type 0. Reading turns the stored entries into a plain keyword array.
 */
package com.gardetor.android.logic;

import com.gardetor.android.common.utils.StringUtils;
import com.gardetor.android.dao.impl.HisSearchDaoImpl;
import com.gardetor.android.domain.HisSearch;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.base.BaseLogic;
import com.gardetor.android.webapi.HisSearchApi;

import java.util.List;
import java.util.Map;

public class HisSearchLogic extends BaseLogic {
	private static HisSearchLogic instance = null;

	private HisSearchLogic() {

	}

	public static HisSearchLogic getInstance() {
		if (instance == null) {
			instance = new HisSearchLogic();
		}
		return instance;
	}

	/**
	 * 保存历史搜索热词
	 * @param keywords
	 * @return
	 * @throws DBException
	 */
	public boolean savedHissearch(String keywords) throws DBException {
		boolean result = false;
		// Empty keywords, and keywords isExist already finds, return false without writing;
		// otherwise the result of saveOrUpdate is returned.
		if (!StringUtils.isEmpty(keywords)) {
			boolean exist = HisSearchDaoImpl.getInstance().isExist(keywords);
			if (!exist) {
				HisSearch search = new HisSearch();
				// Epoch milliseconds converted to a string, so a clock value of 1234 is stored as
				// "1234".
				search.setCreatetime(System.currentTimeMillis() + "");
				search.setKeywords(keywords);
				search.setType(0);
				result = HisSearchDaoImpl.getInstance().saveOrUpdate(search);
			}
		}
		return result;
	}
	/**
	 * 取得服务器搜索热词
	 * @param h
	 * @return
	 */
	public List<Map<String, String>> getHotsearchs(BaseHandler h) {
		return HisSearchApi.getInstance().getHotSearchs(h);
	}
	/**
	 * 取得本地搜索历史
	 * @param selectNum
	 * @return
	 * @throws DBException
	 */
	public String[] getHissearchs(int selectNum) throws DBException {
		// Returns null, not an empty array, when the DAO gives null or no rows, so callers must
		// check for null before reading the length.
		String[] array = null;
		int i = 0;
		List<HisSearch> searchs = HisSearchDaoImpl.getInstance()
				.getHisSearchs(selectNum);
		if (searchs != null && searchs.size() > 0) {
			array = new String[searchs.size()];
			// Keywords are copied in the order the DAO returns the entries.
			for (HisSearch s : searchs) {
				array[i] = s.getKeywords();
				i++;
			}
		}
		return array;
	}
}
