/*
 * Login screen with a title bar whose left button closes it and whose right button opens
 * RegisterActivity. onCreate calls initView, which places the form a sixth of the screen height
 * down, pads it and registers listeners, and then initInfo, which restores the fields and checkbox
 * states from UserInfoKeeper and SKApplication. The login button checks the input and starts a
 * worker thread that tests the network and calls the server. The result comes back to the UI
 * thread as a Handler message that dismisses the progress dialog and then either records the user
 * and opens HomeActivity or shows an error toast. onResume and onPause report the screen to
 * StatService.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norsalio.sankong.R;
import com.norsalio.sankong.action.ScreenInfoUtil;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.UserInfoKeeper;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.InputMethodRelativeLayout;

public class LoginActivity extends Activity implements View.OnClickListener{

	/**
	 * Title bar buttons: the left one closes this screen and the right one opens registration.
	 */
	private Button left_btn;
	private Button right_btn;
	//按钮-登录
	private Button loginBtn;
	private SKApplication skapp; 
	//判断用户是否保存用户信息
	private CheckBox keep_pwd;
	/**
	 * Created again on each login call and dismissed by the handler for every result; null before
	 * the first login.
	 */
	private CustomProgressDialog dialog = null;
	private RelativeLayout boot;
	private EditText ev_name,ev_pwd;
	private RelativeLayout loginRel,secRel;
	/**
	 * Layout params of loginRel, shared with keyboardListener, which rewrites their top margin.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	//密码可见
	private CheckBox visible_pwd;
	ScreenInfoUtil screenInfoUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		skapp = (SKApplication) getApplicationContext();
		
		initView();
		initInfo();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause, so the statistics library sees this page both open and
		// close.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// Reported before super.onPause, the reverse of onResume, where the report follows super.
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Built during activity construction, so messages from the login thread are handled here where
	 * views can be touched. what 0 carries the UserObject in obj, 1 means the server returned no
	 * user, and 2 means no network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:// 登录成功
				UserObject user =  (UserObject) msg.obj;
				// The user is persisted only when the remember box is checked; the application
				// object gets it either way.
				if(keep_pwd.isChecked()){
					UserInfoKeeper.keepUserInfo(LoginActivity.this,user);
				}
				skapp.setUser(user);//无论如何都将当前用户信息传递个全局变量
				skapp.setIsLogin(true);//如果不是离线登陆，就设为真
				Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				Intent i = new Intent(LoginActivity.this, HomeActivity.class);
				// The activity is not finished, so it stays on the back stack and Back from
				// HomeActivity returns to it.
				startActivity(i);
				break;
			case 1:
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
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
				// Any value other than 1 is treated as offline and reported as code 2 without
				// calling the server.
				int netState = Verify.isHaveInternet(LoginActivity.this);
				// 判断网络是否可用
				if (netState == 1) {
					// Blocking server call, run on this worker thread rather than the UI thread.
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
		screenInfoUtil = ScreenInfoUtil.getInstance(this);
		
		loginRel = (RelativeLayout) findViewById(R.id.login_linear);
		secRel = (RelativeLayout) findViewById(R.id.sencondLinear);
		// One twelfth of the width; for example, 720 px gives 60 px of side padding.
		int paddParams = screenInfoUtil.getScreenWidthPx() / 12;
		//设置控件的上边距为屏幕高度的 1/6
		int marginParmas = screenInfoUtil.getScreenHeightPx() / 3 / 2;
		layoutParams = (RelativeLayout.LayoutParams) loginRel.getLayoutParams();
		layoutParams.setMargins(0, marginParmas, 0, 0);
		loginRel.setLayoutParams(layoutParams);
		loginRel.setPadding(paddParams, 0, paddParams, 0);
		// The second area gets 5 px more on each side than the form, for example 65 px on a 720 px
		// wide screen.
		secRel.setPadding(paddParams+5, 0, paddParams+5, 0);
		
		loginBtn = (Button)findViewById(R.id.loginBtn);
		ev_name = (EditText) findViewById(R.id.loginNameEd);
		ev_pwd = (EditText) findViewById(R.id.passwordEd);
		keep_pwd = (CheckBox) findViewById(R.id.keep_pwd);
		visible_pwd = (CheckBox) findViewById(R.id.visible_pwd);
		
		//标题栏
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.sankong_login));
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setBackgroundResource(R.drawable.edit_up);
		
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		
		// The remember choice is saved at once on each toggle, whether or not a login follows.
		keep_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserInfoKeeper.keepUserPwd(LoginActivity.this, isChecked);//将用户选择保存
			}
		});
		visible_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//密码可见设置
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserInfoKeeper.keepPwdVisible(LoginActivity.this, isChecked);
				// Setting the box to the state it already holds does not fire this listener again;
				// the input type switch shows or masks the password.
				if(isChecked){
					visible_pwd.setChecked(true);
					ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					visible_pwd.setChecked(false);
					ev_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	private void initInfo(){
		
		// A stored user is read only when the remember flag is true.
		if(UserInfoKeeper.readUserPwdState(this)){
			keep_pwd.setChecked(true);
			UserObject user =  UserInfoKeeper.readUser(this);
			ev_name.setText(user.getName());
			ev_pwd.setText(user.getPwd());
		}else{
			keep_pwd.setChecked(false);
		}
		// Runs after the stored-user branch, so a user held by the application overwrites the
		// fields loaded from storage.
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
		// The name is checked before the password and only one toast shows; spaces are not
		// trimmed, so they count as input.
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
		case R.id.titlebar_left_btn:
			// Closing here leaves the application's login state unchanged.
			finish();
			break;
		case R.id.loginBtn://登陆
			inputCheck();
			break;
		case R.id.titlebar_right_btn://注册按钮
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	/**
	 * 监听软键盘的弹出与隐藏
	 *
	 */
	class keyboardListener implements InputMethodRelativeLayout.OnSizeChangedListenner{

		@Override
		public void onSizeChange(boolean keyboardShown, int w, int h) {
			// For a 1280 px tall screen the shown-keyboard margin is 1280/10/5 = 25 px and the
			// hidden one is 1280/3/2 = 213 px, using integer division.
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
