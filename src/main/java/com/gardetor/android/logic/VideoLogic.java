/*
 * Connects video screens to local storage and the remote web API. The save methods look up a
 * stored video by id and copy its id onto the incoming one before saving it through VideoDaoImpl.
 * The query methods build relative request paths, with an optional page number, and pass them with
 * the caller's handler to VideoApi. saveSteps replaces a video's stored steps, and
 * filterVideosByConditions hands filtering to the DAO.
 */
package com.gardetor.android.logic;

import com.gardetor.android.dao.impl.StepDaoImpl;
import com.gardetor.android.dao.impl.VideoDaoImpl;
import com.gardetor.android.domain.Video;
import com.gardetor.android.exceptions.DBException;
import com.gardetor.android.handlers.base.BaseHandler;
import com.gardetor.android.logic.base.BaseLogic;
import com.gardetor.android.webapi.VideoApi;

import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

public class VideoLogic extends BaseLogic {
    private static VideoLogic instance = null;

    private VideoLogic() {
    };

    /**
     * Creates the single instance lazily, without synchronization.
     */
    public static VideoLogic getInstance() {
        if (VideoLogic.instance == null) {
            VideoLogic.instance = new VideoLogic();
        }
        return VideoLogic.instance;
    }

    public void saveOrUpdateVideoList(List<Video> videoList) throws DBException {

        // Videos are looked up and saved one at a time, and an empty list does nothing.
        for (final Video v : videoList) {
            Video oldVideo = VideoDaoImpl.getInstance().findVideoById(v.getId());
            // 转换时需要直接指定ID
            if (oldVideo != null && oldVideo.getId() != null)
                v.setId(oldVideo.getId());

            VideoDaoImpl.getInstance().saveOrUpdate(v);
        }
    }

    public void saveOrUpdateVideo(Video video) throws DBException {
        Video oldVideo = VideoDaoImpl.getInstance().findVideoById(video.getId());
        // 转换时需要直接指定ID
        if (oldVideo != null && oldVideo.getId() != null)
            video.setId(oldVideo.getId());
        VideoDaoImpl.getInstance().saveOrUpdate(video);
    }

    public List<Video> searchResults(String keywords, BaseHandler h, Integer pageNo) throws HttpException {
        StringBuffer url = new StringBuffer("appSearch.do?key=");
        // Keywords are URL-encoded, so "green tea" becomes green+tea in the query.
        url.append(URLEncoder.encode(keywords));
        // A null pageNo omits the parameter; categoryResults builds the same way, e.g. id 7 and
        // page 2 give appCategoryVideo.do?appId=0&id=7&pageNo=2.
        if (pageNo != null) {
            url.append("&pageNo=").append(pageNo);
        }
        return VideoApi.getInstance().getVideos(url.toString(), h);
    }

    public List<Video> categoryResults(int categoryId, BaseHandler h, Integer pageNo) throws HttpException {
        StringBuffer url = new StringBuffer("appCategoryVideo.do?appId=0&id=" + categoryId);
        if (pageNo != null) {
            url.append("&pageNo=").append(pageNo);
        }
        return VideoApi.getInstance().getVideos(url.toString(), h);
    }

    public List<Video> getHotVideoList(BaseHandler h, Integer pageNo) {
        String url = "appVideoList.do";
        if (pageNo != null) {
            url = url + "?pageNo=" + pageNo;
        }
        return VideoApi.getInstance().getVideos(url, h);
    }

    public List<Video> getRelationVideoList(BaseHandler h, Long vid, Integer pageNo) {
        String url = "appVideoRelate.do?vid=" + vid;
        // Example: vid 42 and page 3 give appVideoRelate.do?vid=42&pageNo=3.
        String page = "&pageNo=";
        if (pageNo != null) {
            url = url + page + pageNo.toString();
        }
        return VideoApi.getInstance().getVideos(url, h);
    }

    public Video getVideoByVid(BaseHandler h, Long vid) throws DBException {
        Video video = null;
        String url = "appVideo.do?vid=";
        // A null or zero vid returns null without any request.
        if (vid != null && vid != 0) {
            url += vid.toString();
            video = VideoApi.getInstance().getVideoByVid(url, h);
        }
        return video;
    }

    /**
     * 存入步骤
     * @param video
     * @throws DBException
     */
    public void saveSteps(final Video video) throws DBException {
        // Existing steps are deleted first, so a video with no steps ends up with none stored.
        StepDaoImpl.getInstance().deleteByVid(video.getVid());
        if (video != null && video.getSteps() != null) {
            StepDaoImpl.getInstance().batchSave(video.getSteps());
        }
    }

    public Long getRandomVideo(BaseHandler mHandler) {
        // Passes the current time in milliseconds along with the handler to the API.
        return VideoApi.getInstance().getRandomVideo(System.currentTimeMillis(), mHandler);
    }

    public List<Video> filterVideosByConditions(int state, String[] vids) throws DBException {
        return VideoDaoImpl.getInstance().filterVideos(state, vids);
    }
}
