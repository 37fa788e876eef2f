/*
 * Reads this app's own version name and version code from the PackageManager; both public methods
 * go through getPackageInfo, which looks up the package named by the given context.
 */
package com.norsalio.sankong.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取本应用的版本信息
 */
public class AppVersionUtil {

	public static String getVerName(Context context) {
		return getPackageInfo(context).versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for the basic PackageInfo only, which already carries versionName and
			// versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new RuntimeException(e);
		}
	}
}
