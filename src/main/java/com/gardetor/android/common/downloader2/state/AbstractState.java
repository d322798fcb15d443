/*
 * Gives every task state no-op init and destory hooks, so a subclass overrides only the hooks it
 * needs.
 */
package com.gardetor.android.common.downloader2.state;

import com.gardetor.android.common.downloader2.object.Resource;

public abstract class AbstractState implements TaskState {
	public void destory(Resource resouse) {
	}

	public void init(Resource resource) {
	}

}
