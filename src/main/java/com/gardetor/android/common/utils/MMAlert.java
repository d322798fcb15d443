/*
 * Builds and shows an OK/Cancel dialog that uses a caller-supplied view as its content.
 */
package com.gardetor.android.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带自定义内容的确定/取消对话框
 */
public class MMAlert {

	/**
	 * 显示以view为内容的对话框；cancelListener为null时取消按钮只关闭对话框
	 */
	public static AlertDialog showAlert(Context context, String title, View view, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// getDialogContext climbs to the outermost Activity, so the dialog also works when called
		// from a child Activity inside tabs.
		AlertDialog dialog = new AlertDialog.Builder(AppUtil.getDialogContext(context))
				.setTitle(title)
				.setView(view)
				.setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, cancelListener)
				.create();
		dialog.show();
		// Returned so the caller can dismiss it or read the view's input later.
		return dialog;
	}
}
