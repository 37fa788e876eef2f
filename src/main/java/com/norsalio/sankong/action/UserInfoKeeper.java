/*
 * Persists login details and two checkbox states in the "login" SharedPreferences file. The
 * username, password and numeric id are stored under uname, upwd and uid. The remember-password
 * flag is stored under ISCHECK and the password-visibility flag under ISVISIBLE. Every method
 * reopens the same file, and writes use commit, so the data is stored by the time the method
 * returns. clear wipes all keys at once.
 */
package com.norsalio.sankong.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalio.sankong.model.UserObject;

/***
 * 
 * 用户信息
 * 
 */

public class UserInfoKeeper {
	private static final String PREFERENCES_NAME = "login";

	// 保存用户登陆的用户名和密码
	public static void keepUserInfo(Context context, UserObject user) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		// user must be non-null, and its id is stored as an int. readUid depends on that.
		editor.putString("uname", user.getName());
		editor.putString("upwd", user.getPwd());
		editor.putInt("uid", user.getId());
		editor.commit();
	}

	// 保存密码的状态（是否记住密码）
	public static void keepUserPwd(Context context, boolean state) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		sp.edit().putBoolean("ISCHECK", state).commit();
	}

	// 保存密码的可见状况

	public static void keepPwdVisible(Context context, boolean state) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		sp.edit().putBoolean("ISVISIBLE", state).commit();
	}

	public static boolean readUserPwdState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Returns false when the flag was never saved.
		return sp.getBoolean("ISCHECK", false);
	}

	// 读取密码的可见状况
	public static boolean readPwdVisible(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return sp.getBoolean("ISVISIBLE", false);
	}

	public static String readUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Returns null when no name has been saved, whereas readUser returns "" in that case.
		return sp.getString("uname", null);
	}

	public static UserObject readUser(Context context) {
		UserObject user = new UserObject();
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Missing keys give "", "" and 0, so an empty name means no login has been saved.
		user.setName(sp.getString("uname", ""));
		user.setPwd(sp.getString("upwd", ""));
		user.setId(sp.getInt("uid", 0));
		return user;

	}

	public static String readUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// uid 以 int 保存，按存入的类型转换为字符串
		Object uid = sp.getAll().get("uid");
		return uid == null ? null : String.valueOf(uid);
	}

	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		// Removes the login details and both flags together.
		editor.clear();
		editor.commit();
	}

}
