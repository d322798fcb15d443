/*
 * State of a task that is opening its connection; it reports "connecting" and keeps the no-op
 * hooks.
 */
package com.gardetor.android.common.downloader2.state;

public class Connecting extends AbstractState {

	public String getState() {
		return "connecting";
	}

}
