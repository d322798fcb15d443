/*
 * State of a paused task; its init cancels the task's progress timer through the shared
 * DownloadHandler, so no updates arrive while it is paused.
 */
package com.gardetor.android.common.downloader2.state;

import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;

public class Pause extends AbstractState {

	public String getState() {
		return "pause";
	}

	public void init(Resource resource) {
		//取消timer
		AppContext.dh.stopTimer(resource);
	}

}
