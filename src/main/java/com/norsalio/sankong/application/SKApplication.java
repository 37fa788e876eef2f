/*
 * Keeps the signed-in user and a login flag for the app process; getUser_2 hands out the stored
 * user only while the flag is true, and null otherwise.
 */
package com.norsalio.sankong.application;

import android.app.Application;

import com.norsalio.sankong.model.UserObject;

public class SKApplication extends Application{
	
	private UserObject user;
	
	private boolean isLogin;

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserObject getUser_2() {
		return isLogin ? user : null;
	}

	public void setUser(UserObject user) {
		this.user = user;
	}
	
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
