/*
 * Runs the fertilization-scheme flow end to end on a freshly built database: the field form with
 * its previous crop, the rice form, picking manure and chemical fertilizers, the computed scheme,
 * its cost and saving it. Every screen is built from a parcelled copy of the intent that started
 * it. Picked results are handed back by pausing the caller, delivering the result and resuming it,
 * as on a device. Work done off the main thread is awaited by polling with waitFor while the main
 * looper is drained. Outcomes are read from views, toasts, SaveDialog fields, CalItemManager and
 * rows queried straight from the database file.
 */
package com.norsalio.sankong;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DatabaseHelper;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.activity.AddRiceActivity;
import com.norsalio.sankong.activity.CalculateCostActivity;
import com.norsalio.sankong.activity.FertilizerCustomActivity;
import com.norsalio.sankong.activity.FertilizerListActivity;
import com.norsalio.sankong.activity.HomeActivity;
import com.norsalio.sankong.activity.NewFertChoiceActivity;
import com.norsalio.sankong.activity.NewFieldDetailActivity;
import com.norsalio.sankong.activity.NewManurSchemeActivity;
import com.norsalio.sankong.activity.NewRiceDetailActivity;
import com.norsalio.sankong.activity.PersonalActivity;
import com.norsalio.sankong.activity.PrecorpModifyActivity;
import com.norsalio.sankong.activity.RiceManageActivity;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.widget.SaveDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The fertilization scheme: field → rice → fertilizers → computed scheme → cost → saved scheme. */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {

	@Before
	public void setUp() {
		AppTestSupport.freshDatabase();
	}

	@After
	public void tearDown() {
		AppTestSupport.closeDatabase();
	}

	@Test
	public void fieldIsSavedWithPreviousCropAndItsFertilizer() {
		// The controller is kept so the fertilizer picker's result can be delivered back to the
		// field screen.
		ActivityController<NewFieldDetailActivity> field = openField();
		NewFieldDetailActivity f = field.get();
		fillField(f, "东田");
		click(f, R.id.pre_fert_yes_rbtn);

		// The yes answer shows the previous-fertilizer grid, and its first cell opens the
		// fertilizer picker.
		tapCell(f.findViewById(R.id.pre_fert_gridview), 0);
		ActivityController<FertilizerListActivity> picker = open(f, FertilizerListActivity.class);
		// Tapping the first nitrogen fertilizer asks for an amount; 20 is entered and confirmed,
		// which finishes the picker.
		tapCell(picker.get().findViewById(R.id.fertilizerN_gridview), 0);
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText("20");
		amount.findViewById(R.id.dialog_button_ok).performClick();
		result(field, picker.get());

		click(f, R.id.select_add_rict_btn);
		// The save dialog is offered with the field's name as typed.
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		assertEquals("东田", save.itemName.getText().toString());
		save.insertBtn.performClick();
		idle();
		// Saving moves on to the rice screen; open asserts that it was started.
		open(f, NewRiceDetailActivity.class);
		// Empty P and K lack boxes are stored as 0, and plant_manner_id 2 is what the form stores
		// when no manner is chosen.
		assertEquals("东田|2.5|2|400|0|0", row("select name, size, plant_manner_id, lackN, lackP, lackK from field"));
		// Previous crop row: spinner item 1 is stored as crop 13, straw returned (1) at 100, with
		// fertilizer (1).
		assertEquals("13|1|100|1", row("select crop_id, back_field, back_amount, fertilize from pre_crop"));
		assertEquals("1|20", row("select fertilizer_id, weight from pre_fertilizer"));
	}

	@Test
	public void storedFieldIsRefilledKeptOrUpdated() {
		// savedField stores 东田 once; its id is kept to see whether later steps replace the row.
		savedField();
		String oldId = row("select _id from field");

		NewFieldDetailActivity f = openField().get();
		// Picking the stored name from the suggestions refills the form from the stored field and
		// previous crop, with numbers shown as decimals such as 400.0.
		pick((AutoCompleteTextView) f.findViewById(R.id.field_name_et), "东", "东田");
		assertEquals("2.5", text(f, R.id.field_size_et));
		assertEquals("400.0", text(f, R.id.lack_n_output_et));
		assertEquals(1, ((Spinner) f.findViewById(R.id.pre_crop_item)).getSelectedItemPosition());
		assertEquals("100.0", text(f, R.id.pre_backfield_amount_et));
		// The yearly yield is not among the refilled values, so it must be typed again before
		// moving on.
		assertEquals("", text(f, R.id.original_produce_et));
		type(f, R.id.original_produce_et, "500");
		type(f, R.id.order_produce_et, "560");
		click(f, R.id.select_add_rict_btn);
		NewManurSchemeActivity m = calculate(fertChoice(f)).get();
		assertEquals("560公斤/亩", text(m, R.id.outputContent));
		// Moving on with the stored values unchanged leaves the single field row as it was, with
		// no new row.
		assertEquals(oldId, row("select group_concat(_id) from field"));

		// A changed size offers update, and updating replaces the row: the field gets a new _id
		// and the pre_crop row points to that id.
		type(f, R.id.field_size_et, "3");
		click(f, R.id.select_add_rict_btn);
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, save.updateLayout.getVisibility());
		save.updateBtn.performClick();
		idle();
		open(f, NewRiceDetailActivity.class);
		String newId = row("select _id from field");
		assertEquals("东田|3", row("select name, size from field"));
		assertEquals(newId + "|13", row("select field_id, crop_id from pre_crop"));
		assertFalse(oldId.equals(newId));
	}

	@Test
	public void takenOrEmptyNameKeepsTheSaveDialogAndCancelStoresNothing() {
		savedField();
		NewFieldDetailActivity f = openField().get();
		fillField(f, "东田");
		click(f, R.id.select_add_rict_btn);
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		// A new entry with a name already stored offers insert only, and insert sets the dialog's
		// notice instead of saving.
		assertEquals(View.GONE, save.updateLayout.getVisibility());
		save.insertBtn.performClick();
		assertEquals(f.getString(R.string.have_this_name), save.noticeTv.getText().toString());
		// An emptied name toasts and leaves the dialog showing.
		save.itemName.setText("");
		save.insertBtn.performClick();
		assertEquals("请输入田块名称!", toast());
		assertTrue(save.isShowing());
		// Cancelling still opens the rice screen, but nothing is stored and the in-memory field
		// has no id.
		save.cancelBtn.performClick();
		idle();
		open(f, NewRiceDetailActivity.class);
		assertEquals("1", row("select count(*) from field"));
		assertEquals(null, CalItemManager.getField().getId());
	}

	@Test
	public void fieldInputIsChecked() {
		// The checks run in order, and each tap stops at the first missing input with a toast; a
		// lone "." counts as no size.
		NewFieldDetailActivity f = openField().get();
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入田块名称", toast());
		type(f, R.id.field_name_et, "东田");
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入田块大小", toast());
		type(f, R.id.field_size_et, ".");
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入田块大小", toast());
		type(f, R.id.field_size_et, "2");
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入常年产量", toast());

		// Yields are checked as they are typed, without a tap: 900 is refused and cleared at once.
		type(f, R.id.original_produce_et, "900");
		assertEquals(f.getString(R.string.pelase_input_output), toast());
		assertEquals("", text(f, R.id.original_produce_et));
		type(f, R.id.original_produce_et, "500");
		// Against a yearly yield of 500, a target of 450 is too low and 610 too high; the refused
		// target is cleared.
		type(f, R.id.order_produce_et, "450");
		assertEquals("目标产量过低", toast());
		type(f, R.id.order_produce_et, "610");
		assertEquals("目标产量过高", toast());
		assertEquals("", text(f, R.id.order_produce_et));

		// Choosing a previous crop makes its fertilizer and straw answers required.
		select(f, R.id.pre_crop_item, 1);
		click(f, R.id.pre_fert_yes_rbtn);
		click(f, R.id.select_add_rict_btn);
		assertEquals("请完善前作施肥情况", toast());
		click(f, R.id.pre_fert_no_rbtn);
		click(f, R.id.pre_backfield_yes_rbtn);
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入前作还田数量", toast());
		type(f, R.id.pre_backfield_amount_et, ".");
		click(f, R.id.select_add_rict_btn);
		assertEquals("请输入前作还田数量", toast());
		// No save dialog has opened yet: every refusal above only toasted.
		assertEquals(null, ShadowDialog.getLatestDialog());
		// A lone decimal point left in an optional or hidden amount counts as none.
		type(f, R.id.lack_n_output_et, ".");
		click(f, R.id.pre_backfield_no_rbtn);
		click(f, R.id.select_add_rict_btn);
		assertEquals("东田", ((SaveDialog) ShadowDialog.getLatestDialog()).itemName.getText().toString());
	}

	@Test
	public void riceWithHarvestDateIsSavedPickedAgainAndUpdated() {
		// savedField leaves the rice screen started, and it is opened from there.
		NewFieldDetailActivity f = savedField();
		NewRiceDetailActivity r = open(f, NewRiceDetailActivity.class).get();
		// Spinner position 1 is stored as city_id 2 with provinde_id 1; the late and cross buttons
		// give plant_stage_id 2 and hybridization 1.
		select(r, R.id.city_sp, 1);
		click(r, R.id.late_rice_rbtn);
		type(r, R.id.rice_name_et, "新占1号");
		click(r, R.id.cross_rice_rbtn);
		// setDate takes months from 1. The stored values fit these dates: 118 days from sowing on
		// 07-10 to harvest on 11-05, 20 from sowing to transplanting on 07-30, and 52 from
		// transplanting to 09-20.
		setDate(r, R.id.sowing_date_et, 2026, 7, 10);
		setDate(r, R.id.trans_date_et, 2026, 7, 30);
		setDate(r, R.id.tassel_date_et, 2026, 9, 20);
		setDate(r, R.id.reap_date_et, 2026, 11, 5);
		click(r, R.id.btn_next);
		((SaveDialog) ShadowDialog.getLatestDialog()).insertBtn.performClick();
		idle();
		open(r, NewFertChoiceActivity.class);
		assertEquals("1|2|2|1|118|20|52|2026-07-10|2026-07-30|2026-09-20|2026-11-05", row("select provinde_id, city_id,"
				+ " plant_stage_id, hybridization, period, seedlingday, branchingday, sow_date, trans_date, tassel_date,"
				+ " reap_date from rice where name = '新占1号'"));

		// The rice screen is started again from the field screen's button.
		click(f, R.id.select_add_rict_btn);
		r = open(f, NewRiceDetailActivity.class).get();
		select(r, R.id.city_sp, 1);
		click(r, R.id.late_rice_rbtn);
		// Picking the stored variety refills its harvest date, and moving on with it unchanged
		// starts the fertilizer screen.
		pick((AutoCompleteTextView) r.findViewById(R.id.rice_name_et), "新", "新占1号");
		assertEquals("2026-11-05", text(r, R.id.reap_date_et));
		click(r, R.id.btn_next);
		open(r, NewFertChoiceActivity.class);

		// Switching to regular rice changes a stored variety, so update is offered. The row keeps
		// period 118 with hybridization 0, and the in-memory rice takes that row's id.
		click(r, R.id.regular_rice_rbtn);
		click(r, R.id.btn_next);
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, save.updateLayout.getVisibility());
		save.updateBtn.performClick();
		idle();
		open(r, NewFertChoiceActivity.class);
		assertEquals("0|118", row("select hybridization, period from rice where name = '新占1号'"));
		assertEquals(CalItemManager.getRice().getId(), row("select _id from rice where name = '新占1号'"));
	}

	@Test
	public void riceInputIsCheckedAndCancelStoresNothing() {
		// The same checks as the rice list's add form, in the same order, on the scheme's rice
		// screen.
		NewRiceDetailActivity r = open(savedField(), NewRiceDetailActivity.class).get();
		click(r, R.id.btn_next);
		assertEquals("请选择/输入水稻品种名称", toast());
		type(r, R.id.rice_name_et, "新占1号");
		click(r, R.id.btn_next);
		assertEquals("请输入全生育期天数或收割期", toast());
		type(r, R.id.rice_period_et, "120");
		setDate(r, R.id.reap_date_et, 2026, 7, 20);
		click(r, R.id.btn_next);
		assertEquals("全生育期天数或收割期只能填一项", toast());
		click(r, R.id.clear_reap_btn);
		click(r, R.id.btn_next);
		assertEquals("请输入播种期时间", toast());
		setDate(r, R.id.sowing_date_et, 2026, 3, 10);
		// A transplanting date before the sowing date is refused and clears the sowing date.
		setDate(r, R.id.trans_date_et, 2026, 3, 1);
		click(r, R.id.btn_next);
		assertEquals("移栽期必须在播种期之后", toast());
		assertEquals("", text(r, R.id.sowing_date_et));

		setDate(r, R.id.sowing_date_et, 2026, 2, 20);
		click(r, R.id.btn_next);
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		// An emptied name toasts; a name already stored sets the notice, and the dialog stays.
		save.itemName.setText("");
		save.insertBtn.performClick();
		assertEquals("请输入水稻品种名称!", toast());
		save.itemName.setText("黄华占");
		save.insertBtn.performClick();
		assertEquals("该水稻品种已存在,请重新输入或选择修改原品种", save.noticeTv.getText().toString());
		// Cancelling still starts the fertilizer screen but stores nothing: the 18 seeded rows
		// stay, and the in-memory rice has no id yet keeps the typed period 120.
		save.cancelBtn.performClick();
		idle();
		open(r, NewFertChoiceActivity.class);
		assertEquals("18", row("select count(*) from rice"));
		assertEquals(null, CalItemManager.getRice().getId());
		assertEquals(120, CalItemManager.getRice().getPeriod());
	}

	@Test
	public void manureAndChemicalFertilizersArePickedEditedAndRemoved() {
		ActivityController<NewFertChoiceActivity> choice = fertChoice();
		NewFertChoiceActivity a = choice.get();
		// The manure grid's last cell is the add tile; added manures are listed before it, the
		// latest first.
		View farm = a.findViewById(R.id.farm_fert_gridview);
		addManure(choice, "猪粪", "500");
		// The first manure added shows a hint about long pressing.
		assertEquals("长按可删除指定肥料", toast());
		addManure(choice, "鸡粪", "50");
		assertEquals(asList("鸡粪 50.0", "猪粪 500.0", "+ 选择/添加农家肥"), cells(farm));
		// Adding a manure already listed only toasts and leaves the grid as it was.
		addManure(choice, "猪粪", "100");
		assertEquals("已选择该肥料，点击修改数量", toast());

		tapNamed(farm, "猪粪");
		// Tapping a listed manure opens the amount editor, where its second row is 猪粪, as the grid
		// order above shows.
		ActivityController<PrecorpModifyActivity> modify = open(a, PrecorpModifyActivity.class);
		ListView list = modify.get().findViewById(R.id.listView);
		((EditText) list.getChildAt(1).findViewById(R.id.editor_item_weight)).setText("400");
		click(modify.get(), R.id.precorp_modify_btnOK);
		result(choice, modify.get());
		// A long press on the first tile, 鸡粪, asks to delete it; confirming leaves 猪粪 with its
		// edited amount.
		longPress(farm, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(asList("猪粪 400.0", "+ 选择/添加农家肥"), cells(farm));

		View chem = a.findViewById(R.id.chemical_fert_gridview);
		tapCell(chem, 0);
		ActivityController<FertilizerListActivity> picker = open(a, FertilizerListActivity.class);
		FertilizerListActivity p = picker.get();
		// The picker keeps one pick per grid, the last one tapped: four nitrogen taps leave 尿素,
		// and two phosphate taps leave 钙镁磷肥.
		for (String name : new String[] {"尿素", "碳铵", "硫铵", "尿素"}) {
			tapNamed(p.findViewById(R.id.fertilizerN_gridview), name);
		}
		tapNamed(p.findViewById(R.id.fertilizerP_gridview), "过磷酸钙");
		tapNamed(p.findViewById(R.id.fertilizerP_gridview), "钙镁磷肥");
		tapNamed(p.findViewById(R.id.fertilizerK_gridview), "氯化钾");
		click(p, R.id.confirmAdd);
		result(choice, p);
		assertEquals(asList("尿素", "钙镁磷肥", "氯化钾", "+\n选择/添加化肥"), cells(chem));
		// A long press on the second chemical tile removes 钙镁磷肥 once confirmed.
		longPress(chem, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(asList("尿素", "氯化钾", "+\n选择/添加化肥"), cells(chem));
	}

	@Test
	public void customFertilizerIsCheckedThenListedByThePicker() {
		ActivityController<NewFertChoiceActivity> choice = fertChoice();
		tapCell(choice.get().findViewById(R.id.chemical_fert_gridview), 0);
		ActivityController<FertilizerListActivity> picker = open(choice.get(), FertilizerListActivity.class);
		tapNamed(picker.get().findViewById(R.id.fertilizerN_gridview), "尿素");
		// The picker's add button opens the custom-fertilizer screen.
		click(picker.get(), R.id.btn_addFH);
		FertilizerCustomActivity c = open(picker.get(), FertilizerCustomActivity.class).get();
		click(c, R.id.add_fertilizer);
		assertEquals(c.getString(R.string.input_fertilizer_name), toast());
		type(c, R.id.et_name, "高氮肥");
		// A lone "." typed into a content box turns into "0."; 120 lies outside 0 to 100, so it is
		// toasted and cleared.
		type(c, R.id.et_N, ".");
		assertEquals("0.", text(c, R.id.et_N));
		type(c, R.id.et_N, "120");
		assertEquals("请输入0~100之间的数!", toast());
		assertEquals("", text(c, R.id.et_N));
		type(c, R.id.et_N, "20");
		type(c, R.id.et_P, "10");
		// With N and P filled but no K, the save is refused.
		click(c, R.id.add_fertilizer);
		assertEquals(c.getString(R.string.input_fhf), toast());
		type(c, R.id.et_K, "10");
		click(c, R.id.add_fertilizer);
		assertEquals(c.getString(R.string.save_success), toast());
		result(picker, c);
		// The stored name has its N-P-K figures appended after a newline, and the percentages are
		// stored as fractions, so 20 becomes 0.2; the name goes in as a bound argument.
		assertEquals("1|4|0.2|0.1|0.1", row("select type_id, fer_type, n, p, k from fertilizer where name = ?",
				"高氮肥\n(20-10-10)"));

		// The reloaded grids show no pick, and hold none: 尿素 is picked anew.
		tapNamed(picker.get().findViewById(R.id.fertilizerN_gridview), "尿素");
		// The new fertilizer is listed in the FH grid, and one pick from each grid comes back to
		// the chemical grid after 尿素.
		tapNamed(picker.get().findViewById(R.id.fertilizerFH_gridview), "高氮肥\n(20-10-10)");
		click(picker.get(), R.id.confirmAdd);
		result(choice, picker.get());
		assertEquals(asList("尿素", "高氮肥\n(20-10-10)", "+\n选择/添加化肥"),
				cells(choice.get().findViewById(R.id.chemical_fert_gridview)));
	}

	@Test
	public void everyTypeTheCustomOrganicScreenOffersIsListedByThePicker() {
		ActivityController<NewFertChoiceActivity> choice = fertChoice();
		tapCell(choice.get().findViewById(R.id.farm_fert_gridview), 0);
		ActivityController<FertilizerListActivity> picker = open(choice.get(), FertilizerListActivity.class);
		// Each round opens a new custom screen, saves a fertilizer of spinner type i and checks
		// that the picker lists it. The round where i equals the spinner's item count opens the
		// screen once more only to read that count, then stops.
		for (int i = 0;; i++) {
			click(picker.get(), R.id.btn_addFH);
			FertilizerCustomActivity c = open(picker.get(), FertilizerCustomActivity.class).get();
			if (i == ((Spinner) c.findViewById(R.id.fertilizer_type)).getCount()) {
				break;
			}
			select(c, R.id.fertilizer_type, i);
			type(c, R.id.et_name, "自制肥" + i);
			for (int id : new int[] {R.id.et_N, R.id.et_P, R.id.et_K}) {
				type(c, id, "1");
			}
			click(c, R.id.add_fertilizer);
			result(picker, c);
			List<String> names = SettingsTest.gridNames(picker.get().findViewById(R.id.fertilizer_gridview));
			assertTrue(names.toString(), names.contains("自制肥" + i));
		}
	}

	@Test
	public void manureAmountIsCheckedAndASearchPickWithoutAmountReturnsAList() {
		ActivityController<NewFertChoiceActivity> choice = fertChoice();
		View farm = choice.get().findViewById(R.id.farm_fert_gridview);
		tapCell(farm, 0);
		FertilizerListActivity p = open(choice.get(), FertilizerListActivity.class).get();
		// The amount dialog refuses an empty amount and "." with the same toast and 0 with
		// another, and it stays open until dismissed here.
		tapNamed(p.findViewById(R.id.fertilizer_gridview), "牛粪");
		Dialog amount = ShadowDialog.getLatestDialog();
		amount.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("请输入施肥数量", toast());
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText(".");
		amount.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("请输入施肥数量", toast());
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText("0");
		amount.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("施肥数量不正确", toast());
		assertTrue(amount.isShowing());
		amount.dismiss();

		// A fertilizer picked through the search box opens the same amount dialog.
		pick((AutoCompleteTextView) p.findViewById(R.id.autoCompleteTextView1), "花生", "花生饼");
		amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText(".");
		amount.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("请输入施肥数量", toast());
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText("0");
		// Confirming 0 here finishes the picker instead: no manure is added, and 花生饼 comes back to
		// the chemical grid.
		amount.findViewById(R.id.dialog_button_ok).performClick();
		result(choice, p);
		assertEquals(asList("+ 选择/添加农家肥"), cells(farm));
		assertEquals(asList("花生饼", "+\n选择/添加化肥"), cells(choice.get().findViewById(R.id.chemical_fert_gridview)));
	}

	@Test
	public void schemeIsComputedFromTheEnteredValues() {
		NewManurSchemeActivity m = calculate(schemeChoice()).get();
		// Goal: 560 lies between max(500 × 1.1, 500 + 50) = 550 and 1.2 × 550, so it is kept.
		// Early regular rice: N = (560 − 400) × 0.05 = 8, P = (560 − 450) × 0.03 = 3.3, K = 8 × 0.8 = 6.4.
		assertEquals("总氮：8 公斤/亩;    总磷：3.3公斤/亩;   总钾：6.4公斤/亩", text(m, R.id.totalfertilizerNum));
		assertEquals("560公斤/亩", text(m, R.id.outputContent));
		assertEquals("早稻", text(m, R.id.breedSeasonContent));
		assertEquals("黄华占", text(m, R.id.breedContent));
		assertEquals("猪粪400kg/亩", text(m, R.id.nongjFertContent));
		assertEquals("水稻 100.0kg/亩", text(m, R.id.preBackContent));
		// Transplanted: base N 40 % = 3.2, all P 3.3, K 50 % = 3.2; tillering N 1.6; ear N 2.4, K 3.2; last N 0.8.
		// Carried over: manure N 2.24, P 1.6, K 1.76, and straw K 100 × 0.0189 × 0.8 = 1.512.
		// N: tillering 1.6 − 2.24 < 0 → 0, base 3.2 − 0.64 = 2.56. P: base 3.3 − 1.6 = 1.7.
		// K: base 3.2 − 3.272 < 0 → 0, ear 3.2 − 0.072 = 3.128.
		// Urea 2.56 / 0.46 = 5.57 → 5.5, superphosphate 1.7 / 0.12 = 14.2 → 14; ear urea 2.4 / 0.46 = 5.2 → 5,
		// potash 3.128 / 0.6 = 5.2 → 5; last urea 0.8 / 0.46 = 1.74 → 1.5 (amounts in steps of 0.5).
		assertEquals("移栽前, 尿素5.5公斤/亩 过磷酸钙14公斤/亩 。", text(m, R.id.basefertilizerContent));
		assertEquals(View.GONE, m.findViewById(R.id.fnfLayout).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.mfLayout).getVisibility());
		// Ear stage: tillering ends at branching 70 − 27 = 43 days after transplanting.
		assertEquals("移栽后43天左右, 尿素5公斤/亩 氯化钾5公斤/亩 。", text(m, R.id.huifeiContent));
		assertEquals(" 尿素1.5公斤/亩 。", text(m, R.id.lifeiContent));
	}

	@Test
	public void costIsComputedFromPricesThenSavedWithTheScheme() {
		ActivityController<NewManurSchemeActivity> scheme = calculate(schemeChoice());
		NewManurSchemeActivity m = scheme.get();
		// The cost screen has one table row per fertilizer in the scheme: a name label, then a
		// price box.
		click(m, R.id.calculate_cost_btn);
		CalculateCostActivity c = open(m, CalculateCostActivity.class).get();
		TableLayout table = c.findViewById(R.id.tblCostCount);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			String name = ((TextView) row.getChildAt(0)).getText().toString();
			// Only urea and potash get a price; the superphosphate box is left empty.
			rows.add(name);
			((EditText) row.getChildAt(1)).setText(name.startsWith("尿素") ? "2.5" : name.startsWith("氯化钾") ? "3" : "");
		}
		// The rows are sorted so the check does not depend on the table's order.
		Collections.sort(rows);
		assertEquals(asList("尿素 : ", "氯化钾 : ", "过磷酸钙 : "), rows);
		click(c, R.id.calculate_money);
		// Urea 5.565 + 5.217 + 1.739 = 12.52 kg at 2.5, potash 5.213 kg at 3, superphosphate unpriced.
		assertEquals("肥料成本：46.94 元/亩。", text(c, R.id.tvResultOutput));
		// The cost comes back to the scheme screen and hides its section for a cost not yet
		// calculated.
		result(scheme, c);
		assertEquals("46.94元", text(m, R.id.fanganCost));
		assertEquals(View.GONE, m.findViewById(R.id.no_calculate_ll).getVisibility());

		// Saving stores one schedule row with the cost and the base-fertilizer text, and add_id is
		// 1 for the field's first scheme.
		save(m, R.id.calculate_btnOK);
		assertEquals(m.getString(R.string.storage_success_local), toast());
		assertEquals(row("select _id from field") + "|1|1|46.94|移栽前, 尿素5.5公斤/亩 过磷酸钙14公斤/亩 。",
				row("select field_id, rice_id, add_id, cost, jf from fertilization_schedule"));
	}

	@Test
	public void fivePlainSchemesAreSavedPerFieldAndTheSixthIsRefused() {
		ActivityController<NewFertChoiceActivity> choice = schemeChoice();
		// Each round computes the scheme again, saves it without a cost, returns, and resumes the
		// fertilizer screen that calculate paused.
		for (int i = 1; i <= 6; i++) {
			NewManurSchemeActivity m = calculate(choice).get();
			save(m, R.id.restore_this_schema);
			click(m, R.id.btn_return);
			assertTrue(m.isFinishing());
			choice.resume();
		}
		// The sixth save is refused with a toast: only add_id 1 to 5 are stored, and the highest
		// stored cost is 0.
		assertEquals(choice.get().getString(R.string.storage_enough), toast());
		assertEquals("1,2,3,4,5|0", row("select group_concat(add_id), max(cost) from fertilization_schedule"));
	}

	@Test
	public void schemeButtonsReturnHomeOrToThePreviousScreen() {
		ActivityController<NewFertChoiceActivity> choice = schemeChoice();
		NewManurSchemeActivity m = calculate(choice).get();
		// 下一步 on the scheme screen starts the home screen, and the return button and the title
		// bar's left button each finish the screen.
		click(m, R.id.btn_next);
		open(m, HomeActivity.class);
		click(m, R.id.btn_return);
		assertTrue(m.isFinishing());
		choice.resume();
		m = calculate(choice).get();
		click(m, R.id.titlebar_left_btn);
		assertTrue(m.isFinishing());
	}

	@Test
	public void riceWithHarvestDateCanBeSavedAgainFromTheRiceList() {
		// The rice list's add form, reached from the personal screen.
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		click(personal, R.id.rice_manage);
		ActivityController<RiceManageActivity> list = open(personal, RiceManageActivity.class);
		click(list.get(), R.id.addField);
		AddRiceActivity a = open(list.get(), AddRiceActivity.class).get();
		type(a, R.id.rice_name_et, "新占1号");
		setDate(a, R.id.sowing_date_et, 2026, 3, 10);
		// A harvest date in place of a period: 2026-03-10 to 2026-07-10 is stored as period 122.
		setDate(a, R.id.reap_date_et, 2026, 7, 10);
		click(a, R.id.add_rice);
		SaveDialog save = (SaveDialog) ShadowDialog.getLatestDialog();
		// An emptied name toasts; the typed name then inserts and finishes the form.
		save.itemName.setText("");
		save.insertBtn.performClick();
		assertEquals("请输入水稻品种名称!", toast());
		save.itemName.setText("新占1号");
		save.insertBtn.performClick();
		assertTrue(a.isFinishing());
		assertEquals("122|2026-07-10", row("select period, reap_date from rice where name = '新占1号'"));

		list.pause().resume();
		ListView rows = list.get().findViewById(android.R.id.list);
		// The new row is last, so the list is scrolled to it and the child index is taken relative
		// to the first visible position.
		rows.setSelection(rows.getCount() - 1);
		idle();
		View last = rows.getChildAt(rows.getCount() - 1 - rows.getFirstVisiblePosition());
		assertEquals("新占1号", ((TextView) last.findViewById(R.id.fieldName)).getText().toString());
		last.findViewById(R.id.replace_btn).performClick();
		a = open(list.get(), AddRiceActivity.class).get();
		// Editing it shows the harvest date in place of a period, so the period box is empty, and
		// saving it unchanged only toasts.
		assertEquals("", text(a, R.id.rice_period_et));
		click(a, R.id.add_rice);
		assertEquals("该品种数据没发生任何变化", toast());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * The scheme of field 东田 (also 560 target, 450 in the P-deficient plot), rice 黄华占, 400 kg of pig
	 * manure, urea, superphosphate and potassium chloride.
	 */
	@Test
	public void directSeedingDateTextsEndLikeTheOthers() {
		// For each stage from 1 to 3, with the other arguments fixed, the date text returned by
		// getmfDate must end with a comma.
		for (int stage = 1; stage <= 3; stage++) {
			assertTrue(HelperUtil.calManuringDate(1, stage, 120, 0, 30).getmfDate().endsWith(","));
		}
	}

	private static ActivityController<NewFertChoiceActivity> schemeChoice() {
		// The P lack of 450 and the target of 560 feed the scheme figures checked above. The field
		// is saved, 黄华占 is picked, 400 kg of 猪粪 is added and one fertilizer per grid is chosen.
		NewFieldDetailActivity f = openField().get();
		fillField(f, "东田");
		type(f, R.id.order_produce_et, "560");
		type(f, R.id.lack_p_output_et, "450");
		ActivityController<NewFertChoiceActivity> choice = fertChoice(saved(f));
		addManure(choice, "猪粪", "400");
		tapCell(choice.get().findViewById(R.id.chemical_fert_gridview), 0);
		FertilizerListActivity p = open(choice.get(), FertilizerListActivity.class).get();
		tapNamed(p.findViewById(R.id.fertilizerN_gridview), "尿素");
		tapNamed(p.findViewById(R.id.fertilizerP_gridview), "过磷酸钙");
		tapNamed(p.findViewById(R.id.fertilizerK_gridview), "氯化钾");
		click(p, R.id.confirmAdd);
		result(choice, p);
		return choice;
	}

	/** Taps 下一步 on the fertilizer screen, which pauses once the computed scheme shows. */
	private static ActivityController<NewManurSchemeActivity> calculate(ActivityController<NewFertChoiceActivity> choice) {
		// The scheme is computed off the main thread. peekNextStartedActivity leaves the recorded
		// start in place for open to take. Pausing mirrors the fertilizer screen leaving the
		// foreground, and callers resume it when they come back.
		click(choice.get(), R.id.btn_next);
		waitFor(() -> shadowOf(choice.get()).peekNextStartedActivity() != null);
		choice.pause();
		return open(choice.get(), NewManurSchemeActivity.class);
	}

	/** Taps a save button of the scheme screen and waits until the save has greyed it out. */
	private static void save(Activity m, int id) {
		// The button turning unclickable is taken as the sign that the save has finished.
		click(m, id);
		waitFor(() -> !m.findViewById(id).isClickable());
	}

	/** Field 东田 saved, then the stored early rice 黄华占 of 广州市 picked: the fertilizer screen. */
	private static ActivityController<NewFertChoiceActivity> fertChoice() {
		// fertChoice(f) continues from the rice screen that the saved field has already started.
		return fertChoice(savedField());
	}

	private static ActivityController<NewFertChoiceActivity> fertChoice(NewFieldDetailActivity f) {
		NewRiceDetailActivity r = open(f, NewRiceDetailActivity.class).get();
		pick((AutoCompleteTextView) r.findViewById(R.id.rice_name_et), "黄", "黄华占");
		click(r, R.id.btn_next);
		return open(r, NewFertChoiceActivity.class);
	}

	/** Taps the manure tile, picks the manure in the organic picker and enters its amount. */
	private static void addManure(ActivityController<NewFertChoiceActivity> choice, String name, String kg) {
		View farm = choice.get().findViewById(R.id.farm_fert_gridview);
		// The add tile is the grid's last cell, so the count minus one always reaches it.
		tapCell(farm, ((AdapterView<?>) farm).getCount() - 1);
		FertilizerListActivity p = open(choice.get(), FertilizerListActivity.class).get();
		tapNamed(p.findViewById(R.id.fertilizer_gridview), name);
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText(kg);
		amount.findViewById(R.id.dialog_button_ok).performClick();
		result(choice, p);
	}

	/**
	 * Grid items are either cursors with a name column or FertilizerObject items.
	 */
	private static String name(Object item) {
		if (item instanceof Cursor) {
			return ((Cursor) item).getString(((Cursor) item).getColumnIndex("name"));
		}
		return ((FertilizerObject) item).getNAME();
	}

	private static void tapNamed(View grid, String name) {
		AdapterView<?> g = (AdapterView<?>) grid;
		// Searches the adapter's items, not views, so a cell is found even if it is not laid out;
		// fails when no item has the name.
		for (int i = 0; i < g.getCount(); i++) {
			if (name.equals(name(g.getItemAtPosition(i)))) {
				tapCell(grid, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	private static void longPress(View grid, int position) {
		AdapterView<?> g = (AdapterView<?>) grid;
		idle();
		// Calls the long-click listener directly with the child at the same index as the position,
		// so the cell must lie among the first visible rows.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(position), position, position);
		idle();
	}

	/** The texts of a grid's cells, each cell's texts joined with a space. */
	private static List<String> cells(View grid) {
		AdapterView<?> g = (AdapterView<?>) grid;
		// Only laid-out children are read, after the looper is drained so the grid reflects the
		// latest data.
		idle();
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++) {
			cells.add(texts(g.getChildAt(i)).trim());
		}
		return cells;
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// Each TextView adds its text without the kg unit plus a trailing space, so nested
			// labels are joined by spaces and the final trim removes the last one.
			return ((TextView) v).getText().toString().replace(v.getContext().getString(R.string.kg), "") + " ";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Field 东田 saved on the first screen, which then has opened the rice screen. */
	private static NewFieldDetailActivity savedField() {
		NewFieldDetailActivity f = openField().get();
		fillField(f, "东田");
		return saved(f);
	}

	private static NewFieldDetailActivity saved(NewFieldDetailActivity f) {
		// Inserts under the name the dialog was given, which is the field's name as typed.
		click(f, R.id.select_add_rict_btn);
		((SaveDialog) ShadowDialog.getLatestDialog()).insertBtn.performClick();
		idle();
		return f;
	}

	/** Taps a date box and sets the date in the picker it opens. */
	private static void setDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).requestFocus();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are given from 1 here and turned into the picker's month counted from 0.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A transplanted field after rice straw (crop 13), 100 kg of it returned. */
	private static void fillField(Activity f, String name) {
		// No P or K lack, target yield or previous-crop fertilizer is set, so those keep the
		// form's defaults.
		type(f, R.id.field_name_et, name);
		type(f, R.id.field_size_et, "2.5");
		type(f, R.id.original_produce_et, "500");
		type(f, R.id.lack_n_output_et, "400");
		select(f, R.id.pre_crop_item, 1);
		click(f, R.id.pre_backfield_yes_rbtn);
		type(f, R.id.pre_backfield_amount_et, "100");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a suggestion box and picks the suggestion with that name, as a tap in its list does. */
	@SuppressWarnings("unchecked")
	private static void pick(AutoCompleteTextView box, String typed, String name) {
		// The box needs focus to filter and show its popup.
		box.requestFocus();
		box.setText(typed);
		// Filtering runs off the main thread. Waiting until every suggestion contains the typed
		// text makes sure the list is the result for this text and not an earlier one.
		waitFor(() -> {
			ListAdapter a = box.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				if (!((Map<String, String>) a.getItem(i)).get("name").contains(typed)) {
					return false;
				}
			}
			return true;
		});
		box.showDropDown();
		// The popup's list is read through the field mPopup and clicked as a tap would, so the
		// box's own item-click handling runs.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
		ListAdapter adapter = box.getAdapter();
		idle();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((Map<String, String>) adapter.getItem(i)).get("name"))) {
				// The list child at index i is taken as position i, so the suggestion must be
				// among the rows laid out at the top.
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	private static ActivityController<NewFieldDetailActivity> openField() {
		// The home screen is given window focus, as once shown on a device, before its button is
		// clicked.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
		click(home, R.id.getFertilizerPro);
		return open(home, NewFieldDetailActivity.class);
	}

	/** The screen that from started last, built from a parcelled copy of its intent, as a device would. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", started);
		// Drains every other recorded start.
		while (shadowOf(from).getNextStartedActivity() != null) {
			// older starts are dropped, so a later open never takes one of them
		}
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// The copy sends the extras through a parcel as between screens on a device, so an extra
		// that cannot be parcelled fails here.
		return Robolectric.buildActivity(cls, copy(started)).setup().windowFocusChanged(true);
	}

	/** Hands the finished picker's result back to its caller, which pauses and resumes around it. */
	private static void result(ActivityController<?> caller, Activity picker) {
		assertTrue(picker.isFinishing());
		// The same order as on a device: the caller is paused, receives its result, then resumes.
		caller.pause();
		// The picker's result intent is copied too; a null result intent stays null.
		shadowOf(caller.get()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				copy(shadowOf(picker).getResultIntent()));
		caller.resume();
		idle();
	}

	private static Intent copy(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			// Writing and then reading back from position 0 gives a separate Intent, and the
			// parcel is recycled even when reading fails.
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent c = Intent.CREATOR.createFromParcel(p);
			// Extras are read with the test's class loader so that app classes inside them can be
			// found.
			c.setExtrasClassLoader(SchemeTest.class.getClassLoader());
			return c;
		} finally {
			p.recycle();
		}
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier done) {
		// Polls every 10 ms for up to 10 seconds, draining the main looper before each sleep so
		// work posted back by background threads runs, and fails with "timed out" past the
		// deadline.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void click(Activity a, int id) {
		// Each action drains the main looper so that work posted by listeners has run before the
		// next step.
		a.findViewById(id).performClick();
		idle();
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		idle();
	}

	/**
	 * Drains the looper too, because some boxes check their text as it changes and toast or clear
	 * it at once.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	private static void tapCell(View grid, int position) {
		AdapterView<?> g = (AdapterView<?>) grid;
		idle();
		// The child index is the position minus the first visible position, and the item id comes
		// from the adapter.
		g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position,
				g.getItemIdAtPosition(position));
		idle();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		// With a custom view the text is read from its tv_message; null is returned when no toast
		// has been shown.
		return v != null ? ((TextView) v.findViewById(R.id.tv_message)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** The first row of a query, its columns joined with "|"; null when there is none. */
	private static String row(String sql, String... args) {
		List<String> rows = rows(sql, args);
		// Null when the query returns no rows.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<String> rows(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigObject.DB_Dir + DatabaseHelper.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		// The cursor is closed by try-with-resources and the database in finally; a new read-only
		// handle on each call sees what the screens have written.
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// A null column is appended as the text "null".
					b.append(i > 0 ? "|" : "").append(c.getString(i));
				}
				rows.add(b.toString());
			}
		} finally {
			db.close();
		}
		return rows;
	}
}
