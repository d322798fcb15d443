package com.gardetor.android.webapi.core;

import com.gardetor.android.core.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 访问网站接口的公共请求数据
 */
public class WebDataApi {

	/**
	 * 每个请求都带的请求头：应用密钥
	 */
	public static Map<String, String> getHeaderValues() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(AppConfig.APP_KEY_HEADER, AppConfig.APP_SECRET);
		return headers;
	}
}
