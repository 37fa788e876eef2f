package com.norsalio.sankong;

import static com.norsalio.sankong.CalculatorTest.db;
import static com.norsalio.sankong.CalculatorTest.returnResult;
import static com.norsalio.sankong.CalculatorTest.storeField;
import static com.norsalio.sankong.CalculatorTest.tapByName;
import static com.norsalio.sankong.CalculatorTest.text;
import static com.norsalio.sankong.CalculatorTest.type;
import static com.norsalio.sankong.CalculatorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalio.sankong.activity.ActivitySelectRiceVariety;
import com.norsalio.sankong.activity.AddFieldActivity;
import com.norsalio.sankong.activity.AddRiceActivity;
import com.norsalio.sankong.activity.FertilizeProActivity;
import com.norsalio.sankong.activity.FertilizerListActivity;
import com.norsalio.sankong.activity.FieldDetailActivity;
import com.norsalio.sankong.activity.PrecorpModifyActivity;
import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.UserObject;
import com.norsalio.sankong.stub.SoapServerStandIn;
import com.norsalio.sankong.widget.SaveDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers;

/** Adding and editing a field in AddFieldActivity, with its rice picker. */
@RunWith(RobolectricTestRunner.class)
public class FieldFormTest {

	private final SoapServerStandIn server = new SoapServerStandIn();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDatabase();
		server.start(0, 1, null);
		ConfigObject.WEBSERVICEURL = server.getServiceUrl();
		ConfigObject.URL = server.getBaseUrl();
	}

	@After
	public void tearDown() {
		server.stop();
		((SKApplication) RuntimeEnvironment.getApplication()).setIsLogin(false);
		AppTestSupport.closeDatabase();
	}

	@Test
	public void addFieldFromCalculatorWhileLoggedInStoresUploadsAndLists() throws Exception {
		logIn(7);
		// setup() takes the activity through create, start and resume, so its add button can be
		// clicked at once.
		ActivityController<FertilizeProActivity> proCtl = Robolectric.buildActivity(FertilizeProActivity.class).setup();
		FertilizeProActivity pro = proCtl.get();
		pro.findViewById(R.id.addBtn).performClick();
		// Clicking add only records the started Intent; the test launches AddFieldActivity from
		// that Intent itself.
		Intent toAdd = shadowOf(pro).getNextStartedActivity();
		// Pausing and stopping the calculator puts it in the background state that the
		// restart().resume() call further down starts from.
		proCtl.pause().stop();
		AddFieldActivity add = Robolectric.buildActivity(AddFieldActivity.class, toAdd).setup().get();
		fill(add, "西田", "2.5");
		// Typing narrows the picker's suggestions; the first match is the variety asserted below,
		// and choosing it also fills the season field.
		searchRice(add, "美香");
		assertEquals("美香占2号", text(add, R.id.rice_breed));
		assertEquals("晚稻", text(add, R.id.w_zhongzhi_jijie));

		// Previous crop: rice straw, 300 kg returned, fertilized with 10 kg of urea.
		selectCrop(add, "水稻");
		((RadioButton) add.findViewById(R.id.fieldYes)).setChecked(true);
		type(add, R.id.qzReturnFieldAmount, "300");
		((RadioButton) add.findViewById(R.id.fertilizeYes)).setChecked(true);
		addPreFertilizer(add, "尿素", "10");
		// The grid entry holds the amount as a float with its unit appended, so the 10 typed shows
		// as 10.0公斤.
		assertEquals("10.0公斤", gridCount(add, 0));

		add.findViewById(R.id.add_field_btnOK).performClick();
		// waitFor polls because the save only finishes the form and shows its toast once the
		// upload has answered.
		waitFor(() -> add.isFinishing() && "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Cursor f = db().queryFieldInfo(onlyFieldId());
		assertEquals("西田", f.getString(f.getColumnIndex("name")));
		assertEquals(2.5, f.getDouble(f.getColumnIndex("size")), 0);
		// 2 is the value stored for a transplanted field, which fill selects; FieldManageTest
		// shows the same value as 移栽稻.
		assertEquals(2, f.getInt(f.getColumnIndex("plant_manner_id")));
		// The date is stored as year-month-day; pickDate passes month index 7, which DatePicker
		// counts from zero, so 08 appears here.
		assertEquals("2026-08-04", f.getString(f.getColumnIndex("date")));
		// rice_id and stage_id come from the variety chosen in searchRice.
		assertEquals(3, f.getInt(f.getColumnIndex("rice_id")));
		assertEquals(2, f.getInt(f.getColumnIndex("stage_id")));
		// Compare the logged-out edit test, where a save that never reached the server leaves
		// state 1.
		assertEquals("uploaded", 0, f.getInt(f.getColumnIndex("state")));
		String id = f.getString(f.getColumnIndex("_id"));
		f.close();
		Cursor c = db().queryPreCorpInfo(id);
		assertTrue(c.moveToFirst());
		// 13 is the spinner entry that selectCrop found by the name 水稻; the edit test's seeded row
		// uses the same id.
		assertEquals(13, c.getInt(c.getColumnIndex("crop_id")));
		assertEquals(300, c.getFloat(c.getColumnIndex("back_amount")), 0);
		// 1 because fertilizeYes was checked before the fertilizer was added.
		assertEquals(1, c.getInt(c.getColumnIndex("fertilize")));
		assertEquals(0, c.getInt(c.getColumnIndex("state")));
		c.close();
		// On the server: [field_id, name, rice_id, plant_manner_id, date, state, uid, size].
		assertEquals("[" + id + ", 西田, 3, 2, 2026-08-04, 1, 7, 2.5]", serverRows("fields").get("7:" + id).toString());
		// The pre-crop upload carries the local field id at index 2 of its row.
		assertEquals(id, serverRows("preCrops").values().iterator().next().get(2));

		// Hands AddFieldActivity's result code and Intent to the calculator's onActivityResult, as
		// the framework would when the add screen finishes.
		shadowOf(pro).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		proCtl.restart().resume();
		// On a device Activity.performRestart requeries managed cursors; Robolectric's ShadowActivity
		// only records them, so the test does that step.
		for (Cursor managed : shadowOf(pro).getManagedCursors()) {
			managed.requery();
		}
		Spinner fields = (Spinner) pro.findViewById(R.id.sp_fieldName);
		// With the managed cursors requeried, the field spinner now sees the one saved field.
		assertEquals(1, fields.getCount());
		Cursor listed = (Cursor) fields.getItemAtPosition(0);
		assertEquals("西田", listed.getString(listed.getColumnIndex("name")));
	}

	@Test
	public void editFromFieldDetailFillsFormAndUpdatesLocally() {
		// The asserts below read storeField's numbers back as plant manner 2, rice 3, previous
		// crop 13 and 300 returned to the field.
		String id = storeField("东田", 2, 3, 13, 300);
		FieldDetailActivity detail = Robolectric
				.buildActivity(FieldDetailActivity.class, new Intent().putExtra("fieldID", id)).setup().get();
		detail.findViewById(R.id.changeFieldBtn).performClick();
		// The detail screen finishes itself when it opens the form.
		assertTrue(detail.isFinishing());
		AddFieldActivity edit = Robolectric
				.buildActivity(AddFieldActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// Runs work still queued on the main looper after setup, so the checks see the form once
		// it has been filled from the stored field.
		ShadowLooper.idleMainLooper();
		// The button label marks edit mode, which the form enters because the Intent carries a
		// fieldID.
		assertEquals("确认修改", text(edit, R.id.add_field_btnOK));
		assertEquals("东田", text(edit, R.id.field_name));
		assertTrue(((RadioButton) edit.findViewById(R.id.breedTransplant)).isChecked());
		assertEquals("2026-08-04", text(edit, R.id.crop_time));
		assertEquals("美香占2号", text(edit, R.id.rice_breed));
		assertEquals("水稻", ((Map<?, ?>) ((Spinner) edit.findViewById(R.id.qzName)).getSelectedItem()).get("name"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.pre_crop_info).getVisibility());
		// back_amount is read back as a float, so 300 shows as 300.0.
		assertEquals("300.0", text(edit, R.id.qzReturnFieldAmount));

		type(edit, R.id.field_name, "东田二");
		type(edit, R.id.fieldSize, "3");
		edit.findViewById(R.id.add_field_btnOK).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		Cursor f = db().queryFieldInfo(id);
		assertEquals("东田二", f.getString(f.getColumnIndex("name")));
		assertEquals(3, f.getInt(f.getColumnIndex("size")));
		assertEquals(2, f.getInt(f.getColumnIndex("plant_manner_id")));
		assertEquals(3, f.getInt(f.getColumnIndex("rice_id")));
		// Logged out, the edit is stored locally and the row is left flagged with state 1.
		assertEquals("not yet uploaded", 1, f.getInt(f.getColumnIndex("state")));
		f.close();
		Cursor c = db().queryPreCorpInfo(id);
		assertTrue(c.moveToFirst());
		// Editing only the name and size leaves the previous-crop row as it was.
		assertEquals(13, c.getInt(c.getColumnIndex("crop_id")));
		assertEquals(300, c.getFloat(c.getColumnIndex("back_amount")), 0);
		c.close();
	}

	@Test
	public void editWhileLoggedInReplacesTheServerCopyOrReportsItsRefusal() throws Exception {
		// Seeded with rice 1, which the server row checked at the end of this test still carries.
		String id = storeField("东田", 1, 1, 0, 0);
		logIn(7);
		AddFieldActivity edit = Robolectric
				.buildActivity(AddFieldActivity.class, new Intent().putExtra("fieldID", id)).setup().get();
		// The field was stored offline and user 7 is unknown to the server: it refuses the delete.
		edit.findViewById(R.id.add_field_btnOK).performClick();
		// On refusal the form stays open with its text and the local row keeps its old name, so
		// the same form can save again.
		waitFor(() -> "服务器返回异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("东田", text(edit, R.id.field_name));
		Cursor kept = db().queryFieldInfo(id);
		assertEquals("东田", kept.getString(kept.getColumnIndex("name")));
		kept.close();

		type(edit, R.id.field_name, "北田");
		// Once the server holds a copy (uploaded as AddFieldActivity does), the edit replaces it.
		ContentValues copy = new ContentValues();
		copy.put("field_id", id);
		copy.put("uid", 7);
		// Only field_id and uid are uploaded, which is enough for the edit's server delete to find
		// the row under the key 7:id.
		ServerMutual.addField(copy);
		edit.findViewById(R.id.add_field_btnOK).performClick();
		// This time the server delete succeeds, the field is re-added and the form finishes.
		waitFor(() -> edit.isFinishing());
		// Exactly one local field remains, under a new id: the old key is gone from the server and
		// the new key holds the row.
		String newId = onlyFieldId();
		assertFalse(serverRows("fields").containsKey("7:" + id));
		assertEquals("北田", serverRows("fields").get("7:" + newId).get(1));
		// Index 2 is rice_id, kept from the seeded row because only the name changed.
		assertEquals("1", serverRows("fields").get("7:" + newId).get(2));
	}

	@Test
	public void savesThatDoNotReachTheServerAreFlaggedForSync() throws Exception {
		// A fresh, logged-out form with no extras walks the messages in the order the save checks
		// them: name, then size, then transplanting date.
		AddFieldActivity add = Robolectric.buildActivity(AddFieldActivity.class).setup().get();
		add.findViewById(R.id.add_field_btnOK).performClick();
		assertEquals("请输入田块名称", ShadowToast.getTextOfLatestToast());
		type(add, R.id.field_name, "南田");
		add.findViewById(R.id.add_field_btnOK).performClick();
		assertEquals("请输入田块面积", ShadowToast.getTextOfLatestToast());
		// A lone dot is rejected with the same message as an empty size.
		type(add, R.id.fieldSize, ".");
		add.findViewById(R.id.add_field_btnOK).performClick();
		assertEquals("请输入田块面积", ShadowToast.getTextOfLatestToast());
		type(add, R.id.fieldSize, "1");
		((RadioButton) add.findViewById(R.id.breedTransplant)).setChecked(true);
		add.findViewById(R.id.add_field_btnOK).performClick();
		assertEquals("请选择插秧时间", ShadowToast.getTextOfLatestToast());

		// Logged out but online.
		fill(add, "南田", "1");
		selectCrop(add, "水稻");
		((RadioButton) add.findViewById(R.id.fieldYes)).setChecked(true);
		// A returned amount of only a dot is rejected while fieldYes is checked; switching to
		// fieldNo drops that check and the save goes through.
		type(add, R.id.qzReturnFieldAmount, ".");
		add.findViewById(R.id.add_field_btnOK).performClick();
		assertEquals(add.getString(R.string.input_backfield), ShadowToast.getTextOfLatestToast());
		((RadioButton) add.findViewById(R.id.fieldNo)).setChecked(true);
		add.findViewById(R.id.add_field_btnOK).performClick();
		waitFor(() -> "未登录，数据已保存到本地".equals(ShadowToast.getTextOfLatestToast()));

		// Logged in and online, but the server does not answer.
		logIn(7);
		// Pointing the service at a local port with no listener makes the upload fail; the next
		// setUp overwrites this value.
		ConfigObject.WEBSERVICEURL = "http://127.0.0.1:1" + SoapServerStandIn.SERVICE_PATH;
		AddFieldActivity unanswered = Robolectric.buildActivity(AddFieldActivity.class).setup().get();
		fill(unanswered, "西田", "3");
		unanswered.findViewById(R.id.add_field_btnOK).performClick();
		// The error is followed by 添加成功: the field is kept locally.
		waitFor(() -> ShadowToast.showedToast("服务器返回异常，请稍后再试")
				&& "添加成功".equals(ShadowToast.getTextOfLatestToast()));

		// Logged in but offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the form skips the upload and reports a local save.
		shadowOf(cm).setActiveNetworkInfo(null);
		AddFieldActivity offline = Robolectric.buildActivity(AddFieldActivity.class).setup().get();
		fill(offline, "北田", "2");
		offline.findViewById(R.id.add_field_btnOK).performClick();
		waitFor(() -> "网络不可用，数据已保存到本地".equals(ShadowToast.getTextOfLatestToast()));

		Cursor unsynced = db().queryData("field");
		assertEquals(3, unsynced.getCount());
		unsynced.close();
		assertEquals(3, db().queryData("pre_crop").getCount());
		assertTrue(serverRows("fields").isEmpty());
	}

	@Test
	public void preCropFertilizerAmountsCanBeEditedAndDeleted() throws Exception {
		AddFieldActivity add = Robolectric.buildActivity(AddFieldActivity.class).setup().get();
		fill(add, "南田", "1");
		selectCrop(add, "水稻");
		((RadioButton) add.findViewById(R.id.fertilizeYes)).setChecked(true);
		// Each pick is added before the + tile, so urea sits at position 0 and potash at 1.
		addPreFertilizer(add, "尿素", "10");
		addPreFertilizer(add, "氯化钾", "20");

		// Tap 尿素: the edit screen lists both; urea becomes 20 kg.
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridView);
		// Tapping a fertilizer tile rather than the + tile opens PrecorpModifyActivity with every
		// chosen fertilizer.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PrecorpModifyActivity modify = Robolectric
				.buildActivity(PrecorpModifyActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) modify.findViewById(R.id.listView);
		assertEquals(2, rows.getCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.editor_item_weight)).setText("20");
		modify.findViewById(R.id.precorp_modify_btnOK).performClick();
		// The new weight comes back in the result and replaces the grid entry's amount.
		returnResult(modify, add);
		assertEquals("20.0公斤", gridCount(add, 0));

		// Long-press 氯化钾 and delete it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idling lets the confirmed deletion reach the grid before the next tap.
		ShadowLooper.idleMainLooper();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		modify = Robolectric.buildActivity(PrecorpModifyActivity.class, shadowOf(add).getNextStartedActivity())
				.setup().get();
		assertEquals(1, ((ListView) modify.findViewById(R.id.listView)).getCount());

		add.findViewById(R.id.add_field_btnOK).performClick();
		waitFor(() -> "未登录，数据已保存到本地".equals(ShadowToast.getTextOfLatestToast()));
		Cursor c = db().queryPreCorpInfo(onlyFieldId());
		assertTrue(c.moveToFirst());
		// fertilize_amount holds a JSON object of nutrient totals, keyed n and k, worked out from
		// the fertilizers still in the grid.
		JSONObject left = new JSONObject(c.getString(c.getColumnIndex("fertilize_amount")));
		c.close();
		assertEquals("no potash left once 氯化钾 is deleted", 0, left.getDouble("k"), 0);
		assertEquals("20 kg 尿素 × 0.46 × 0.2", 1.84, left.getDouble("n"), 0.001);
	}

	@Test
	public void ricePickerAddsVarietyThroughAddRiceAndBackReturns() {
		AddFieldActivity add = Robolectric.buildActivity(AddFieldActivity.class).setup().get();
		ActivitySelectRiceVariety pick = openRicePicker(add);
		// 广州市's six seeded varieties, not the province's eighteen.
		assertEquals(6, ((AutoCompleteTextView) pick.findViewById(R.id.autoCompleteRice)).getAdapter().getCount());
		pick.findViewById(R.id.select_rice).performClick();
		assertEquals("请选择水稻品种", customToast());
		// With nothing chosen the picker shows a CustomToast and stays open.
		assertFalse(pick.isFinishing());

		pick.findViewById(R.id.add_rice).performClick();
		AddRiceActivity addRice = Robolectric
				.buildActivity(AddRiceActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
		type(addRice, R.id.rice_name_et, "粤农丝苗");
		type(addRice, R.id.rice_period_et, "120");
		// The sowing date decides the season text checked once the result comes back.
		pickDate(addRice, R.id.sowing_date_et);
		addRice.findViewById(R.id.add_rice).performClick();
		((SaveDialog) ShadowDialog.getLatestDialog()).insertBtn.performClick();
		// returnResult passes each finished screen's result to the one that started it, so the
		// name travels from AddRiceActivity to the picker and then, at the next call, to the form.
		returnResult(addRice, pick);
		assertEquals("粤农丝苗", text(pick, R.id.autoCompleteRice));
		assertEquals("早稻", text(pick, R.id.rice_bozhong_time));
		pick.findViewById(R.id.select_rice).performClick();
		returnResult(pick, add);
		assertEquals("粤农丝苗", text(add, R.id.rice_breed));

		fill(add, "南田", "1");
		add.findViewById(R.id.add_field_btnOK).performClick();
		waitFor(() -> "未登录，数据已保存到本地".equals(ShadowToast.getTextOfLatestToast()));
		// queryRiceInfo looks the variety up through the saved field's id, so this shows the new
		// variety was linked to the field, not only displayed.
		Cursor f = db().queryRiceInfo(onlyFieldId());
		assertEquals("粤农丝苗", f.getString(f.getColumnIndex("name")));
		f.close();

		// The picker's back button returns to this form; it opens no second one.
		pick = openRicePicker(add);
		pick.findViewById(R.id.titlebar_left_btn).performClick();
		assertTrue(pick.isFinishing());
		// getNextStartedActivity returns null when nothing was started, which shows that no second
		// form was opened.
		assertNull(shadowOf(pick).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private static void logIn(int id) {
		UserObject user = new UserObject();
		user.setId(id);
		user.setName("农户" + id);
		SKApplication app = (SKApplication) RuntimeEnvironment.getApplication();
		app.setUser(user);
		app.setIsLogin(true);
	}

	/** Name, size, transplanted, transplanting date 2026-08-04 through the date dialog. */
	private static void fill(AddFieldActivity add, String name, String size) {
		type(add, R.id.field_name, name);
		type(add, R.id.fieldSize, size);
		((RadioButton) add.findViewById(R.id.breedTransplant)).setChecked(true);
		pickDate(add, R.id.crop_time);
	}

	private static void pickDate(Activity activity, int id) {
		// Focusing the date field opens its DatePickerDialog, which is then the latest dialog.
		activity.findViewById(id).requestFocus();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2026, 7, 4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback so the field text is filled before the caller continues.
		ShadowLooper.idleMainLooper();
	}

	private static ActivitySelectRiceVariety openRicePicker(AddFieldActivity add) {
		// The rice field responds to a touch, so a single ACTION_UP at point 1,1 is dispatched to
		// open the picker.
		add.findViewById(R.id.rice_breed).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return Robolectric.buildActivity(ActivitySelectRiceVariety.class, shadowOf(add).getNextStartedActivity())
				.setup().get();
	}

	/** Types into the name search and taps the first suggestion, then 选择. */
	private static void searchRice(AddFieldActivity add, String typed) {
		ActivitySelectRiceVariety pick = openRicePicker(add);
		AutoCompleteTextView names = (AutoCompleteTextView) pick.findViewById(R.id.autoCompleteRice);
		names.requestFocus();
		// The unfiltered count lets the wait below tell when the asynchronous filtering has
		// narrowed the list.
		int all = names.getAdapter().getCount();
		names.setText(typed);
		waitFor(() -> names.getAdapter().getCount() < all);
		names.showDropDown();
		ShadowLooper.idleMainLooper();
		// AutoCompleteTextView keeps its popup in the private field mPopup; its list exists only
		// after showDropDown and an idle looper.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(names, "mPopup")).getListView();
		// Choosing the first suggestion fills the picker's name and season before 选择 is tapped.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick.findViewById(R.id.select_rice).performClick();
		returnResult(pick, add);
	}

	private static void selectCrop(AddFieldActivity add, String name) {
		Spinner crops = (Spinner) add.findViewById(R.id.qzName);
		for (int i = 0; i < crops.getCount(); i++) {
			// Spinner items are maps whose name entry holds the crop name.
			if (name.equals(((Map<?, ?>) crops.getItemAtPosition(i)).get("name"))) {
				crops.setSelection(i);
				ShadowLooper.idleMainLooper();
				// Every crop this helper selects must reveal the previous-crop section.
				assertEquals(View.VISIBLE, add.findViewById(R.id.pre_crop_info).getVisibility());
				return;
			}
		}
		// An unknown crop name fails the test with that name as the message.
		throw new AssertionError(name);
	}

	/** Taps the "+" tile and picks a fertilizer with its amount in the picker's dialog (result 110). */
	private static void addPreFertilizer(AddFieldActivity add, String name, String kg) {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridView);
		// The + tile is always the grid's last item, so its position is the count minus one.
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		FertilizerListActivity list = Robolectric
				.buildActivity(FertilizerListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		// Only 尿素 is looked up in the nitrogen grid; every other name is looked up in the potash
		// grid.
		tapByName(list, name.equals("尿素") ? R.id.fertilizerN_gridview : R.id.fertilizerK_gridview, name);
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText(kg);
		amount.findViewById(R.id.dialog_button_ok).performClick();
		returnResult(list, add);
		ShadowLooper.idleMainLooper();
	}

	private static String gridCount(AddFieldActivity add, int position) {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridView);
		// count is a display string such as 10.0公斤, not a number.
		return ((Map<?, ?>) grid.getItemAtPosition(position)).get("count").toString();
	}

	private static String onlyFieldId() {
		Cursor c = db().getFieldListCursor();
		// Fails unless exactly one field exists, which is how the tests find the id of the field
		// they have just saved.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		c.close();
		return id;
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<String>> serverRows(String name) throws Exception {
		return (Map<String, List<String>>) ReflectionHelpers.getField(server, name);
	}

	/** The text of the latest CustomToast.makeText_2 toast (its own layout). */
	private static String customToast() {
		View view = ShadowToast.getLatestToast().getView();
		// CustomToast messages sit in the toast's own view under tv_message.
		return ((TextView) view.findViewById(R.id.tv_message)).getText().toString();
	}
}
