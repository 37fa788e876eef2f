package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.activity.FertilizationSchemeActivity;
import com.norsalio.sankong.activity.FertilizeProListActivity;
import com.norsalio.sankong.activity.FieldDetailActivity;
import com.norsalio.sankong.activity.FieldManageActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.R;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.stub.SoapServerStandIn;
import com.norsalio.sankong.widget.DatabaseContext;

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

/** Fields from the personal centre: the list, its schemes, a scheme, the field detail and deleting a field. */
@RunWith(RobolectricTestRunner.class)
public class FieldManageTest {

	/**
	 * Stays null in tests that never call startServerAndLogIn.
	 */
	private SoapServerStandIn server;
	/**
	 * Row ids returned by insert for the two seeded fields; screens that take a field id receive
	 * them as strings.
	 */
	private long east;
	private long west;

	@Before
	public void setUp() {
		AppTestSupport.freshDatabase();
		// The screens show plant_manner_id 2 and 1 as 移栽稻 and 直播稻.
		east = insert("field", "name", "东坡田", "size", "2.5", "plant_manner_id", "2");
		west = insert("field", "name", "西坑田", "size", "1", "plant_manner_id", "1");
		// Crop 13 with back_field 1 and 12.5 returned is rendered as the straw line on the scheme
		// and detail screens; west has no pre_crop row.
		insert("pre_crop", "field_id", east, "crop_id", 13, "back_field", 1, "back_amount", "12.5", "fertilize", 0);
		insert("pre_fertilizer", "field_id", east, "fertilizer_id", 9, "weight", "25.5");
		// The first schedule leaves mf and lf empty, which hides their layouts; the second has
		// cost 0, which the list shows as not yet costed.
		insert("fertilization_schedule", "field_id", east, "rice_id", 1, "add_id", 1, "njf", "猪粪300公斤/亩",
				"jf", "基肥：尿素5公斤/亩", "mf", "", "bnf", "", "sf", "分蘖肥：尿素3公斤/亩", "lf", "", "cost", "35.5");
		insert("fertilization_schedule", "field_id", east, "rice_id", 1, "add_id", 2, "jf", "基肥：碳铵10公斤/亩",
				"cost", "0");
	}

	@After
	public void tearDown() {
		AppTestSupport.closeDatabase();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void fieldListOpensItsSchemesAndAScheme() {
		FieldManageActivity manage = openFromPersonal();
		ListView fields = manage.getListView();
		assertEquals(2, fields.getAdapter().getCount());
		View first = row(fields, 0);
		assertEquals("东坡田", text(first, R.id.fieldName));
		assertEquals("移栽稻", text(first, R.id.fieldSeason));

		// west has no schedule, so tapping it shows a toast instead of opening a screen.
		tap(fields, 1);
		assertEquals("此田块没有施肥方案！", toastText());

		tap(fields, 0);
		FertilizeProListActivity schemes = follow(manage, FertilizeProListActivity.class);
		ListView list = (ListView) schemes.findViewById(R.id.fertilizeProLv);
		// The two schedules sit at positions 1 and 2 of a three-entry list.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("方案1", text(row(list, 1), R.id.fangAnName));
		assertEquals("成本:35.5元", text(row(list, 1), R.id.fangAnCost));
		assertEquals("方案2", text(row(list, 2), R.id.fangAnName));
		assertEquals("该方案暂未计算成本", text(row(list, 2), R.id.fangAnCost));

		tap(list, 1);
		FertilizationSchemeActivity scheme = follow(schemes, FertilizationSchemeActivity.class);
		assertEquals("猪粪300公斤/亩", text(scheme, R.id.nongjContent));
		assertEquals("基肥：尿素5公斤/亩", text(scheme, R.id.jfContent));
		assertEquals("分蘖肥：尿素3公斤/亩", text(scheme, R.id.sfContent));
		assertEquals(View.GONE, scheme.findViewById(R.id.mfLayout).getVisibility());
		assertEquals(View.GONE, scheme.findViewById(R.id.lfLayout).getVisibility());
		assertEquals("水稻秸秆 12.5kg/亩", text(scheme, R.id.preBackContent));
		// fertilizer_id 9 with weight 25.5 is rendered with the fertilizer's name, a per-mu unit
		// and a trailing space.
		assertEquals("猪粪25.5公斤/亩 ", text(scheme, R.id.prefertContent));
	}

	@Test
	public void fieldDetailShowsTheFieldAndOpensItsSchemes() {
		FieldDetailActivity detail = Robolectric.buildActivity(FieldDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FieldDetailActivity.class)
						.putExtra("fieldID", String.valueOf(east))).setup().get();
		assertEquals("东坡田", text(detail, R.id.fieldnameContent));
		assertEquals("2.5亩", text(detail, R.id.fieldSize));
		assertEquals("移栽稻", text(detail, R.id.breedWayContent));
		assertEquals("水稻", text(detail, R.id.qzNameContent));
		assertEquals("12.5公斤/亩", text(detail, R.id.ReturnCount));
		// fertilize 0 in the pre_crop row gives the no-leftover text even though a pre_fertilizer
		// row exists.
		assertEquals("前作无残肥", text(detail, R.id.preFertCount));

		detail.findViewById(R.id.fertilizeProTableRow).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The detail row passes its fieldID on to the scheme list as a string extra.
		assertEquals(FertilizeProListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(east), next.getStringExtra("fieldID"));

		FieldDetailActivity bare = Robolectric.buildActivity(FieldDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FieldDetailActivity.class)
						.putExtra("fieldID", String.valueOf(west))).setup().get();
		assertEquals("直播稻", text(bare, R.id.breedWayContent));
		bare.findViewById(R.id.fertilizeProTableRow).performClick();
		assertEquals("此田块没有施肥方案！", toastText());
	}

	@Test
	public void deleteFieldOnlineLoggedInRunsTheServerDelete() throws Exception {
		UserObject user = startServerAndLogIn();
		ContentValues upload = new ContentValues();
		// The server must hold this field under the logged-in user before it accepts the delete.
		upload.put("field_id", String.valueOf(east));
		upload.put("name", "东坡田");
		upload.put("uid", user.getId());
		assertEquals("true", ServerMutual.addField(upload));

		FieldManageActivity manage = openFromPersonal();
		longPressAndDelete(manage.getListView(), 0);
		assertEquals("删除成功", awaitToast());
		// The deleted row leaves the list at once, so one row remains.
		assertEquals(1, manage.getListView().getAdapter().getCount());
	}

	@Test
	public void deleteFieldIsLocalOfflineBlockedLoggedOutAndKeptOnRefusal() throws Exception {
		FieldManageActivity manage = openFromPersonal();
		longPressAndDelete(manage.getListView(), 0);
		// Logged out, the delete is refused without a server call, so toastText is read directly
		// without waiting.
		assertEquals("未登录", toastText());
		assertEquals(2, manage.getListView().getAdapter().getCount());

		// Logged in as a user the server does not know: it refuses and the row stays.
		UserObject user = startServerAndLogIn();
		int id = user.getId();
		// 99 is an id the server has no account for; its refusal keeps both rows.
		user.setId(99);
		longPressAndDelete(manage.getListView(), 0);
		assertEquals("服务器返回异常，请稍后再试", awaitToast());
		assertEquals(2, manage.getListView().getAdapter().getCount());

		// A field that was never uploaded is deleted all the same.
		user.setId(id);
		longPressAndDelete(manage.getListView(), 0);
		assertEquals("删除成功", awaitToast());
		// The first row was 东坡田, so 西坑田 moves to the top.
		assertEquals("西坑田", text(row(manage.getListView(), 0), R.id.fieldName));

		((SKApplication) manage.getApplicationContext()).setIsLogin(false);
		offline();
		longPressAndDelete(manage.getListView(), 0);
		assertEquals("删除成功", awaitToast());
		assertEquals(0, manage.getListView().getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	private static long insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Every value is stored in its String form, so numbers such as 13 or 2.5 go in as
			// text.
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		// Returns the new row's id, which the tests keep as east and west.
		return DBOperate.getInstance(new DatabaseContext(RuntimeEnvironment.getApplication())).insertData(table, values);
	}

	private UserObject startServerAndLogIn() throws Exception {
		server = new SoapServerStandIn();
		server.start(0, 1, null);
		ConfigObject.WEBSERVICEURL = server.getServiceUrl();
		ConfigObject.URL = server.getBaseUrl();
		UserObject account = new UserObject();
		account.setName("farmer");
		account.setPwd("pw");
		account.setAddress("广州");
		assertEquals("true", ServerMutual.registerUser(account));
		UserObject user = ServerMutual.login("farmer", "pw");
		SKApplication app = (SKApplication) RuntimeEnvironment.getApplication();
		app.setUser(user);
		app.setIsLogin(true);
		return user;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static FieldManageActivity openFromPersonal() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.field_mantenance).performClick();
		return follow(personal, FieldManageActivity.class);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the screen started anything other than the expected activity.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// can be read without a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// Passes the adapter's item id, as a real tap would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private static void longPressAndDelete(ListView list, int position) {
		// Counted before the long press, so a toast that the delete shows straight away still
		// counts as new.
		int shown = ShadowToast.shownToastCount();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastsBefore = shown;
	}

	/**
	 * Shared by longPressAndDelete and awaitToast; awaitToast returns once the shown count exceeds
	 * it.
	 */
	private static int toastsBefore;

	/** Waits for the worker thread's reply to reach the screen as a new toast. */
	private static String awaitToast() throws InterruptedException {
		// The test fails with "no toast" if ten seconds pass without a new toast.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() <= toastsBefore) {
			assertTrue("no toast", System.currentTimeMillis() < end);
			// Idling delivers the worker's posted reply to the main thread so that its toast can
			// be shown.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return toastText();
	}

	private static String toastText() {
		ShadowLooper.idleMainLooper();
		Toast toast = ShadowToast.getLatestToast();
		View view = toast.getView();
		// Custom toasts carry the message in tv_message; plain toasts fall back to their own text.
		if (view != null && view.findViewById(R.id.tv_message) != null) {
			return text(view, R.id.tv_message);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
