/*
 * Sends user feedback to appSuggestion.do by building query parameters from a Feedback, and
 * reports whether the server answered with result "true".
 */
package com.gardetor.android.webapi;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.Feedback;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.android.core.AppConfig;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackApi {
	
	public static FeedbackApi instance = null;
	
	private FeedbackApi(){}
	
	public static FeedbackApi getInstance(){
		if(instance == null){
			instance = new FeedbackApi();
		}
		return instance;
	}
	
	/*
	 * 提交用户意见
	 */
	public boolean setfeedbackdate(Feedback feedback,Handler mHandler){
		boolean result = false;
		// A null feedback returns false without sending any request.
		if(feedback != null){
			String url =  AppConfig.WEB_API_ROOT + "appSuggestion.do";
			if(feedback.getMobilePhone()!=null && !feedback.getMobilePhone().equals("")){
				// The phone number is sent as the name parameter. Each later parameter uses ? if
				// no parameter has been added yet, otherwise &.
				url += "?name=" + URLEncoder.encode(feedback.getMobilePhone()+"");
			}
			if(feedback.getContent()!= null){
				// Content is added whenever it is non-null, even when it is empty.
				url += (url.contains("?") ? "&" : "?") + "content=" +URLEncoder.encode(feedback.getContent());
			}
			if(feedback.getQq()!=null && !feedback.getQq().equals("")){
				String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(feedback.getQq());
				boolean isMatched = matcher.matches();
				String separator = url.contains("?") ? "&" : "?";
				if(!isMatched){
					url += separator + "email=" +URLEncoder.encode(feedback.getQq()+"@qq.com");
				}else{
					url += separator + "email=" +URLEncoder.encode(feedback.getQq());
				}
			}
			
			JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),mHandler);
			if(jsonObject != null && jsonObject.getString("result").equals("true")){
				result = true; 
			}
		}
		return result;
	}
}
