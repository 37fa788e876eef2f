// Stands in for com.baidu.mobstat.StatService of the Baidu Mobile Statistics SDK, which is not on the
// class path: the two page-tracking calls the activities make, doing nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/**
	 * Does nothing, unlike the SDK, which records a page visit.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
