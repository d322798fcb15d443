package com.gardetor.android.domain;

import com.alibaba.fastjson.JSONObject;
import com.gardetor.android.domain.base.Base;

/**
 * 软件更新信息；enforce 为 1 时强制更新。
 */
public class SoftUpdate extends Base {
	private static final long serialVersionUID = -7251398126497620413L;
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String changeLog;
	private int enforce;

	public SoftUpdate(JSONObject jsonObject) {
		this.versionCode = jsonObject.getIntValue("versionCode");
		this.versionName = jsonObject.getString("versionName");
		this.downloadUrl = jsonObject.getString("downloadUrl");
		this.changeLog = jsonObject.getString("changeLog");
		this.enforce = jsonObject.getIntValue("enforce");
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public int getEnforce() {
		return enforce;
	}
}
