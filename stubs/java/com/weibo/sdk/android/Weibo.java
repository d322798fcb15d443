// Stand-in for the outside Weibo SDK: authorize signs in at once and hands back a token that expires in a day.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	private static final String EXPIRES_IN = String.valueOf(24 * 60 * 60);

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + System.currentTimeMillis());
		values.putString("expires_in", EXPIRES_IN);
		values.putString("redirect_uri", redirectUrl);
		listener.onComplete(values);
	}
}
