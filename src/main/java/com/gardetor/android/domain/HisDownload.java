package com.gardetor.android.domain;

import android.database.Cursor;

import com.gardetor.android.domain.base.Base;

/**
 * 下载记录，对应 his_download 表；state：1 下载中，2 已下载。
 */
public class HisDownload extends Base {
	private static final long serialVersionUID = -1893528315634036221L;
	private Long id;
	private Long vid;
	private Long videoSize;
	private Long downloadSize;
	private Integer state;
	private String address;
	private String createTime;

	public HisDownload() {
	}

	public HisDownload(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.vid = c.getLong(c.getColumnIndex("vid"));
		this.videoSize = c.getLong(c.getColumnIndex("video_size"));
		this.downloadSize = c.getLong(c.getColumnIndex("download_size"));
		this.state = c.getInt(c.getColumnIndex("state"));
		this.address = c.getString(c.getColumnIndex("address"));
		this.createTime = c.getString(c.getColumnIndex("create_time"));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVid() {
		return vid;
	}

	public void setVid(Long vid) {
		this.vid = vid;
	}

	public Long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(Long videoSize) {
		this.videoSize = videoSize;
	}

	public Long getDownloadSize() {
		return downloadSize;
	}


	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
