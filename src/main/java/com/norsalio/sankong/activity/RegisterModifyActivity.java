/*
 * Reuses the registration screen with getMode returning MODIFY.
 */
package com.norsalio.sankong.activity;

/**
 * 
 *         功能：修改信息
 * 
 */
public class RegisterModifyActivity extends RegisterActivity {

	@Override
	public MODE getMode() {
		return MODE.MODIFY;
	}
}
