package com.norsalio.sankong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.activity.HomeActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.PreFertilizerActivity;
import com.norsalio.sankong.activity.SetActivity;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.stub.SoapServerStandIn;
import com.norsalio.sankong.widget.DatabaseContext;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String[] SENT = {"feedback", "fertilization_schedule", "pre_crop", "field"};
	private SoapServerStandIn server;
	private DBOperate db;

	@Before
	public void setUp() {
		AppTestSupport.freshDatabase();
		db = DBOperate.getInstance(new DatabaseContext(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		// Tests that stop the server themselves also set it to null, so it is not stopped a second
		// time here.
		if (server != null) {
			server.stop();
		}
		AppTestSupport.closeDatabase();
	}

	private void startServer(int versionCode, File apk) throws Exception {
		server = new SoapServerStandIn();
		server.start(0, versionCode, apk);
		// These are static fields read by the app, so each test must set them before it clicks
		// anything that calls the server.
		ConfigObject.WEBSERVICEURL = server.getServiceUrl();
		ConfigObject.URL = server.getBaseUrl();
	}

	private static void logIn() {
		UserObject user = new UserObject();
		user.setId(7);
		SKApplication app = (SKApplication) RuntimeEnvironment.getApplication();
		app.setUser(user);
		app.setLogin(true);
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the screen reports a network failure before trying the
		// server, as the offline steps expect.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Rows the other screens leave waiting to be sent (state 1), and one already sent. */
	private void storeRowsToSend() {
		ContentValues field = new ContentValues();
		field.put("name", "上田");
		field.put("state", 1);
		db.insertData("field", field);
		// The same ContentValues is reused, so this second field row differs only in name and in
		// state 0, marking it as already sent.
		field.put("name", "旧田");
		field.put("state", 0);
		db.insertData("field", field);
		for (String table : new String[] {"feedback", "fertilization_schedule", "pre_crop"}) {
			ContentValues row = new ContentValues();
			// Feedback refers to its field through field_name, and the other tables through
			// field_id.
			row.put("feedback".equals(table) ? "field_name" : "field_id", "1");
			row.put("state", 1);
			db.insertData(table, row);
		}
	}

	/**
	 * The tests expect 1 here for field after a failed sync even though two field rows are stored,
	 * so only the state-1 row is counted.
	 */
	private int waiting(String table) {
		Cursor c = db.queryData(table);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Runs the main looper until the toast shows (the work runs on a background thread). */
	private static void awaitToast(String text) throws InterruptedException {
		// Polls for up to 200 rounds of 50 ms, about ten seconds, idling the main looper each
		// round so the toast posted from the worker thread gets shown.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** What the stand-in kept from the user's uploads, by table. */
	@SuppressWarnings("unchecked")
	private JsonObject uploads(String userId) throws Exception {
		Field f = SoapServerStandIn.class.getDeclaredField("uploads");
		f.setAccessible(true);
		return ((Map<String, JsonObject>) f.get(server)).get(userId);
	}

	/** The names of a grid's fertilizer rows, from its cursor adapter. */
	static List<String> gridNames(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The cursor adapter's item is its cursor, already moved to row i.
			Cursor c = (Cursor) grid.getAdapter().getItem(i);
			names.add(c.getString(c.getColumnIndex("name")));
		}
		return names;
	}

	/** Home → 个人中心 → 系统设置, as a user reaches it. */
	private static SetActivity openSettings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rlHomePerson).performClick();
		// Each screen is built from the intent the previous screen's click actually started, so
		// the real navigation handlers are exercised.
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		personal.findViewById(R.id.system_setting).performClick();
		return Robolectric.buildActivity(SetActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsCurrentVersion() {
		SetActivity set = openSettings();
		assertEquals("系统设置", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("当前版本：1.0", ((TextView) set.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void syncSendsWaitingRowsAndWritesCatalogue() throws Exception {
		startServer(1, null);
		storeRowsToSend();
		logIn();
		SetActivity set = openSettings();
		set.findViewById(R.id.LocalToServer).performClick();
		awaitToast("同步成功");

		JsonObject sent = uploads("7");
		for (String table : SENT) {
			assertEquals(table, 1, sent.getAsJsonArray(table).size());
			assertEquals(table, 0, waiting(table));
		}
		// Each uploaded field entry holds its row under the key "0", and only the state-1 row
		// should have been sent.
		assertEquals("上田", sent.getAsJsonArray("field").get(0).getAsJsonObject().getAsJsonObject("0")
				.get("name").getAsString());

		Cursor rice = db.queryDataById("rice", "101");
		assertEquals("粤农丝苗", rice.getString(rice.getColumnIndex("name")));
		rice.close();
		PreFertilizerActivity pre = Robolectric.buildActivity(PreFertilizerActivity.class).setup().get();
		assertTrue(gridNames((GridView) pre.findViewById(R.id.prefertilizer_gridview)).contains("复合肥(16-16-16)"));
	}

	@Test
	public void syncWritesTheOtherTablesWhenTheReplyHasFertilizerTypesButNoFertilizers() throws Exception {
		startServer(1, null);
		Field f = SoapServerStandIn.class.getDeclaredField("catalogue");
		f.setAccessible(true);
		((JsonObject) f.get(server)).remove("FERTILIZER");
		storeRowsToSend();
		logIn();
		openSettings().findViewById(R.id.LocalToServer).performClick();
		awaitToast("同步成功");
		Cursor rice = db.queryDataById("rice", "101");
		assertEquals("粤农丝苗", rice.getString(rice.getColumnIndex("name")));
		rice.close();
	}

	@Test
	public void syncRefusedWhenLoggedOutFailsWhenServerDownAndNeedsNetwork() throws Exception {
		startServer(1, null);
		storeRowsToSend();
		SetActivity set = openSettings();
		set.findViewById(R.id.LocalToServer).performClick();
		// The logged-out refusal is shown at once, with no background work, so there is no wait,
		// and nothing is uploaded.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertNull(uploads("7"));

		logIn();
		// With the server gone the call fails, and the waiting rows must stay in place to be sent
		// later.
		server.stop();
		server = null;
		set.findViewById(R.id.LocalToServer).performClick();
		awaitToast("同步失败");
		assertEquals(1, waiting("field"));

		offline();
		set.findViewById(R.id.LocalToServer).performClick();
		awaitToast("网络连接失败，请检查网络");
		assertEquals(1, waiting("feedback"));
	}

	@Test
	public void newerVersionDownloadsApkAndAsksToInstall() throws Exception {
		File apk = File.createTempFile("SanKong", ".apk");
		Files.write(apk.toPath(), "APK version 2".getBytes());
		startServer(2, apk);
		SetActivity set = openSettings();
		set.findViewById(R.id.version).performClick();
		AlertDialog dialog = awaitAlert();
		assertEquals("发现新版本，是否下载更新？",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = null;
		// Polls for up to about ten seconds for the install intent started once the download
		// finishes.
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			install = shadowOf(set).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is saved at ConfigObject.APPURL, and the install intent points at that
		// file.
		assertEquals(Uri.fromFile(new File(ConfigObject.APPURL)), install.getData());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(ConfigObject.APPURL).toPath()));
	}

	private static AlertDialog awaitAlert() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog that is not showing is passed over, so an already-closed one does not
			// count.
			if (d instanceof AlertDialog && d.isShowing()) {
				return (AlertDialog) d;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no download dialog");
	}

	@Test
	public void versionCheckSameVersionFailedCheckFailedDownloadAndOffline() throws Exception {
		startServer(1, null);
		SetActivity set = openSettings();
		set.findViewById(R.id.version).performClick();
		awaitToast("当前已是最新版本");

		server.stop();
		// Version 2 makes the dialog appear, but the missing APK file makes the download fail, so
		// no install intent is started.
		startServer(2, new File("no-such.apk"));
		set.findViewById(R.id.version).performClick();
		awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("下载更新失败");
		assertNull(shadowOf(set).getNextStartedActivity());

		server.stop();
		server = null;
		// With no server the version lookup itself fails, which gives a different toast from the
		// failed download.
		set.findViewById(R.id.version).performClick();
		awaitToast("获取版本信息失败");

		offline();
		set.findViewById(R.id.version).performClick();
		awaitToast("网络连接失败，请检查网络");
	}
}
