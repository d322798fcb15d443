/*
 * Singleton that posts to a caller-given path under AppConfig.WEB_API_ROOT and turns the categorys
 * array of a successful JSON reply into Category objects.
 */
package com.gardetor.android.webapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.Category;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.android.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryApi {
	
	public static CategoryApi instance = null;
	
	private CategoryApi(){}
	
	public static synchronized  CategoryApi getInstance(){
		if(instance == null){
			instance = new CategoryApi();
		}
		return instance;
	}
	
	public List<Category> getCategorys(String WSUrl,BaseHandler handler) {
		List<Category> results = null;
		String url = AppConfig.WEB_API_ROOT+WSUrl;
		JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),handler);
		// Returns null, not an empty list, when the reply is missing, its result is not "true", or
		// the array is absent or empty, so callers must check for null.
		if(jsonObject != null && jsonObject.getString("result").equals("true")){
			JSONArray array = jsonObject.getJSONArray("categorys");
			if(array != null && array.size()>0){
				results = new ArrayList<Category>();
				for(Object obj:array){
					Category category = new Category((JSONObject)obj);
					results.add(category);
				}
			}
		}
		return results;
	}
}
