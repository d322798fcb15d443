// Stand-in for the outside Weibo SDK: a failure of the sign-in dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
