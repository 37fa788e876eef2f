/*
 * Tests the feedback screen reached from PersonalActivity: the drawer form, saving locally and on
 * the server, the list, the detail screen and deleting. setUp copies a fresh database and stores
 * two fields; tests that need the server start SoapServerStandIn and log in through ServerMutual,
 * and offline and online switch the shadow ConnectivityManager's active network. submit and
 * longPressAndDelete record the toast count in toastsBefore and awaitToast waits for it to rise,
 * so each awaitToast must follow one of them. count opens the database file read-only on its own
 * connection to check stored rows.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.activity.FeedbackActivity;
import com.norsalio.sankong.activity.FeedbackDetailActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.R;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.stub.SoapServerStandIn;
import com.norsalio.sankong.widget.DatabaseContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the personal centre: the drawer's form, the list, the detail and deleting a record. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Set only by startServerAndLogIn and stopped in tearDown.
	 */
	private SoapServerStandIn server;
	/**
	 * Toast count before the last action, read by awaitToast.
	 */
	private int toastsBefore;

	@Before
	public void setUp() {
		AppTestSupport.freshDatabase();
		// 东坡田 is stored first and 1号田 second, so spinner position 1 is 1号田.
		insert("field", "name", "东坡田", "size", "2.5", "plant_manner_id", "2");
		insert("field", "name", "1号田", "size", "1", "plant_manner_id", "1");
	}

	@After
	public void tearDown() {
		AppTestSupport.closeDatabase();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void submitLoggedInSavesOnServerAndInTheList() throws Exception {
		UserObject user = startServerAndLogIn(true);
		FeedbackActivity feedback = openFromPersonal();
		SlidingDrawer drawer = (SlidingDrawer) feedback.findViewById(R.id.slidingDrawer);
		// The handle opens the drawer; the looper runs a second of its animation.
		feedback.findViewById(R.id.handle).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(drawer.isOpened());
		// The values go to output, fertilizer cost, spare cost, sprays and fewer sprays, in that
		// order.
		fill(feedback, "520", "85.5", "12", "3", "1");
		feedback.findViewById(R.id.lodgNo).performClick();
		feedback.findViewById(R.id.reduceYes).performClick();
		submit(feedback);
		assertEquals("保存成功", awaitToast());
		assertFalse(drawer.isOpened());

		// lodgNo is stored as lodging 1 and reduceYes as lodging_reduce 0; state 0 marks a record
		// the server accepted.
		assertEquals(1, count("select count(*) from feedback where field_name='东坡田' and output=520 and cost=85.5"
				+ " and spare=12 and pesticide_number=3 and pesticide_reduce=1 and lodging=1 and lodging_reduce=0"
				+ " and state=0"));
		ListView list = feedback.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("东坡田", text(row, R.id.fieldName));
		// The list shows the record's date, today in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.fieldSeason));
		// count returns the first column of the first row, here the only record's _id.
		String id = String.valueOf(count("select _id from feedback"));
		// The server deletes by that id for this user, which proves it received the record under
		// the local id.
		assertEquals("true", ServerMutual.deleteinfo(id, String.valueOf(user.getId()), "deleteFeedback"));
	}

	@Test
	public void tappingARecordShowsItsStoredValues() {
		// insert turns every value into text.
		insert("feedback", "field_name", "东坡田", "output", "520", "cost", "85.5", "spare", "12",
				"pesticide_number", 3, "pesticide_reduce", 1, "lodging", 0, "lodging_reduce", 1, "date", "2026-10-20");
		FeedbackActivity feedback = openFromPersonal();
		ListView list = feedback.getListView();
		// The row view comes from the adapter, with the adapter's id for that position.
		list.performItemClick(row(list, 0), 0, list.getAdapter().getItemId(0));
		Intent next = shadowOf(feedback).getNextStartedActivity();
		assertEquals(FeedbackDetailActivity.class.getName(), next.getComponent().getClassName());
		FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, next).setup().get();
		assertEquals("东坡田", text(detail, R.id.fieldNameSpinner));
		assertEquals("2026-10-20", text(detail, R.id.feedbackDate));
		assertEquals("520公斤/亩", text(detail, R.id.realityOpEd));
		assertEquals("85.5元/亩", text(detail, R.id.fertilizerCostEd));
		assertEquals("12元/亩", text(detail, R.id.lastyearCostEd));
		assertEquals("3次", text(detail, R.id.sprayInsecticideEd));
		assertEquals("1次", text(detail, R.id.lastyearReduceEd));
		// lodging 0 shows 有倒伏 and lodging_reduce 1 shows 控害效果不明显.
		assertEquals("有倒伏", text(detail, R.id.lodgRp));
		assertEquals("控害效果不明显", text(detail, R.id.reduceRp));
	}

	@Test
	public void deleteLoggedInRunsTheServerDelete() throws Exception {
		startServerAndLogIn(true);
		FeedbackActivity feedback = openFromPersonal();
		fill(feedback, "520", "", "", "", "");
		// Untouched, the form saves 有倒伏 and 良好 (0, 0), and shows them chosen.
		assertTrue(((RadioButton) feedback.findViewById(R.id.lodgYes)).isChecked());
		assertTrue(((RadioButton) feedback.findViewById(R.id.reduceYes)).isChecked());
		submit(feedback);
		assertEquals("保存成功", awaitToast());
		// The untouched radio groups are saved as lodging 0 and lodging_reduce 0.
		assertEquals(1, count("select count(*) from feedback where lodging=0 and lodging_reduce=0"));

		longPressAndDelete(feedback.getListView(), 0);
		assertEquals("删除成功", awaitToast());
		assertEquals(0, feedback.getListView().getAdapter().getCount());
		// The delete removes the local row as well as the list entry.
		assertEquals(0, count("select count(*) from feedback"));
	}

	@Test
	public void submitChecksNumbersIsLocalOfflineBlockedLoggedOutAndRefusedForAnUnknownUser() throws Exception {
		// Logged in locally as user 99, whom the server does not know.
		startServerAndLogIn(false);
		FeedbackActivity feedback = openFromPersonal();
		fill(feedback, "500", "", "", "2.5", "");
		submit(feedback);
		// 2.5 sprays is not accepted as a number and nothing is stored.
		assertEquals("请输入正确的数字！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("select count(*) from feedback"));

		fill(feedback, "500", "", "", "", "");
		submit(feedback);
		// The server refuses the unknown user.
		assertEquals("服务器返回异常，请稍后再试", awaitToast());

		((SKApplication) feedback.getApplicationContext()).setIsLogin(false);
		fill(feedback, "510", "", "", "", "");
		submit(feedback);
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("select count(*) from feedback where output=510"));

		((SKApplication) feedback.getApplicationContext()).setIsLogin(true);
		offline();
		fill(feedback, "530", "", "", "", "");
		submit(feedback);
		assertEquals("网络不可用，数据已保存到本地", awaitToast());
		// Offline, the record is saved locally with state 1.
		assertEquals(1, count("select count(*) from feedback where field_name='东坡田' and output=530 and state=1"));
		assertEquals(1, feedback.getListView().getAdapter().getCount());
	}

	@Test
	public void resubmitUpdatesTheFieldsRecordAndSendsItsId() throws Exception {
		// A field name with leading digits, and a record that is not row 1.
		insert("feedback", "field_name", "东坡田", "output", "480", "date", "2026-10-01");
		UserObject user = startServerAndLogIn(true);
		FeedbackActivity feedback = openFromPersonal();
		((Spinner) feedback.findViewById(R.id.fieldNameSpinner)).setSelection(1);
		offline();
		fill(feedback, "500", "", "", "", "");
		submit(feedback);
		assertEquals("网络不可用，数据已保存到本地", awaitToast());

		// Resubmitting online for the same field updates its row instead of adding one, and sets
		// state 0.
		online();
		fill(feedback, "560", "", "", "", "");
		submit(feedback);
		assertEquals("保存成功", awaitToast());
		assertEquals(1, count("select count(*) from feedback where field_name='1号田'"));
		assertEquals(1, count("select count(*) from feedback where field_name='1号田' and output=560 and state=0"));
		// The server delete with the row's id confirms the update was sent with that id.
		assertEquals("true", ServerMutual.deleteinfo(String.valueOf(count("select _id from feedback where field_name='1号田'")),
				String.valueOf(user.getId()), "deleteFeedback"));
	}

	@Test
	public void deleteIsLocalOfflineBlockedLoggedOutAndKeptOnRefusal() throws Exception {
		insert("feedback", "field_name", "旧田", "output", "480", "date", "2026-10-01");
		insert("feedback", "field_name", "老田", "output", "490", "date", "2026-10-02");
		// The fields these records were given for have been deleted since.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null, 0);
		db.delete("field", null, null);
		db.close();
		FeedbackActivity feedback = openFromPersonal();
		ListView list = feedback.getListView();
		submit(feedback);
		// With no field left, submitting stops at the field check.
		assertEquals("请先添加田块！", ShadowToast.getTextOfLatestToast());

		longPressAndDelete(list, 0);
		// No one is logged in yet, so the delete is refused and both records stay.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		// The server refuses a user it does not know; the record stays.
		startServerAndLogIn(false);
		longPressAndDelete(list, 0);
		// The refusal shows the same offline toast, and the record is kept.
		assertEquals("网络不可用，数据已保存到本地", awaitToast());
		assertEquals(2, list.getAdapter().getCount());

		((SKApplication) feedback.getApplicationContext()).setIsLogin(false);
		offline();
		longPressAndDelete(list, 0);
		// Logged out and offline, the delete removes the record locally, leaving 老田.
		assertEquals("删除成功", awaitToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老田", text(row(list, 0), R.id.fieldName));
	}

	// ---------------------------------------------------------------- helpers

	private static long insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Arguments alternate column name and value; every value is stored as text.
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return DBOperate.getInstance(new DatabaseContext(RuntimeEnvironment.getApplication())).insertData(table, values);
	}

	private static int count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		// -1 when the query returns no row.
		int value = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		// Closing this connection leaves DBOperate's own connection untouched.
		db.close();
		return value;
	}

	/** Logs in as Login2Activity does, with an account the server knows or one it does not. */
	private UserObject startServerAndLogIn(boolean registered) throws Exception {
		server = new SoapServerStandIn();
		server.start(0, 1, null);
		// ConfigObject's URLs are static, so the app's calls reach this server for the rest of the
		// test.
		ConfigObject.WEBSERVICEURL = server.getServiceUrl();
		ConfigObject.URL = server.getBaseUrl();
		UserObject user = new UserObject();
		// Id 99 is kept only for an unregistered user; registering replaces the user with the
		// server's login result.
		user.setId(99);
		if (registered) {
			UserObject account = new UserObject();
			account.setName("farmer");
			account.setPwd("pw");
			account.setAddress("广州");
			// Registration must succeed, or the login below would not find the account.
			assertEquals("true", ServerMutual.registerUser(account));
			user = ServerMutual.login("farmer", "pw");
		}
		SKApplication app = (SKApplication) RuntimeEnvironment.getApplication();
		app.setUser(user);
		// The screens take the user and login flag from the application, which the tests toggle
		// later.
		app.setIsLogin(true);
		return user;
	}

	private static void offline() {
		// No active network makes the app treat the device as offline.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private static void online() {
		// A connected Wi-Fi network makes the app treat the device as online again.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static FeedbackActivity openFromPersonal() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// user_feedback starts FeedbackActivity, which is built from that intent.
		personal.findViewById(R.id.user_feedback).performClick();
		Intent next = shadowOf(personal).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
	}

	private static void fill(FeedbackActivity feedback, String output, String cost, String spare, String sprays,
			String fewerSprays) {
		((EditText) feedback.findViewById(R.id.realityOpEd)).setText(output);
		((EditText) feedback.findViewById(R.id.fertilizerCostEd)).setText(cost);
		((EditText) feedback.findViewById(R.id.lastyearCostEd)).setText(spare);
		((EditText) feedback.findViewById(R.id.sprayInsecticideEd)).setText(sprays);
		((EditText) feedback.findViewById(R.id.lastyearReduceEd)).setText(fewerSprays);
	}

	private void submit(FeedbackActivity feedback) {
		// The count is taken before the click so awaitToast waits for the toast this submit
		// brings.
		toastsBefore = ShadowToast.shownToastCount();
		feedback.findViewById(R.id.subMit).performClick();
	}

	private void longPressAndDelete(ListView list, int position) {
		toastsBefore = ShadowToast.shownToastCount();
		// The listener must return true, consuming the long press once it has shown the dialog.
		assertTrue("the press ends at the dialog", list.getOnItemLongClickListener().onItemLongClick(list,
				row(list, position), position, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定要删除么？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posts; replies from worker threads still need
		// awaitToast.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the worker thread's reply to reach the screen as a new toast. */
	private String awaitToast() throws InterruptedException {
		// A wall-clock limit of 10 seconds, since the reply comes from another thread.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() <= toastsBefore) {
			assertTrue("no toast", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row for that position, not the one on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
