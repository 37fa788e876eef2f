/*
 * Checks device capabilities: whether external storage is mounted and writable, and whether an
 * active network connection exists.
 */
package com.norsalio.sankong.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 
 * Verify { 验证各项功能是否具备 }
 */
public class Verify {
	/**
	 * 
	 * 是否具备SDcard功能
	 * 
	 */
	public static boolean existSDcard() {
		// Any other state, such as a read-only mount, counts as unavailable.
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 
	 * 是否具备网络连接功能
	 * 
	 * @return 1 已连接，0 未连接，-1 检测异常
	 */
	@SuppressWarnings("deprecation")
	public static int isHaveInternet(Context context) {
		try {
			ConnectivityManager manger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			// A null NetworkInfo means no active network, which returns 0. Any exception, such as
			// a missing permission, returns -1.
			return (info != null && info.isConnected()) ? 1 : 0;
		} catch (Exception e) {
			return -1;
		}
	}

}
