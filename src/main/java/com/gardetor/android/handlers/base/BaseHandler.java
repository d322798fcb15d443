/*
 * Shows a toast through AppException.makeToast with msg.what as the code; msg.obj must be a
 * Context, and a null obj shows nothing.
 */
package com.gardetor.android.handlers.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gardetor.android.core.AppException;

public class BaseHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		Context context = (Context) msg.obj;
		if (context != null) {
			AppException.makeToast(context, msg.what);
		}
	}
}
