/*
 * Shows the personal center, with a login state label and entries that open the login,
 * registration, account edit, feedback, rice, field and settings screens. onCreate reads the login
 * flag from the SKApplication instance and sets the label and sign-out button to match, then one
 * Listener class routes every click by view id. Signing out clears the stored user info, sets the
 * application flag to false and updates this screen in place.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.UserInfoKeeper;
import com.norsalio.sankong.application.SKApplication;

/*
 * 个人中心
 */
public class PersonalActivity extends Activity {
	private Button left_btn;
	private Button right_btn;
	private Button button_sign;
	private TextView tv_login_state;
	private SKApplication skapp;

	private LinearLayout user_region;
	private LinearLayout userModify_region;
	private LinearLayout login;
	private LinearLayout user_feedback;
	private LinearLayout riceManageLayout;
	private LinearLayout field_mantenance;
	private LinearLayout system_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// The application context is cast to SKApplication, which holds the login flag shared with
		// other screens.
		skapp = (SKApplication) getApplicationContext();
		initView();
		setListener();
	}

	private void initView() {
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		title.setText(R.string.personal_center);
		login = (LinearLayout) this.findViewById(R.id.login);
		user_region = (LinearLayout) this.findViewById(R.id.retister_account);
		userModify_region = (LinearLayout) this
				.findViewById(R.id.retister_modify_account);
		user_feedback = (LinearLayout) this.findViewById(R.id.user_feedback);
		riceManageLayout = (LinearLayout) this.findViewById(R.id.rice_manage);
		field_mantenance = (LinearLayout) this.findViewById(R.id.field_mantenance);
		system_setting = (LinearLayout) this.findViewById(R.id.system_setting);
		button_sign = (Button) this.findViewById(R.id.signin);
		tv_login_state = (TextView) this.findViewById(R.id.tv_loginState);
		button_sign = (Button) this.findViewById(R.id.signin);
		left_btn = (Button) this.findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) this.findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.GONE);
		// The label and sign-out button follow the login flag only as read here in onCreate and
		// after a sign-out tap below.
		if (skapp.isLogin()) {
			tv_login_state.setText(R.string.logged);
		} else {
			tv_login_state.setText(R.string.no_logged);
			button_sign.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		// Each view gets its own Listener instance, but it holds no state, so every instance
		// routes the same way by the clicked view's id.
		login.setOnClickListener(new Listener());
		user_region.setOnClickListener(new Listener());
		userModify_region.setOnClickListener(new Listener());
		user_feedback.setOnClickListener(new Listener());
		riceManageLayout.setOnClickListener(new Listener());
		field_mantenance.setOnClickListener(new Listener());
		system_setting.setOnClickListener(new Listener());
		left_btn.setOnClickListener(new Listener());
		button_sign.setOnClickListener(new Listener());
	}

	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.login:
				intent.setClass(PersonalActivity.this, LoginActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;

			case R.id.retister_account:
				intent.setClass(PersonalActivity.this, RegisterActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;

			case R.id.retister_modify_account:
				// Editing the account requires a logged-in user; otherwise only a toast is shown.
				if (skapp.isLogin()) {
					intent.setClass(PersonalActivity.this,
							RegisterModifyActivity.class);
					PersonalActivity.this.startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "请先去登录~",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.user_feedback:
				intent.setClass(PersonalActivity.this, FeedbackActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;
			case R.id.rice_manage:
				intent.setClass(PersonalActivity.this, RiceManageActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;
			case R.id.field_mantenance:
				intent.setClass(PersonalActivity.this, FieldManageActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;
			case R.id.system_setting:
				intent.setClass(PersonalActivity.this, SetActivity.class);
				PersonalActivity.this.startActivity(intent);
				break;
			case R.id.signin:
				// Sign-out stays on this screen. The toast shows first, then stored user info is
				// cleared, the application flag is reset, and the label and button change to the
				// logged-out state.
				Toast.makeText(PersonalActivity.this, R.string.exist_account,
						Toast.LENGTH_SHORT).show();
				UserInfoKeeper.clear(PersonalActivity.this);
				skapp.setIsLogin(false);
				tv_login_state.setText(R.string.no_logged);
				button_sign.setVisibility(View.GONE);
				break;
			case R.id.titlebar_left_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
