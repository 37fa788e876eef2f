/*
 * Gives screen width and height in pixels; getInstance makes a new object on every call, holding
 * that context's DisplayMetrics.
 */
package com.norsalio.sankong.action;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the display metrics of the context given to getInstance.
 */
public class ScreenInfoUtil {

	private DisplayMetrics dm;

	private ScreenInfoUtil(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public static ScreenInfoUtil getInstance(Context context) {
		return new ScreenInfoUtil(context);
	}

	public int getScreenWidthPx() {
		return dm.widthPixels;
	}

	public int getScreenHeightPx() {
		return dm.heightPixels;
	}
}
