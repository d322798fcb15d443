// Stand-in for the outside Weibo SDK: posting a status keeps it in lastStatus and answers at once.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	/** The last status posted, for tests. */
	public static String lastStatus;
	private static long lastId;

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		lastStatus = content;
		listener.onComplete("{\"id\":" + (++lastId) + ",\"text\":\"" + content + "\",\"lat\":" + lat + ",\"long\":" + lon + "}");
	}
}
