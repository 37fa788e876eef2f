/*
 * Robolectric tests that drive the app's start-up path: the launcher activity writes the database
 * file and then hands over to the login screen, the login screen's offline button opens the home
 * screen without logging in, and the back key on the home screen asks before finishing. Each test
 * builds its activity with setup(), and tearDown calls AppTestSupport.closeDatabase after every
 * test.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.activity.HomeActivity;
import com.norsalio.sankong.activity.Login2Activity;
import com.norsalio.sankong.activity.WelcomeActivity;
import com.norsalio.sankong.application.SKApplication;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// JUnit runs this after every test, whether the test passed or failed.
		AppTestSupport.closeDatabase();
	}

	@Test
	public void launcherCreatesDatabaseAndOpensLogin() {
		// Deleting the file first makes the test read the file the launcher itself writes, not one
		// left by an earlier run; delete just returns false when there is no file.
		new File(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME).delete();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		// Ordering by _id makes the first row a fixed seeded row, so the check below does not
		// depend on the order the query happens to return.
		Cursor c = db.rawQuery("select name from plant_manner order by _id", null);
		assertTrue(c.moveToFirst());
		assertEquals("直播稻", c.getString(0));
		c.close();
		db.close();

		// Moves the main looper's clock two seconds forward and runs work posted for that span, so
		// a delayed hand-over has started before the next started intent is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Login2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void offlineModeOpensHomeNotLoggedIn() {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		login.findViewById(com.norsalio.sankong.R.id.offlineMode).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Offline mode must open the home screen while leaving the application object's login flag
		// false.
		assertFalse(((SKApplication) login.getApplicationContext()).isLogin());
	}

	@Test
	public void backOnHomeAsksBeforeExit() {
		AppTestSupport.freshDatabase();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();

		// onKeyDown is called directly, and the dialog it shows is taken as the latest one
		// ShadowDialog recorded.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出系统吗？",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// After the negative button the looper is idled so posted click work runs, and the
		// activity must still be alive.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(home.isFinishing());

		// A second back press shows a new dialog, so the latest dialog is fetched again before its
		// positive button is pressed.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
	}
}
