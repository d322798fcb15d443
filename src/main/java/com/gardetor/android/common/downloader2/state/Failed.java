/*
 * Download state for a failed resource: when a resource is switched into it, the download
 * handler's timer for that resource is stopped.
 */
package com.gardetor.android.common.downloader2.state;

import com.gardetor.android.common.downloader2.object.Resource;
import com.gardetor.android.core.AppContext;

public class Failed extends AbstractState {

	public String getState() {
		return "failed";
	}

	/**
	 * Resource.setState calls this right after the old state's destory, so the timer stops once
	 * the task turns failed.
	 */
	public void init(Resource resource) {
		//取消timer
		AppContext.dh.stopTimer(resource);
	}

}
