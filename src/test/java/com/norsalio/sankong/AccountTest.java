/*
 * Drives the login, register, account-change, sign-out and password-reset screens end to end with
 * Robolectric against a SoapServerStandIn started for each test. Screens are chained by hand: tap
 * clicks a view and returns the Intent it started, and open builds the next activity from that
 * Intent. tapForToast waits for the toast a server reply brings. Login state is read from the
 * shared SKApplication, and offline() removes the active network to reach the no-connection path.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.UserInfoKeeper;
import com.norsalio.sankong.activity.AddressActivity;
import com.norsalio.sankong.activity.FindPwdActivity;
import com.norsalio.sankong.activity.HomeActivity;
import com.norsalio.sankong.activity.Login2Activity;
import com.norsalio.sankong.activity.LoginActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.RegisterActivity;
import com.norsalio.sankong.activity.RegisterModifyActivity;
import com.norsalio.sankong.activity.ResetPwdActivity;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.stub.SoapServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Accounts against the server stand-in: log in, remember, register, modify, sign out, find password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own server object.
	 */
	private final SoapServerStandIn server = new SoapServerStandIn();
	private SKApplication app;

	@Before
	public void setUp() throws Exception {
		// Started before its URLs are read, and those URLs are written into ConfigObject's static
		// fields so the app's calls in this test go to this server.
		server.start(0, 1, null);
		ConfigObject.WEBSERVICEURL = server.getServiceUrl();
		ConfigObject.URL = server.getBaseUrl();
		AppTestSupport.freshDatabase();
		// Cast to SKApplication so the tests can read and reset the login flag and the current
		// user.
		app = (SKApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The server is stopped and the database closed after every test, pass or fail.
		server.stop();
		AppTestSupport.closeDatabase();
	}

	@Test
	public void loginOnLogin2OpensHomeLoggedIn() {
		// Registered straight through ServerMutual, so the test starts with an account and knows
		// the id the server gave it.
		int id = addUser("lin", "pw1");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		type(login, R.id.loginNameEd, "lin");
		type(login, R.id.passwordEd, "pw1");
		// A successful login toasts, starts HomeActivity and finishes Login2Activity.
		assertEquals(str(R.string.login_success), tapForToast(login, R.id.loginBtn));
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The application now holds the logged-in user with the server's id.
		assertTrue(app.isLogin());
		assertEquals("lin", app.getUser_2().getName());
		assertEquals(id, app.getUser_2().getId());
	}

	@Test
	public void loginFromPersonalOnLoginActivity() {
		addUser("lin", "pw1");
		// Home's person row opens PersonalActivity, and its login button opens LoginActivity; each
		// step is the Intent the tap started.
		Activity personal = open(tap(open(HomeActivity.class, null), R.id.rlHomePerson));
		LoginActivity login = (LoginActivity) open(tap(personal, R.id.login));
		type(login, R.id.loginNameEd, "lin");
		type(login, R.id.passwordEd, "pw1");
		assertEquals(str(R.string.login_success), tapForToast(login, R.id.loginBtn));
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(app.isLogin());
		assertEquals("lin", app.getUser_2().getName());
		// Its right title button registers.
		assertEquals(RegisterActivity.class.getName(),
				tap(login, R.id.titlebar_right_btn).getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyWrongAndOffline() {
		addUser("lin", "pw1");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// The checks run in order (empty name, empty password, wrong password, no network), and
		// each stops the login with its own toast.
		assertEquals("用户名不能为空！", tapForToast(login, R.id.loginBtn));
		type(login, R.id.loginNameEd, "lin");
		assertEquals("密码不能为空！", tapForToast(login, R.id.loginBtn));
		type(login, R.id.passwordEd, "pw2");
		assertEquals(str(R.string.login_fail), tapForToast(login, R.id.loginBtn));
		type(login, R.id.passwordEd, "pw1");
		// The same right credentials now get the network-error toast, since there is no active
		// network.
		offline();
		assertEquals(str(R.string.net_error), tapForToast(login, R.id.loginBtn));
		// None of the four refused taps started an activity.
		assertNull(next(login));
		assertFalse(app.isLogin());
	}

	@Test
	public void keptPasswordFillsTheNextLoginAndShowPasswordToggles() {
		addUser("lin", "pw1");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		EditText pwd = login.findViewById(R.id.passwordEd);
		// The password starts masked, and the visible_pwd checkbox switches its input type.
		assertTrue(isHidden(pwd));
		((CheckBox) login.findViewById(R.id.visible_pwd)).performClick();
		assertFalse(isHidden(pwd));
		((CheckBox) login.findViewById(R.id.keep_pwd)).performClick();
		type(login, R.id.loginNameEd, "lin");
		type(login, R.id.passwordEd, "pw1");
		tapForToast(login, R.id.loginBtn);
		// Leaving the app through Home ends the session; the next start reads the kept user.
		Robolectric.buildActivity(HomeActivity.class, next(login)).setup().destroy();
		assertFalse(app.isLogin());

		login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		pwd = login.findViewById(R.id.passwordEd);
		// A new Login2Activity is filled from the saved user with keep_pwd ticked, and the field
		// starts unmasked until toggled again.
		assertEquals("lin", text(login, R.id.loginNameEd));
		assertEquals("pw1", pwd.getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.keep_pwd)).isChecked());
		assertFalse(isHidden(pwd));
		((CheckBox) login.findViewById(R.id.visible_pwd)).performClick();
		assertTrue(isHidden(pwd));
	}

	@Test
	public void registerWithAddressFromLogin2ThenLogIn() {
		Login2Activity login2 = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// The registUser link on Login2Activity opens RegisterActivity.
		RegisterActivity register = (RegisterActivity) open(tap(login2, R.id.registUser));
		type(register, R.id.name, "wang");
		type(register, R.id.pwd, "pw9");
		type(register, R.id.tel, "13800000000");

		// pickAddress touches the address field, which starts AddressActivity for a result.
		Intent pick = pickAddress(register);
		AddressActivity address = (AddressActivity) open(pick);
		((Spinner) address.findViewById(R.id.address_city)).setSelection(1);
		ShadowLooper.idleMainLooper();
		type(address, R.id.address_town, "马坝镇");
		type(address, R.id.address_village, "新村");
		address.findViewById(R.id.add_address).performClick();
		// Robolectric does not return the picker's result by itself, so its result code and intent
		// are handed to RegisterActivity here.
		shadowOf(register).receiveResult(pick,
				shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// The parts are joined in order: 广东省 + 韶关市 + 曲江区 + 马坝镇 + 新村.
		assertEquals("广东省韶关市曲江区马坝镇新村", text(register, R.id.address_detail));
		// The picker remembers the parts for its next opening.
		address = (AddressActivity) open(pickAddress(register));
		assertEquals("韶关市", selected((Spinner) address.findViewById(R.id.address_city), "city_name"));
		assertEquals("曲江区", selected((Spinner) address.findViewById(R.id.address_district), "district"));
		assertEquals("马坝镇", text(address, R.id.address_town));

		// Successful registration starts LoginActivity, which is opened next.
		assertEquals(str(R.string.register_success), tapForToast(register, R.id.zhuce));
		LoginActivity login = (LoginActivity) open(next(register));
		type(login, R.id.loginNameEd, "wang");
		type(login, R.id.passwordEd, "pw9");
		assertEquals(str(R.string.login_success), tapForToast(login, R.id.loginBtn));
		// The address and phone typed at registration come back in the logged-in user.
		assertEquals("广东省韶关市曲江区马坝镇新村", app.getUser_2().getAddress());
		assertEquals("13800000000", app.getUser_2().getPhone());
	}

	@Test
	public void registerFromPersonalRefusesIncompleteTakenAndOffline() {
		addUser("lin", "pw1");
		Activity personal = open(HomeActivity.class, null);
		// Home, then PersonalActivity, then its retister_account button opens RegisterActivity.
		RegisterActivity register = (RegisterActivity) open(tap(open(tap(personal, R.id.rlHomePerson)),
				R.id.retister_account));
		type(register, R.id.name, "lin");
		// With only a name, the missing password gives info_incomplete; once a password is typed,
		// the missing address gives info_input_address.
		assertEquals(str(R.string.info_incomplete), tapForToast(register, R.id.zhuce));
		type(register, R.id.pwd, "pw2");
		assertEquals(str(R.string.info_input_address), tapForToast(register, R.id.zhuce));
		// Typing into the address field directly skips the picker.
		type(register, R.id.address_detail, "广东省广州市");
		// "lin" already exists from addUser, so the server refuses it; the new name then fails
		// only for lack of a network.
		assertEquals(str(R.string.w_username_used), tapForToast(register, R.id.zhuce));
		type(register, R.id.name, "zhao");
		offline();
		assertEquals(str(R.string.net_error), tapForToast(register, R.id.zhuce));
		assertNull(next(register));
	}

	@Test
	public void modifyAccountNeedsLoginAndUpdatesTheUser() {
		int id = addUser("lin", "pw1");
		Activity home = open(HomeActivity.class, null);
		PersonalActivity personal = (PersonalActivity) open(tap(home, R.id.rlHomePerson));
		// Without a logged-in user, the modify button only toasts and starts nothing.
		assertEquals("请先去登录~", tapForToast(personal, R.id.retister_modify_account));
		assertNull(next(personal));

		// logIn uses its own Login2Activity, but the login state lives in the shared application,
		// so Home's next tap sees it.
		logIn("lin", "pw1");
		personal = (PersonalActivity) open(tap(home, R.id.rlHomePerson));
		RegisterActivity modify = (RegisterActivity) open(tap(personal, R.id.retister_modify_account));
		// Modify opens RegisterModifyActivity, a RegisterActivity subclass, filled with the user's
		// name and address.
		assertTrue(modify instanceof RegisterModifyActivity);
		assertEquals("lin", text(modify, R.id.name));
		assertEquals("广东省广州市", text(modify, R.id.address_detail));
		type(modify, R.id.pwd, "pw2");
		type(modify, R.id.tel, "13900000000");
		assertEquals(str(R.string.register_success), tapForToast(modify, R.id.zhuce));

		// After the change the old password fails and the new one logs in with the same id, so the
		// account was updated, not created again.
		assertEquals(str(R.string.login_fail), tapForToast(fillLogin2("lin", "pw1"), R.id.loginBtn));
		logIn("lin", "pw2");
		assertEquals(id, app.getUser_2().getId());
		assertEquals("13900000000", app.getUser_2().getPhone());
	}

	@Test
	public void signOutClearsTheSavedUser() {
		addUser("lin", "pw1");
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		((CheckBox) login.findViewById(R.id.keep_pwd)).performClick();
		type(login, R.id.loginNameEd, "lin");
		type(login, R.id.passwordEd, "pw1");
		tapForToast(login, R.id.loginBtn);
		// next(login) is the Home intent, and Home's person row opens PersonalActivity.
		PersonalActivity personal = (PersonalActivity) open(tap(open(next(login)), R.id.rlHomePerson));
		assertEquals(str(R.string.logged), text(personal, R.id.tv_loginState));

		// Signing out toasts exist_account, hides the button, clears the saved name and drops the
		// application's login flag.
		assertEquals(str(R.string.exist_account), tapForToast(personal, R.id.signin));
		assertEquals(str(R.string.no_logged), text(personal, R.id.tv_loginState));
		assertEquals(View.GONE, personal.findViewById(R.id.signin).getVisibility());
		assertNull(UserInfoKeeper.readUserName(personal));
		assertFalse(app.isLogin());
	}

	@Test
	public void homeRestoresTheSavedUserOnlyWhenOnline() {
		UserObject kept = new UserObject();
		kept.setName("lin");
		kept.setPwd("pw1");
		kept.setId(7);
		// Saving a user the way a kept-password login does; opening Home then logs in as that user
		// with the saved id 7.
		UserInfoKeeper.keepUserInfo(app, kept);
		open(HomeActivity.class, null);
		assertTrue(app.isLogin());
		assertEquals("lin", app.getUser_2().getName());
		assertEquals(7, app.getUser_2().getId());

		// The flag is reset by hand so the next Home start must restore it again, which it does
		// not do offline.
		app.setIsLogin(false);
		offline();
		open(HomeActivity.class, null);
		assertFalse(app.isLogin());
	}

	@Test
	public void findPasswordRenewsCaptchaAndResetChecksTheRepeat() {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		ImageView captcha = find.findViewById(R.id.checkCodingPic);
		// The captcha view holds a BitmapDrawable, and tapping it puts a different Bitmap object
		// in place; assertNotSame compares objects, not pixels.
		Object first = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
		assertNotNull(first);
		captcha.performClick();
		assertNotSame(first, ((BitmapDrawable) captcha.getDrawable()).getBitmap());

		// btnNext opens ResetPwdActivity with no field filled.
		ResetPwdActivity reset = (ResetPwdActivity) open(tap(find, R.id.btnNext));
		type(reset, R.id.firstPwd, "abc1");
		type(reset, R.id.secondPwd, "abc2");
		// Different passwords toast and start nothing; matching ones go to LoginActivity.
		assertEquals("两次输入密码不一致！", tapForToast(reset, R.id.btnOK));
		assertNull(next(reset));
		type(reset, R.id.secondPwd, "abc1");
		assertEquals(LoginActivity.class.getName(), tap(reset, R.id.btnOK).getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	/** Registers through the app's own server call; returns the id the server gave. */
	private int addUser(String name, String pwd) {
		// Phone, email and address are fixed, and modifyAccountNeedsLoginAndUpdatesTheUser expects
		// the address "广东省广州市".
		UserObject user = new UserObject();
		user.setName(name);
		user.setPwd(pwd);
		user.setPhone("13700000000");
		user.setEmail("");
		user.setAddress("广东省广州市");
		// registerUser answers the string "true" on success.
		assertEquals("true", ServerMutual.registerUser(user));
		// The id is read by logging in; both calls run on the test thread.
		return ServerMutual.login(name, pwd).getId();
	}

	/**
	 * A new Login2Activity on each call, so no field state carries over between calls.
	 */
	private Login2Activity fillLogin2(String name, String pwd) {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		type(login, R.id.loginNameEd, name);
		type(login, R.id.passwordEd, pwd);
		return login;
	}

	private void logIn(String name, String pwd) {
		assertEquals(str(R.string.login_success), tapForToast(fillLogin2(name, pwd), R.id.loginBtn));
	}

	private static Intent pickAddress(RegisterActivity register) {
		View field = register.findViewById(R.id.address_detail);
		// The field is tapped with a DOWN and UP event at (1, 1) rather than performClick.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Kept so the same intent can be passed to receiveResult later.
		Intent intent = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(AddressActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String selected(Spinner spinner, String column) {
		// The spinner is backed by a Cursor, so the selected item is that cursor at the chosen
		// row, read by the column the caller names.
		android.database.Cursor c = (android.database.Cursor) spinner.getSelectedItem();
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static Activity open(Intent intent) {
		return open(null, intent);
	}

	private static Activity open(Class<? extends Activity> type, Intent intent) {
		// With no class given, it is taken from the Intent's component, and a missing class fails
		// the test.
		if (type == null) {
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		// setup runs create, start, resume and makes the window visible, so views can be clicked
		// at once.
		return c.setup().get();
	}

	/**
	 * Returns the Intent the tap started, or null when it started none.
	 */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return next(screen);
	}

	private static Intent next(Activity screen) {
		// Each call takes the intent off the shadow's queue, so a second call for the same start
		// returns null.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps and waits, bounded, for the toast the tap brings (the server reply arrives on a worker thread). */
	private static String tapForToast(Activity screen, int id) {
		// The count before the tap is kept so that an older toast cannot end the wait.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		// Up to 10 s: each pass sleeps 20 ms, then idles the main looper so a toast posted from
		// the worker thread gets shown.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() == shown) {
			assertTrue("no toast", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean isHidden(EditText pwd) {
		// Only the variation bits are compared; the masked-password variation means hidden, and
		// any other, such as a visible password, counts as shown.
		return (pwd.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is read by the app as no connection, which the net_error toasts in
		// these tests show.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
