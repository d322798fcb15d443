/*
 * Exception type with fixed error codes. makeToast maps each code to a string resource and shows
 * it as a toast.
 */
package com.gardetor.android.core;

import android.content.Context;

import com.gardetor.android.common.utils.AppUtil;
import com.mitatec.android.activities.R;

/**
 * 应用异常：type 同时用作失败消息的 what，经 BaseHandler 交给 makeToast 提示。
 * type 取 0x201 起的值，避开各界面 Handler 自用的 what。
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 4270394734725431836L;

	public static final int TYPE_NETWORK = 0x201;
	public static final int TYPE_SOCKET = 0x202;
	public static final int TYPE_HTTP_CODE = 0x203;
	public static final int TYPE_SERVER = 0x204;
	public static final int TYPE_IO = 0x205;
	public static final int TYPE_JSON = 0x206;

	/**
	 * Private, so instances come only from factory methods such as io.
	 */
	private AppException(Exception cause) {
		super(cause);
	}

	public static AppException io(Exception e) {
		// Wraps the cause. No type is attached to the exception here.
		return new AppException(e);
	}

	/**
	 * 按异常类型提示对应的错误信息；其他 type 不提示
	 */
	public static void makeToast(Context ctx, int type) {
		int resId;
		switch (type) {
		case TYPE_NETWORK:
			resId = R.string.network_not_connected;
			break;
		case TYPE_SOCKET:
			resId = R.string.socket_exception_error;
			break;
		case TYPE_HTTP_CODE:
			resId = R.string.http_status_code_error;
			break;
		case TYPE_SERVER:
			resId = R.string.server_exception_error;
			break;
		case TYPE_IO:
			resId = R.string.io_exception_error;
			break;
		case TYPE_JSON:
			resId = R.string.json_parser_failed;
			break;
		default:
			// Unknown codes return before any toast is made, so other message codes pass through
			// silently.
			return;
		}
		AppUtil.toastMessage(ctx, resId);
	}
}
