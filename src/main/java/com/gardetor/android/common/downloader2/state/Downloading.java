/*
 * State of a task that is actively transferring; it reports "downloading" and keeps the no-op
 * hooks.
 */
package com.gardetor.android.common.downloader2.state;

public class Downloading extends AbstractState {

	public String getState() {
		return "downloading";
	}

}
