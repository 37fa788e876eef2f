/*
 * The main menu: four tappable rows, each opening another screen through one shared onClick
 * switch. When it starts, it restores the saved user into SKApplication as logged in if the device
 * is online and the saved name is non-empty. The back key asks for confirmation before finishing,
 * and onDestroy closes the database and clears the login flag. The Baidu StatService is told of
 * every resume and pause.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.UserInfoKeeper;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.widget.DatabaseContext;

public class HomeActivity extends Activity implements View.OnClickListener {
	private SKApplication skapp;
	private RelativeLayout personLayout, aboutLayout, fertilizerLayout, getFertilizerPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skapp = (SKApplication)getApplicationContext();
		setContentView(R.layout.activity_home);	
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// StatService.onPause runs before super.onPause, mirroring onResume, where the call comes
		// after super.onResume.
		StatService.onPause(this);
		super.onPause();
	}
	
	private void setListener(){
		aboutLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		fertilizerLayout.setOnClickListener(this);
		getFertilizerPro.setOnClickListener(this);
	}

	private void initView() {
		UserObject user = UserInfoKeeper.readUser(this);
		int result = Verify.isHaveInternet(this);
		// Login is restored only when all three hold: Verify.isHaveInternet returns 1, the app is
		// not yet logged in, and the stored name is not "".
		if (result==1 && !skapp.isLogin() && !user.getName().toString().equals("")) {
			skapp.setIsLogin(true);
			skapp.setUser(user);
		}
		fertilizerLayout = (RelativeLayout)findViewById(R.id.rlHomefertilizing);
		personLayout = (RelativeLayout)findViewById(R.id.rlHomePerson);
		aboutLayout = (RelativeLayout)findViewById(R.id.rlHomeAbout);
		getFertilizerPro = (RelativeLayout)findViewById(R.id.getFertilizerPro);
	}

	@Override
	public void onClick(View v) {
		// One intent is reused, and each case sets its target class before starting it.
		Intent intent = new Intent();
		// Views whose id is not listed fall to default and open nothing.
		switch (v.getId()) {
		case R.id.rlHomePerson:
			intent.setClass(this, PersonalActivity.class);
			startActivity(intent);
			break;
		case R.id.getFertilizerPro:
			intent.setClass(this, NewFieldDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.rlHomeAbout:
			intent.setClass(this, About3Activity.class);
			startActivity(intent);
			break;
		case R.id.rlHomefertilizing:
			intent.setClass(this, FertilizeProActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	//退出确认对话框
	private void existDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确定要退出系统吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down (repeat count 0) opens the dialog, so holding back does not
		// stack dialogs.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			existDialog();
			
	    }
		// Returns true for every key code, so the default handling, including back's own finish,
		// does not run from here.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Closes the DBOperate that getInstance returns for this context.
		DBOperate db = DBOperate.getInstance(new DatabaseContext(this));
		db.close();
		// Clearing the flag means the next start decides login again in initView from the saved
		// user.
		skapp.setIsLogin(false);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
