/*
 * Walks the app under Robolectric from the manifest's launcher activity through every activity
 * each screen starts, then prints the class and visible texts of the screen where nothing more is
 * started. start rewrites ConfigObject's URLs when sankong.server is set, then loops: it builds
 * and sets up the activity named by the current intent, runs the main looper, optionally signs in
 * on Login2Activity and takes the screen's next started intent. signIn relies on tap, which
 * compares toast counts before and after a click, to read the login outcome from the toast text,
 * and registers the user before a second login when that text is the login_fail string. printTexts
 * walks the final view tree depth first.
 */
package com.norsalio.sankong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.activity.AddressActivity;
import com.norsalio.sankong.activity.Login2Activity;
import com.norsalio.sankong.activity.RegisterActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as a device would: the manifest's launcher activity, then
 * each screen it opens, until the app waits for the user. Prints the screen reached and its texts.
 * Not part of the test suite; run it with: mvn -B -q test -Dtest=AppStart
 * -Dsankong.server=http://127.0.0.1:PORT/ points the app at a running server stand-in;
 * with it, -Dsankong.login=name,pwd signs in on Login2Activity (a name the server doesn't know is first
 * registered through 注册用户, with the address picker's first entries).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Null leaves ConfigObject's defaults in place and also turns off signing in (see the
		// check before signIn).
		String server = System.getProperty("sankong.server");
		if (server != null) {
			ConfigObject.URL = server;
			// The service address is the base with the path appended directly, so the base must
			// end with a slash or the two run together.
			ConfigObject.WEBSERVICEURL = server + "SKTcpServer/MobilseServerPort?wsdl";
		}
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the manifest's launcher activity; the loop below runs only while some screen
		// has started another.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			// The activity class is loaded by the name in the intent's component; setup drives
			// create, start, resume and making it visible.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// Runs main-looper tasks due within 3 seconds, so an activity started after a delay is
			// recorded before the next-started check below.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// Signing in needs both properties; without a server the login would only reach
			// ConfigObject's default address.
			if (screen instanceof Login2Activity && server != null && System.getProperty("sankong.login") != null) {
				// The limit of 2 keeps commas in the password: "a,b,c" gives name "a" and password
				// "b,c"; the value needs at least one comma because signIn reads user[1].
				signIn(screen, System.getProperty("sankong.login").split(",", 2));
			}
			// Pops the next intent this screen started; after signIn this is what the last login
			// tap started, and null ends the walk.
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
	}

	/**
	 * Types name and password, taps login and, only when the toast equals login_fail, registers
	 * through RegisterActivity and AddressActivity before tapping login again.
	 */
	private static void signIn(Activity login, String[] user) throws InterruptedException {
		type(login, R.id.loginNameEd, user[0]);
		type(login, R.id.passwordEd, user[1]);
		// Any toast text other than login_fail, including "null" when no toast was ever shown,
		// counts as a successful login.
		if (tap(login, R.id.loginBtn).equals(login.getString(R.string.login_fail))) {
			// registUser starts RegisterActivity; its intent is popped from the login screen's
			// started list to build it.
			login.findViewById(R.id.registUser).performClick();
			Activity register = Robolectric.buildActivity(RegisterActivity.class,
					shadowOf(login).getNextStartedActivity()).setup().get();
			type(register, R.id.name, user[0]);
			type(register, R.id.pwd, user[1]);
			// address_detail is driven here by a synthetic ACTION_UP touch at (0,0), dispatched
			// straight to the view, not by performClick.
			register.findViewById(R.id.address_detail).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// RegisterActivity starts the address picker for a result; the same intent is handed
			// back in receiveResult so the request matches.
			Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
			Activity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
			// add_address makes the picker set its result with its first entries.
			address.findViewById(R.id.add_address).performClick();
			// Delivers the picker's result code and data to RegisterActivity as onActivityResult
			// would.
			shadowOf(register).receiveResult(pick, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
			tap(register, R.id.zhuce);
			// Registering opens LoginActivity; the sign-in goes on where it began, on Login2Activity.
			shadowOf(login).clearNextStartedActivities();
			tap(login, R.id.loginBtn);
		}
	}

	/**
	 * Cast to TextView, so it fills an EditText as well.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Taps, waits (bounded) for the toast the tap brings, prints it and returns its text. */
	private static String tap(Activity screen, int id) throws InterruptedException {
		// The count taken before the click lets the loop tell a new toast from one already shown.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		// At most 500 rounds of 20 ms, about 10 seconds; if none comes, the latest older toast is
		// printed and returned.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(20);
			// The sleep gives the app's worker threads time to finish, and idling runs the
			// main-thread posts that show their toast.
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// String.valueOf turns a missing toast into the text "null", so callers can call equals on
		// it without a null check.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
