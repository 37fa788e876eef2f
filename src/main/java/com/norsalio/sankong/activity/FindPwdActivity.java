/*
 * The first step of password recovery: shows a captcha image from CaptchaUtil, gives a new one
 * each time the image is tapped, and opens ResetPwdActivity when Next is pressed. The form's top
 * margin and side padding are scaled from the screen size in pixels.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsalio.sankong.action.CaptchaUtil;
import com.norsalio.sankong.action.ScreenInfoUtil;

public class FindPwdActivity extends Activity{
	private Button btnNext;
	private LinearLayout findpwd;
	private ImageView imageView;
	
	private CaptchaUtil captchaUtil;
	/**
	 * Holds the captcha currently on screen. Each tap on the image replaces it together with its
	 * bitmap.
	 */
	private CaptchaUtil.CaptchaObject captchaObject;
	private Bitmap bitmap;
	
	ScreenInfoUtil screenInfoUtil;
	private LinearLayout.LayoutParams layoutParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
		setListener();
	}
	
	private void initView(){
		btnNext = (Button)findViewById(R.id.btnNext);
		imageView = (ImageView)findViewById(R.id.checkCodingPic);
		captchaUtil = CaptchaUtil.getInstance();
		captchaObject = captchaUtil.updateCaptcha();
		bitmap = captchaObject.getCaptchaBitmap();
		imageView.setImageBitmap(bitmap);
		
		screenInfoUtil = ScreenInfoUtil.getInstance(this);
		findpwd = (LinearLayout)findViewById(R.id.findpwd);
		// Integer division throughout. On a 1080x1920 screen, the side padding is 1080/12 = 90 px
		// and the top margin is 1920/4/6 = 80 px.
		int paddParams = screenInfoUtil.getScreenWidthPx()/12;
		int marginParmas = screenInfoUtil.getScreenHeightPx()/4/6;
		// The existing params are cast and changed in place. The cast requires findpwd's parent to
		// be a LinearLayout, and setLayoutParams reapplies them.
		layoutParams = (LinearLayout.LayoutParams) findpwd.getLayoutParams();
		layoutParams.setMargins(0, marginParmas, 0, 0);
		findpwd.setLayoutParams(layoutParams);
		findpwd.setPadding(paddParams, 0, paddParams, 0);
	}
	
	private void setListener(){
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captchaObject = captchaUtil.updateCaptcha();
				bitmap = captchaObject.getCaptchaBitmap();
				imageView.setImageBitmap(bitmap);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindPwdActivity.this,ResetPwdActivity.class);
				startActivity(intent);
			}
		});
	}
	
	

}
