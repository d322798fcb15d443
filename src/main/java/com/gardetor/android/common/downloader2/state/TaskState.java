/*
 * Contract for download task states: a label plus init and destory hooks that receive the
 * Resource. It is Serializable so a state can be serialized with the resources that hold it.
 */
package com.gardetor.android.common.downloader2.state;

import com.gardetor.android.common.downloader2.object.Resource;

import java.io.Serializable;

/**
 * @descript: 下载任务的状态
 */

public interface TaskState extends Serializable{

	public String getState();
	
	public void init(Resource resouse);
	
	public void destory(Resource resouse);
}
