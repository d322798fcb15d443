/*
 * Singleton that asks appVersion.do for the latest version details and wraps a successful reply in
 * a SoftUpdate.
 */
package com.gardetor.android.webapi;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.core.AppException;
import com.gardetor.android.domain.SoftUpdate;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.android.core.AppConfig;

/**
 * @desc:获得软件更新的对象  
 */
public class SoftUpdateApi {
	public static SoftUpdateApi instance = null;
	
	private SoftUpdateApi(){
	}
	
	public static synchronized SoftUpdateApi getInstance(){
		if(instance == null){
			instance = new SoftUpdateApi();
		}
		return instance;
	}
	
	/**
     * 检测软件更新
     */
    public SoftUpdate checkUpdate(Handler mHandler) throws AppException {
		SoftUpdate soft = null;
        String url = AppConfig.WEB_API_ROOT + "appVersion.do";
        JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),mHandler);
        // A missing reply is reported as an IO AppException, while a reply whose result is not
        // "true" returns null, so callers can tell a network failure from a reply with no update
        // data.
        if(jsonObject == null){
        	throw AppException.io(null);
        }
        if(jsonObject != null && jsonObject.getString("result").equals("true")){
        	soft = new SoftUpdate(jsonObject);
        }
        return soft;
    }
}
