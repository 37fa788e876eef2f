/*
 * Collects account, password, phone, email and address, checks that account, password and address
 * are filled, and sends a UserObject to ServerMutual.registerUser on a background thread. The
 * reply is turned into a message code that the handler shows as a toast on the UI thread. The mode
 * from getMode sets the title and button text, and in MODIFY it also fills the fields from the
 * logged-in user and sets the user id. Touching the address field opens AddressActivity, whose
 * result fills the field. Every button click clears the saved "addressItem" preferences.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.CaptchaUtil;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.DatabaseContext;

/**
 * 
 *         功能：注册信息，修改信息
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private String TAG = "Log.v";
	private EditText phone;
	private EditText email, address_detail;
	private EditText pwd;
	private Button button;
	private EditText account;
	private Button back_btn, right_btn;
	private CustomProgressDialog dialog = null;
	DBOperate db;

	private Cursor cursor;
	private ImageView imageView;
	private CaptchaUtil captchaUtil;
	private CaptchaUtil.CaptchaObject captchaObject;
	private Bitmap bitmap;
	private SharedPreferences sp;

	// 使用模式，默认为register
	private MODE mode = MODE.REGISTER;

	/**
	 * 使用模式
	 */
	public enum MODE {
		REGISTER, MODIFY
	}

	public MODE getMode() {
		return MODE.REGISTER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must come before initView, whose switch reads mode.
		mode = getMode();
		db = DBOperate.getInstance(new DatabaseContext(this));
		initView();
		setListener();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		back_btn = (Button) findViewById(R.id.titlebar_left_btn);
		back_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setBackgroundResource(R.drawable.refresh);
		account = (EditText) findViewById(R.id.name);
		pwd = (EditText) findViewById(R.id.pwd);
		phone = (EditText) findViewById(R.id.tel);
		email = (EditText) findViewById(R.id.emailEnd);
		address_detail = (EditText) findViewById(R.id.address_detail);
		button = (Button) findViewById(R.id.zhuce);
		button.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		switch (mode) {
		case REGISTER:
			title.setText(R.string.sankong_register);
			button.setText(R.string.sankong_register);
			break;
		case MODIFY:
			title.setText(R.string.sankong_modify);
			button.setText(R.string.sankong_modify);
			// 获取user信息，更改用户，需要已登录
			SKApplication skapp = (SKApplication) getApplicationContext();
			// When no one is logged in the fields stay empty, getUser_2 is not called, and a toast
			// asks the user to log in.
			if (skapp.isLogin()) {// 已登录
				account.setText(skapp.getUser_2().getName());
				pwd.setText(skapp.getUser_2().getPwd());
				phone.setText(skapp.getUser_2().getPhone());
				address_detail.setText(skapp.getUser_2().getAddress());
				email.setText(skapp.getUser_2().getEmail());
			} else {
				Toast.makeText(getApplicationContext(), "请先去登录~", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 添加用户到服务器
	 */
	private void addUser() {
		final UserObject user = new UserObject();
		String town_ = address_detail.getText().toString().trim();

		// Address text made only of spaces passes checkInput, which does not trim, but trims to
		// empty here, so the address is left unset.
		if (!TextUtils.isEmpty(town_)) {
			user.setAddress(town_);
		}
		user.setEmail(email.getText().toString());
		user.setName(account.getText().toString());
		user.setPwd(pwd.getText().toString());
		// Only phone and address are trimmed; name, password and email are sent as typed.
		user.setPhone(phone.getText().toString().trim());

		if (mode == MODE.MODIFY) {// 更改用户信息，user的id是必须的
			SKApplication appli = (SKApplication) getApplicationContext();
			// In MODIFY the id comes from the application's current user, so getUser_2 must not be
			// null here.
			user.setId(appli.getUser_2().getId());
		}
		addUserService(user);
	}

	/**
	 * 服务工具的调用
	 * 
	 * @param user
	 *            封装了需添加的用户对象
	 */
	private void addUserService(final UserObject user) {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		// The network call runs off the UI thread, and results return only as message codes posted
		// to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a return of 1 goes on to the server call; any other value posts code 1.
				if (Verify.isHaveInternet(RegisterActivity.this) == 1) {
					String state = ServerMutual.registerUser(user);
					Log.v(TAG, "用户注册：：：：：：：：：：：：：：：：：：：：：：：：：：：" + state);
					System.out.println(state);
					// Example: a reply of "true" posts 0, "false" posts 3, and null or any other
					// text posts 2.
					if (state != null && state.equals("true")) {
						handler.sendEmptyMessage(0);
					} else if (state != null && state.equals("false")) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}

		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every code before the toast.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:// 注册，修改用户成功
				Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				// LoginActivity is started without finishing this screen, so it stays on the back
				// stack.
				startActivity(intent);
				break;
			case 1:
				Toast.makeText(RegisterActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(RegisterActivity.this, R.string.server_back_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(RegisterActivity.this, R.string.w_username_used, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void setListener() {
		address_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Acting only on ACTION_UP opens the address picker once per tap; returning false
				// lets the EditText still handle the touch.
				if (e.getAction() == MotionEvent.ACTION_UP) {// e.getAction()==1表示松开
					Intent intent = new Intent(RegisterActivity.this,
							AddressActivity.class);
					startActivityForResult(intent, 200);
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK result fills the address; the request code is not checked, and 200 is the
		// only one this class sends.
		if (resultCode == RESULT_OK) {
			String addres = data.getStringExtra("address");
			address_detail.setText(addres);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_btn:
			clearAddressItem();
			finish();
			break;
		case R.id.zhuce:// 开始注册、修改
			// Validation runs first, and the saved address is cleared whether or not it passed.
			checkInput();
			clearAddressItem();// 清空地址
			break;
		case R.id.titlebar_right_btn:
			clearAddressItem();
			// Calling onCreate directly sets the layout again and rebuilds views and listeners, so
			// every field comes back empty.
			onCreate(null);
			break;
		default:
			break;
		}
	}

	/**
	 * 清空地址
	 */

	private void clearAddressItem() {
		// All five address keys are set to empty strings, and commit writes them before returning.
		sp = getSharedPreferences("addressItem", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("province", "").putString("city", "")
				.putString("district", "").putString("town", "")
				.putString("village", "");
		editor.commit();
	}

	/**
	 * 确认用户信息的合理性
	 */
	private void checkInput() {
		// Empty account or password shows info_incomplete first; the address is checked only after
		// both are present.
		if (account.getText() == null
				|| account.getText().toString().equals("")
				|| pwd.getText() == null || pwd.getText().toString().equals("")) {
			Toast.makeText(this, R.string.info_incomplete, Toast.LENGTH_SHORT).show();
		} else if (address_detail.getText() == null
				|| address_detail.getText().toString().equals("")) {
			Toast.makeText(this, R.string.info_input_address, Toast.LENGTH_SHORT).show();

		} else {
			addUser();
		}
	}

}
