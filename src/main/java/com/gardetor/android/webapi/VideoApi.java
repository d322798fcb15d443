/*
 * Singleton that reads video data from the web API: lists of videos, one video with its steps, and
 * a random video id for a given time. Each method posts to a URL under AppConfig.WEB_API_ROOT with
 * the shared header values and builds domain objects from the JSON reply.
 */
package com.gardetor.android.webapi;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.Video;
import com.gardetor.android.domain.Video_step;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.webapi.core.JsonDataApi;
import com.gardetor.android.webapi.core.WebDataApi;
import com.gardetor.android.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoApi {
	
	public static VideoApi instance = null;
	
	private VideoApi(){}
	
	public static synchronized VideoApi getInstance(){
		if(instance == null){
			instance = new VideoApi();
		}
		return instance;
	}
	
	public List<Video> getVideos(String WSUrl,BaseHandler handler) {
		List<Video> results = null;
		String url = AppConfig.WEB_API_ROOT+WSUrl;
		JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),handler);
		if(jsonObject != null && jsonObject.getString("result").equals("true")){
			JSONArray array = jsonObject.getJSONArray("videos");
			// Returns null rather than an empty list when the reply fails or the videos array is
			// empty.
			if(array != null && array.size()>0){
				results = new ArrayList<Video>();
				Video video = null;
				for(Object obj:array){
					 video = new Video((JSONObject)obj);
					results.add(video);
				}
			}
		}
		return results;
	}
	
	/**
	 * 通过视频id获得一个视频对象。
	 */
	public Video getVideoByVid(String WSUrl,BaseHandler handler)throws DBException{
		Video video = null;
		String url = AppConfig.WEB_API_ROOT+WSUrl;
		JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),handler);
		JSONArray jsonArray = null;
		List<Video_step> steps = new ArrayList<Video_step>();
		// Unlike the other calls, this one does not check the result field; any non-null reply is
		// turned into a Video.
		if(jsonObject != null ){
			video = new Video(jsonObject);
			jsonArray = (JSONArray) jsonObject.get("steps");
			if(jsonArray != null && jsonArray.size() > 0){
				for(Object step : jsonArray){
					Video_step videostep = new Video_step((JSONObject)step);
					// Steps with null, empty or literal "null" content are skipped. The rest get
					// the parent vid and lose every "null" substring, e.g. "nullMix well" becomes
					// "Mix well".
					if(videostep.getContent() == null || videostep.getContent().equals("")||videostep.getContent().equals("null")){
						continue;
					}
					videostep.setVid(video.getVid());
					videostep.setContent(videostep.getContent().replace("null", ""));
					steps.add(videostep);
				}
				// Steps are set only when the array has entries, so a video without steps keeps
				// whatever the Video constructor gave it.
				video.setSteps(steps);
			}
		}
		return video;
	}
	
	public Long getRandomVideo(long curTime, Handler mHandler){
		Long videoID = null;
		String url = AppConfig.WEB_API_ROOT + "appRandomVideo.do?time=";
		url += curTime;
		System.out.println("headerValues=" + WebDataApi.getHeaderValues());
		JSONObject jsonObject = JsonDataApi.getInstance().post4JsonResult(url, WebDataApi.getHeaderValues(),mHandler);
		if (jsonObject != null && jsonObject.getString("result").equals("true")){
			// The returned id string is passed to Video.getVideoID to get the numeric id; null is
			// returned when the reply fails.
			String encyId = jsonObject.getString("id");
			videoID = Video.getVideoID(encyId);
		}
		return videoID;
		
	}

}
