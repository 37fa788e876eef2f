/*
 * Exercises rice-variety management reached from the personal screen: the list against the rice
 * table, adding a variety, editing one through the filled form, deleting after a confirm, and the
 * add form's checks. Each test starts from a freshly built database, drives the screens with
 * clicks and builds every started intent into a new activity. It checks outcomes both on screen
 * and with SQL counts run on the database file. The manage screen's controller is kept in a field
 * so a test can pause and resume it, which makes the list load again after another screen has
 * written.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.activity.AddRiceActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.R;
import com.norsalio.sankong.activity.RiceManageActivity;
import com.norsalio.sankong.widget.DatabaseContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rice varieties from the personal centre: the list, adding, modifying and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class RiceManageTest {

	/**
	 * Set by openFromPersonal; tests pause and resume it so the list requeries after the add or
	 * edit form has saved.
	 */
	private ActivityController<RiceManageActivity> manageController;

	@Before
	public void setUp() {
		// Every test starts from the same seeded rows, on which the expected names, ids and cities
		// below rely.
		AppTestSupport.freshDatabase();
	}

	@After
	public void tearDown() {
		AppTestSupport.closeDatabase();
	}

	@Test
	public void listShowsStoredVarietiesAndAnAddedOne() {
		RiceManageActivity manage = openFromPersonal();
		ListView list = manage.getListView();
		// The list must show every stored row, so the expected count is read from the table and
		// not fixed.
		int stored = count("select count(*) from rice");
		assertEquals(stored, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("黄华占", text(first, R.id.fieldName));
		assertEquals("广东省", text(first, R.id.fieldProvince));
		assertEquals("广州市", text(first, R.id.fieldCity));
		assertEquals("早稻", text(first, R.id.fieldSeason));

		manage.findViewById(R.id.addField).performClick();
		// follow takes the start recorded by the click and builds the add form from that same
		// intent.
		AddRiceActivity add = follow(manage, AddRiceActivity.class);
		add.findViewById(R.id.late_rice_rbtn).performClick();
		type(add, R.id.rice_name_et, "粤禾丝苗");
		type(add, R.id.rice_period_et, "118");
		// pickDate takes the month from 0, so 6 here is stored as July: sow_date '2026-07-10'
		// below.
		pickDate(add, R.id.sowing_date_et, 2026, 6, 10);
		add.findViewById(R.id.add_rice).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		// A new name offers only insert: the update part of the save dialog stays hidden.
		assertEquals(View.GONE, save.findViewById(R.id.update_layout).getVisibility());
		save.findViewById(R.id.insert_save_btn).performClick();
		assertTrue(add.isFinishing());

		// The late-rice button gives plant_stage_id 2, and the form's default city is city_id 1.
		assertEquals(1, count("select count(*) from rice where name='粤禾丝苗' and plant_stage_id=2 and city_id=1"
				+ " and period=118 and sow_date='2026-07-10'"));
		// Pausing and resuming the manage screen makes it load the list again; the new row then
		// shows last, at index stored.
		manageController.pause().resume();
		list = manage.getListView();
		assertEquals(stored + 1, list.getAdapter().getCount());
		View added = row(list, stored);
		assertEquals("粤禾丝苗", text(added, R.id.fieldName));
		assertEquals("晚稻", text(added, R.id.fieldSeason));
	}

	@Test
	public void modifyVarietyFromTheFilledForm() {
		RiceManageActivity manage = openFromPersonal();
		// The position of row _id 7 is looked up through DBOperate's list cursor, so the test does
		// not depend on where that row sits.
		int position = position(manage.getListView(), "7");
		row(manage.getListView(), position).findViewById(R.id.replace_btn).performClick();
		AddRiceActivity edit = follow(manage, AddRiceActivity.class);
		assertEquals("黄华占", text(edit, R.id.rice_name_et));
		// selected reads the name from the spinner's selected cursor, so this checks that the form
		// chose the stored city and not the default one.
		assertEquals("韶关市", selected((Spinner) edit.findViewById(R.id.city_sp), "city_name"));
		assertEquals("128", text(edit, R.id.rice_period_et));
		assertEquals("2026-03-15", text(edit, R.id.sowing_date_et));

		// Saving with nothing changed only toasts and keeps the form open.
		edit.findViewById(R.id.add_rice).performClick();
		assertEquals("该品种数据没发生任何变化", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// The period goes through an empty value before 130, as when a user deletes it and types
		// again.
		type(edit, R.id.rice_period_et, "");
		type(edit, R.id.rice_period_et, "130");
		edit.findViewById(R.id.add_rice).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		// A stored variety with changed values shows the update part of the save dialog.
		assertEquals(View.VISIBLE, save.findViewById(R.id.update_layout).getVisibility());
		save.findViewById(R.id.update_save_btn).performClick();
		assertTrue(edit.isFinishing());

		// Updating removes row 7 and stores the changed variety as a new row, while the other 黄华占
		// row, _id 1, keeps its period of 128.
		assertEquals(0, count("select count(*) from rice where _id=7"));
		assertEquals(1, count("select count(*) from rice where name='黄华占' and city_id=2 and period=130"));
		assertEquals(1, count("select count(*) from rice where _id=1 and period=128"));
		manageController.pause().resume();
		assertEquals(count("select count(*) from rice"), manage.getListView().getAdapter().getCount());
	}

	@Test
	public void modifyFormKeepsTheCityOfAnotherProvince() {
		// An extra province, its two cities and a rice in the second city are written straight to
		// the database file before any screen opens, so the screens load them like seeded rows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into province (_id, province_name) values (2, '湖南省')");
		db.execSQL("insert into city (_id, city_name, province_id) values (4, '长沙市', 2), (5, '株洲市', 2)");
		// The column name provinde_id is used as the table spells it.
		db.execSQL("insert into rice (_id, name, provinde_id, city_id, plant_stage_id, hybridization, period,"
				+ " sow_date, trans_date, tassel_date, reap_date) values (19, '湘早籼45号', 2, 5, 1, 0, 110,"
				+ " '2026-03-25', '', '', '')");
		db.close();
		RiceManageActivity manage = openFromPersonal();
		row(manage.getListView(), position(manage.getListView(), "19")).findViewById(R.id.replace_btn).performClick();
		AddRiceActivity edit = follow(manage, AddRiceActivity.class);
		// Both spinners must follow the stored row: province 2 and its city _id 5, and not the
		// default province's cities.
		assertEquals("湖南省", selected((Spinner) edit.findViewById(R.id.province_sp), "province_name"));
		assertEquals("株洲市", selected((Spinner) edit.findViewById(R.id.city_sp), "city_name"));
	}

	@Test
	public void deleteVarietyAfterConfirming() {
		RiceManageActivity manage = openFromPersonal();
		ListView list = manage.getListView();
		int stored = list.getAdapter().getCount();
		row(list, 0).findViewById(R.id.delete_btn).performClick();
		// The delete button asks first with an AlertDialog whose title is checked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗？", shadowOf(dialog).getTitle().toString());
		// Cancelling leaves row 1 in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, count("select count(*) from rice where _id=1"));

		row(list, 0).findViewById(R.id.delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes row 1, and the list reloads without a pause and resume; the next
		// stored variety moves to the top.
		ShadowLooper.idleMainLooper();
		assertEquals(0, count("select count(*) from rice where _id=1"));
		list = manage.getListView();
		assertEquals(stored - 1, list.getAdapter().getCount());
		assertEquals("天优998", text(row(list, 0), R.id.fieldName));
	}

	@Test
	public void addFormChecksItsInput() {
		RiceManageActivity manage = openFromPersonal();
		manage.findViewById(R.id.addField).performClick();
		AddRiceActivity add = follow(manage, AddRiceActivity.class);
		// Each failed check only toasts. The next input is then supplied and the same button
		// tapped again, which also pins the order in which the checks run.
		View ok = add.findViewById(R.id.add_rice);

		ok.performClick();
		assertEquals("请选择/输入水稻品种名称", toastText());
		type(add, R.id.rice_name_et, "黄华占");
		ok.performClick();
		assertEquals("请输入全生育期天数或收割期", toastText());
		type(add, R.id.rice_period_et, "120");
		// Both a period and a harvest date are now set, which the form refuses until the harvest
		// date is cleared.
		pickDate(add, R.id.reap_date_et, 2026, 7, 1);
		ok.performClick();
		assertEquals("全生育期天数或收割期只能填一项", toastText());
		add.findViewById(R.id.clear_reap_btn).performClick();
		ok.performClick();
		assertEquals("请输入播种期时间", toastText());
		pickDate(add, R.id.sowing_date_et, 2026, 2, 20);
		// With months from 0, sowing is 2026-03-20 and transplanting 2026-03-01, before it; the
		// form refuses this and clears the sowing date.
		pickDate(add, R.id.trans_date_et, 2026, 2, 1);
		ok.performClick();
		assertEquals("移栽期必须在播种期之后", toastText());
		assertEquals("", text(add, R.id.sowing_date_et));

		// A stored name with other values offers update; saving it under the same name is refused.
		pickDate(add, R.id.sowing_date_et, 2026, 1, 20);
		// The toast count is noted to show that the next tap adds no toast and opens the save
		// dialog instead.
		int shown = ShadowToast.shownToastCount();
		ok.performClick();
		assertEquals(shown, ShadowToast.shownToastCount());
		Dialog save = ShadowDialog.getLatestDialog();
		// Inserting a name already stored sets the dialog's notice and keeps both dialog and form,
		// so only the one 黄华占 of city 1 stays stored.
		save.findViewById(R.id.insert_save_btn).performClick();
		assertEquals("该水稻品种已存在,请重新输入或选择修改原品种", text(save.findViewById(R.id.save_notice)));
		assertFalse(add.isFinishing());
		assertEquals(1, count("select count(*) from rice where name='黄华占' and city_id=1"));
	}

	// ---------------------------------------------------------------- helpers

	private RiceManageActivity openFromPersonal() {
		// The manage screen is reached as a user would, from the personal screen's button, and is
		// built from the intent that click recorded.
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.rice_manage).performClick();
		Intent next = shadowOf(personal).getNextStartedActivity();
		assertEquals(RiceManageActivity.class.getName(), next.getComponent().getClassName());
		manageController = Robolectric.buildActivity(RiceManageActivity.class, next).setup();
		return manageController.get();
	}

	/**
	 * Asserts the next started screen is of the given class, builds it fully from that intent,
	 * then drains the main looper so posted work such as filling the form has run.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The list position of the rice with this _id. */
	private static int position(ListView list, String id) {
		// Cursor positions are taken as list positions; the cursor is closed on a match, and a
		// missing id fails the test.
		Cursor c = DBOperate.getInstance(new DatabaseContext(RuntimeEnvironment.getApplication())).getRiceListCursor();
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("_id")).equals(id)) {
				int p = c.getPosition();
				c.close();
				return p;
			}
		}
		throw new AssertionError("no rice " + id);
	}

	private static int count(String sql) {
		// Opens the database file read-only on each call, so the count sees what the screens have
		// already written; the query must yield one integer in its first column.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor n = db.rawQuery(sql, null);
		n.moveToFirst();
		int value = n.getInt(0);
		n.close();
		db.close();
		return value;
	}

	private static String selected(Spinner spinner, String column) {
		// The spinner's items are cursors, so the selected one is already positioned on the chosen
		// row.
		Cursor c = (Cursor) spinner.getSelectedItem();
		return c.getString(c.getColumnIndex(column));
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Taps a date field and sets the picker that opens (month from 0, as DatePicker counts). */
	private static void pickDate(Activity activity, int id, int year, int month, int day) {
		// Focusing the date field opens its picker, which is then taken as the latest dialog.
		activity.findViewById(id).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter with no recycled view, so the row need not be
		// laid out or on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String toastText() {
		// The app may show its own toast layout with a tv_message view; otherwise the plain toast
		// text is read.
		Toast toast = ShadowToast.getLatestToast();
		View view = toast.getView();
		if (view != null && view.findViewById(R.id.tv_message) != null) {
			return text(view.findViewById(R.id.tv_message));
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}
}
