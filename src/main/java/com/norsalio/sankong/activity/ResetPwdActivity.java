/*
 * Checks that two password fields match after trimming. On a mismatch it shows a toast; on a match
 * it opens LoginActivity. initView scales the form's side padding and top margin to the screen
 * size before the listener is set.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norsalio.sankong.action.ScreenInfoUtil;

public class ResetPwdActivity extends Activity{

	ScreenInfoUtil screenInfoUtil;
	private EditText firstPwd = null,secondPwd = null;
	private Button btnOK = null;
	private LinearLayout resetPwd = null;
	private LinearLayout.LayoutParams layoutParams = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
		setListener();
	}
	private void initView() {
		screenInfoUtil = ScreenInfoUtil.getInstance(this);
		btnOK = (Button) this.findViewById(R.id.btnOK);
		firstPwd = (EditText) this.findViewById(R.id.firstPwd);
		secondPwd = (EditText) this.findViewById(R.id.secondPwd);
		resetPwd = (LinearLayout) this.findViewById(R.id.resetPwd);
		// Integer division, e.g. a 1080 px wide screen gives 90 px of padding on each side.
		int paddParams = screenInfoUtil.getScreenWidthPx() / 12;
		// Example: a 1920 px tall screen gives 1920 / 4 / 6 = 80 px of top margin.
		int marginParmas = screenInfoUtil.getScreenHeightPx() / 4 / 6;
		// The cast holds only while resetPwd sits inside a LinearLayout.
		layoutParams = (LinearLayout.LayoutParams) resetPwd.getLayoutParams();
		layoutParams.setMargins(0, marginParmas, 0, 0);
		resetPwd.setLayoutParams(layoutParams);
		resetPwd.setPadding(paddParams, 0, paddParams, 0);
	}
	private void setListener() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String firstP = firstPwd.getText().toString();
				String secondP = secondPwd.getText().toString();
				// Because both sides are trimmed, "abc " and "abc" count as a match.
				if(!firstP.trim().equals(secondP.trim())){
					Toast.makeText(getApplicationContext(), "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ResetPwdActivity.this,LoginActivity.class);
					// This screen is not finished and stays under LoginActivity.
					startActivity(intent);
				}
			}
		});
	}
}
