/*
 * Shows short text notices through one reused CustomToast. getInstance keeps a single shared
 * instance and replaces it whenever a different Context is passed, so the toast always belongs to
 * the most recent context. Every showMsg overload resolves its text and duration, then runs the
 * same create-or-update-then-show step. showMsgOnOther posts that step to the UI thread, so its
 * context must be an Activity.
 */
package com.norsalio.sankong.action;

import android.app.Activity;
import android.content.Context;

import com.norsalio.sankong.widget.CustomToast;

/***
 * 
 * 信息提示框
 * 
 */
public class MessageUtil {
	private static MessageUtil messageUtil;
	public static final int DURATION_SHORT = 0;
	public static final int DURATION_LONG = 1;

	private CustomToast toast;
	private Context context;

	private MessageUtil(Context context) {
		this.context = context;
	}

	public static MessageUtil getInstance(Context context) {

		// Contexts are compared by reference. A new context discards the old instance together
		// with its toast, and a fresh toast is created on the next message.
		if (messageUtil == null || messageUtil.context != context) {
			messageUtil = new MessageUtil(context);
		}
		return messageUtil;
	}

	public void showMsg(String msg, int duration) {
		// Reusing one toast means a new message replaces the visible text rather than queuing
		// behind it.
		if (toast == null) {
			toast = CustomToast.makeText_2(context, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public void showMsg(int msgId, int duration) {
		String msg = context.getResources().getString(msgId);
		this.showMsg(msg, duration);
	}

	public void showMsg(String msg) {
		this.showMsg(msg, DURATION_SHORT);
	}

	public void showMsg(int msgId) {
		String msg = context.getResources().getString(msgId);
		this.showMsg(msg, DURATION_SHORT);
	}

	public void showMsgOnOther(String msg, int duration) {
		// A context that is not an Activity throws ClassCastException here.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Run(msg, duration));
	}

	private class Run implements Runnable {
		private String msg;
		private int duration;

		public Run(String msg, int duration) {
			this.msg = msg;
			this.duration = duration;
		}

		@Override
		public void run() {
			if (toast == null) {
				toast = CustomToast.makeText_2(context, msg, duration);
			} else {
				toast.setText(msg);
				toast.setDuration(duration);
			}
			toast.show();
		}

	}

}
