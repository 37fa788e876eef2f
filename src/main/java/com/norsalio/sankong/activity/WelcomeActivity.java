/*
 * Splash screen that prepares the database and then hands over to the login screen. onCreate
 * creates the tables before the views are set up. The logo is placed a quarter of the screen
 * height from the top, and a short fade runs on the background. When the fade ends, a 1.5 s delay
 * starts Login2Activity and finishes this screen, so Back does not return here.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.action.ScreenInfoUtil;
import com.norsalio.sankong.widget.DatabaseContext;

/**
 * 欢迎页面
 *
 */
public class WelcomeActivity extends Activity {
	private ImageView logoImg;
	private RelativeLayout logo_bg;
	private static boolean versionUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		/*创建数据表*/
		createDatabase();
		
		initView();
	}
	/*创建数据表*/
	private void createDatabase(){
		// The helper is given a null factory and version 1; createDatabase runs on every launch.
		DatabaseHelper databaseHelper = new DatabaseHelper(new DatabaseContext(WelcomeActivity.this), null, 1);
		databaseHelper.createDatabase();	
	}
	
	private void initView() {
		logoImg = (ImageView) findViewById(R.id.logoImg);
		logo_bg = (RelativeLayout) findViewById(R.id.imgTitle);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoImg.getLayoutParams();
		// Example: a screen 1920 px high gives a top margin of 480 px.
		layoutParams.topMargin = ScreenInfoUtil
				.getInstance(WelcomeActivity.this).getScreenHeightPx() / 4;
		logoImg.setLayoutParams(layoutParams);
		

		// Fades the background from fully transparent to 10% opacity over 100 ms; the end of this
		// fade schedules the hand-over.
		AlphaAnimation anim = new AlphaAnimation(0f, .1f);
		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Back pressed during the wait finishes this screen; the login screen is
						// then not opened.
						if (!isFinishing()) {
							launchLoginActivity();
						}
					}
				};
				// With the 100 ms fade, the login screen opens about 1.6 s after the splash
				// appears.
				handler.postDelayed(runnable, 1500);
			}
		});

		logo_bg.setAnimation(anim);
		anim.start();
	}
	
	private void launchLoginActivity(){
		Intent intent = new Intent(this, Login2Activity.class);
		startActivity(intent);
		finish();
	}
}
