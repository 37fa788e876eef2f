/*
 * Login screen that checks the typed name and password, tests the network and calls the server
 * login on a worker thread, then handles the result on the UI thread through a Handler. onCreate
 * runs initView, which finds the views, sets the side padding and registers listeners, and then
 * initInfo, which fills the fields and checkbox states from UserInfoKeeper and SKApplication. A
 * successful login optionally saves the user, stores it in SKApplication, opens HomeActivity and
 * finishes this screen. Offline mode opens HomeActivity without changing the login state.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.ScreenInfoUtil;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.UserInfoKeeper;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.InputMethodRelativeLayout;

public class Login2Activity extends Activity implements View.OnClickListener{

	//按钮-离线模式
	private Button btn_offline;
	//按钮-注册用户
	private Button btn_regist;
	//按钮-登录
	private Button loginBtn;
	/**
	 * Application object cast from getApplicationContext; holds the user and login flag that
	 * initInfo reads and the handler sets.
	 */
	private SKApplication skapp; 
	//判断用户是否保存用户信息
	private CheckBox keep_pwd;
	/**
	 * Created again on each login call and dismissed by the handler when any result message
	 * arrives; null until the first login.
	 */
	private CustomProgressDialog dialog = null;
	private LinearLayout boot,loginRel;
	private LinearLayout secRel,layout;
	private EditText ev_name,ev_pwd;
	/**
	 * Layout params of loginRel, shared with keyboardListener, which changes their top margin.
	 */
	private LinearLayout.LayoutParams layoutParams;
	//密码可见
	private CheckBox visible_pwd;
	ScreenInfoUtil screenInfoUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		skapp = (SKApplication) getApplicationContext();
		
		// initView must run first: initInfo uses the views it finds, and setting the checkboxes
		// there fires the listeners registered in initView when their state changes.
		initView();
		initInfo();
		
	}
	
	/**
	 * Built while the activity is constructed, so the worker thread in login posts its results
	 * here before any view is touched. what 0 carries the UserObject in obj, 1 means the server
	 * returned no user, and 2 means no network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes for every result code,
			// including unknown ones.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:// 登录成功
				UserObject user =  (UserObject) msg.obj;
				// The user is written to storage only when the remember box is checked; the
				// application object receives it either way.
				if(keep_pwd.isChecked()){
					UserInfoKeeper.keepUserInfo(Login2Activity.this,user);
				}
				skapp.setUser(user);//无论如何都将当前用户信息传递个全局变量
				skapp.setIsLogin(true);//如果不是离线登陆，就设为真
				Toast.makeText(Login2Activity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				Intent i = new Intent(Login2Activity.this, HomeActivity.class);
				startActivity(i);
				// Finishing removes the login screen from the back stack, so Back from
				// HomeActivity does not return here.
				finish();
				break;
			case 1:
				Toast.makeText(Login2Activity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Login2Activity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void login(final String uname,final String pwd) {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				// Any value other than 1 counts as no network and is reported with code 2 without
				// calling the server.
				int netState = Verify.isHaveInternet(Login2Activity.this);
				// 判断网络是否可用
				if (netState == 1) {
					// Blocking server call, kept on this worker thread and off the UI thread.
					final UserObject user = ServerMutual.login(uname, pwd);
					if (user != null) {// 帐号和密码都验证通过
						Message msg = new Message();
						msg.obj = user;
						msg.what = 0;
						handler.sendMessage(msg);
					} else {// 帐号或密码验证失败
						handler.sendEmptyMessage(1);
					}
				} else {// 请检查网络连接
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}
	
	private void initView(){
		
		layout = (LinearLayout) findViewById(R.id.loginpage);
		
		screenInfoUtil = ScreenInfoUtil.getInstance(this);
		loginRel = (LinearLayout)findViewById(R.id.login_linear);
		secRel = (LinearLayout) findViewById(R.id.sencondLinear);
		// Side padding is one twelfth of the screen width; for example, 720 px wide gives 60 px on
		// each side.
		int paddParams = screenInfoUtil.getScreenWidthPx() / 12;
		layoutParams = (LinearLayout.LayoutParams) loginRel.getLayoutParams();
		loginRel.setLayoutParams(layoutParams);
		loginRel.setPadding(paddParams, 0, paddParams, 0);
		secRel.setPadding(paddParams, 0, paddParams, 0);
		
		
		loginBtn = (Button)findViewById(R.id.loginBtn);
		ev_name = (EditText) findViewById(R.id.loginNameEd);
		ev_pwd = (EditText) findViewById(R.id.passwordEd);
		keep_pwd = (CheckBox) findViewById(R.id.keep_pwd);
		visible_pwd = (CheckBox) findViewById(R.id.visible_pwd);
		btn_offline = (Button) findViewById(R.id.offlineMode);
		btn_regist = (Button) findViewById(R.id.registUser);
		
		btn_offline.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		
		keep_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserInfoKeeper.keepUserPwd(Login2Activity.this, isChecked);//将用户选择保存
			}
		});
		visible_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//密码可见设置
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserInfoKeeper.keepPwdVisible(Login2Activity.this, isChecked);
				// Setting the box to the state it already has does not fire this listener again;
				// the input type change shows or masks the password text.
				if(isChecked){
					visible_pwd.setChecked(true);
					// Both modes combine their variation with the text class.
					ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					visible_pwd.setChecked(false);
					ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	private void initInfo(){
		
		// The saved user is loaded only when the remember flag is stored as true.
		if(UserInfoKeeper.readUserPwdState(this)){
			keep_pwd.setChecked(true);
			UserObject user =  UserInfoKeeper.readUser(this);
			ev_name.setText(user.getName());
			ev_pwd.setText(user.getPwd());
		}else{
			keep_pwd.setChecked(false);
		}
		// Runs after the saved-user branch, so a user already held by the application overwrites
		// the fields filled from storage.
		if(skapp.isLogin()){
			UserObject user =  skapp.getUser_2();
			ev_name.setText(user.getName());
			ev_pwd.setText(user.getPwd());
		}
		if(UserInfoKeeper.readPwdVisible(this)){
			visible_pwd.setChecked(true);
			ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			visible_pwd.setChecked(false);
			ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	private void inputCheck(){
		// The name is checked before the password and only one message shows; text is not trimmed,
		// so a value of spaces passes.
		if(ev_name.getText() == null || ev_name.getText().toString().equals("")){
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}else if(ev_pwd.getText() == null || ev_pwd.getText().toString().equals("")){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			login(ev_name.getText().toString(),ev_pwd.getText().toString());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn://登陆
			inputCheck();
			break;
		case R.id.registUser://注册按钮
			Intent intentRegist = new Intent(this,RegisterActivity.class);
			startActivity(intentRegist);
			break;
		case R.id.offlineMode://离线模式
			Intent intentHome = new Intent(this,HomeActivity.class);
			startActivity(intentHome);
			// Offline mode leaves the application's user and login flag as they are before this
			// screen finishes.
			finish();
			break;
		}
		
	}
	/**
	 * 监听软键盘的弹出与隐藏
	 *
	 */
	class keyboardListener implements InputMethodRelativeLayout.OnSizeChangedListenner{

		/**
		 * Margins worked for a 1280 px tall screen: keyboard shown gives 1280/10/5 = 25 px, hidden
		 * gives 1280/3/2 = 213 px, both by integer division.
		 */
		@Override
		public void onSizeChange(boolean keyboardShown, int w, int h) {
			if(keyboardShown){//软键盘正在弹出 将登陆区域上移
				int marginParmas = screenInfoUtil.getScreenHeightPx() / 10 / 5;
				layoutParams.setMargins(0, marginParmas, 0, 0);
				boot.setVisibility(View.GONE);
				
			}else{
				int marginParmas = screenInfoUtil.getScreenHeightPx() / 3 / 2;
				layoutParams.setMargins(0, marginParmas, 0, 0);
				boot.setVisibility(View.VISIBLE);
			}
		}
		
	}

}
