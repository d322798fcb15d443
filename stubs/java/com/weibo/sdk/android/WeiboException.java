// Stand-in for the outside Weibo SDK: a failure reported by the service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
