/*
 * Builds a title-less dialog holding only an indeterminate ProgressBar. Because it is not
 * cancellable, neither the back key nor an outside touch closes it.
 */
package com.norsalio.sankong.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while work runs on another thread. It cannot be cancelled by the user; the
 * caller dismisses it when the work is done.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		return dialog;
	}
}
