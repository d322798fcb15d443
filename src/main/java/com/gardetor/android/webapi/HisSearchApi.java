/*
 * Singleton that fetches hot search keywords from appTopKey.do and wraps each keyword in a
 * one-entry map.
 */
package com.gardetor.android.webapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.android.core.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HisSearchApi {

	public static HisSearchApi instance = null;

	private HisSearchApi() {
	}

	public static synchronized HisSearchApi getInstance() {
		if (instance == null) {
			instance = new HisSearchApi();
		}
		return instance;
	}

	/**
	 * 读取热门搜索关键词的接口,如果网络不好，则是null
	 * @param handler
	 * @return 
	 */
	public List<Map<String, String>> getHotSearchs(BaseHandler handler) {
		List<Map<String, String>> data = null;
		String url = AppConfig.WEB_API_ROOT + "appTopKey.do";
		System.out.println("headerValues=" + WebDataApi.getHeaderValues());
		JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),handler);
		if (jsonObject != null
				&& jsonObject.getString("result").equals("true")) {
			JSONArray array = jsonObject.getJSONArray("keys");
			Map<String, String> map = null;
			// Each element of keys becomes a map whose single key, keywords, holds the element's
			// toString value, so ["a","b"] yields two maps. An empty keys array gives an empty
			// list, while a missing reply, a result other than "true" or a missing array gives
			// null.
			if (array != null) {
				data = new ArrayList<Map<String, String>>();
				for (Object obj : array) {
					map = new HashMap<String, String>();
					map.put("keywords", obj.toString());
					data.add(map);
				}
			}
		}
		return data;
	}

}
