/*
 * Keeps at most one ProgressDialog in a static field. showProDialog closes any dialog still up,
 * then shows a new non-cancellable one. closeProDialog dismisses it and clears the field, so a
 * second close does nothing.
 */
package com.norsalio.sankong.operate;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, kept here so closeProDialog needs no argument.
 */
@SuppressWarnings("deprecation")
public class NoticeManager {

	/**
	 * Holds the dialog, and so its context, until closeProDialog runs.
	 */
	private static ProgressDialog proDialog = null;

	public static void showProDialog(Context context, String msg) {
		closeProDialog();
		proDialog = new ProgressDialog(context);
		proDialog.setMessage(msg);
		proDialog.setCancelable(false);
		proDialog.show();
	}

	public static void closeProDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		proDialog = null;
	}
}
