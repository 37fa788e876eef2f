/*
 * Tests FertilizeProActivity end to end: checks before calculating, the scheme and its result
 * screen, the cost screen, saving, and organic and chemical fertilizer pickers. setUp copies a
 * fresh database and tearDown closes the DBOperate singleton; storeField writes a field and its
 * pre_crop row directly. Screens are chained by popping each started intent with
 * getNextStartedActivity and building the next activity from it; results go back with
 * receiveResult using the original request intent. Pickers are either driven for real (openPicker,
 * tapByName, returnResult) or answered with a hand-made result (pick, or receiveResult with code
 * 110).
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.activity.CalculateCostActivity;
import com.norsalio.sankong.activity.CalculateResultActivity;
import com.norsalio.sankong.activity.FertilizeProActivity;
import com.norsalio.sankong.activity.FertilizerListActivity;
import com.norsalio.sankong.activity.HomeActivity;
import com.norsalio.sankong.activity.PrecorpModifyActivity;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

/** The one-screen calculator FertilizeProActivity, its result, cost and saving. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	@Before
	public void setUp() {
		// Every test begins from the asset's data, so fields and schemes stored by an earlier test
		// never count.
		AppTestSupport.freshDatabase();
	}

	@After
	public void tearDown() {
		// Leaves no open singleton, so the next test's freshDatabase can delete the file.
		AppTestSupport.closeDatabase();
	}

	@Test
	public void homeTileCalculatesSchemeThenCostAndSavesIt() {
		// A transplanted late-rice field (美香占2号) after rice straw returned at 300 kg.
		String fieldId = storeField("东田", 2, 3, 13, 300);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The fertilizing tile on the home screen starts FertilizeProActivity.
		home.findViewById(R.id.rlHomefertilizing).performClick();
		FertilizeProActivity pro = Robolectric
				.buildActivity(FertilizeProActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Runs the posts that fill the form from the stored field.
		ShadowLooper.idleMainLooper();
		assertEquals("2026-08-04", text(pro, R.id.sowDate));
		// The field's plant_manner_id 2 selects the w_yizai_time label.
		assertEquals(pro.getString(R.string.w_yizai_time), text(pro, R.id.field_time));
		type(pro, R.id.SeedlingAge, "20");
		type(pro, R.id.yearProduceEd, "500");
		// 560 lies within 1 to 1.2 times the yearly 500, i.e. 500 to 600.
		type(pro, R.id.orderProduceEd, "560");

		// Organic manure: 猪粪 1000 kg through the organic picker's amount dialog.
		((RadioButton) pro.findViewById(R.id.useOrganicYes)).setChecked(true);
		assertEquals(View.VISIBLE, pro.findViewById(R.id.organicFertilizerLayout).getVisibility());
		FertilizerListActivity organic = openPicker(pro, R.id.gridView_organicFertilizer);
		tapByName(organic, R.id.fertilizer_gridview, "猪粪");
		// Tapping an organic entry opens an amount dialog rather than returning at once.
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.fertilizerCountNum)).setText("1000");
		amount.findViewById(R.id.dialog_button_ok).performClick();
		// Requires the picker to have finished after the dialog's OK.
		returnResult(organic, pro);

		// Chemical fertilizers through the multi-select picker (confirmAdd).
		FertilizerListActivity chemical = openPicker(pro, R.id.gridView_fertilizer);
		tapByName(chemical, R.id.fertilizerN_gridview, "尿素");
		tapByName(chemical, R.id.fertilizerP_gridview, "过磷酸钙");
		tapByName(chemical, R.id.fertilizerK_gridview, "氯化钾");
		// confirmAdd returns all three picks in one result.
		chemical.findViewById(R.id.confirmAdd).performClick();
		returnResult(chemical, pro);

		pro.findViewById(R.id.calculateBtn).performClick();
		// A valid form starts CalculateResultActivity with the scheme in its extras.
		Intent toResult = shadowOf(pro).getNextStartedActivity();
		ActivityController<CalculateResultActivity> resultCtl = Robolectric
				.buildActivity(CalculateResultActivity.class, toResult).setup();
		CalculateResultActivity result = resultCtl.get();
		assertEquals("美香占2号", text(result, R.id.breedContent));
		assertEquals("晚稻", text(result, R.id.breedSeasonContent));
		assertEquals("560公斤/亩", text(result, R.id.outputContent));
		// The straw amount is a float, hence "300.0".
		assertEquals("水稻秸秆 300.0kg/亩", text(result, R.id.preBackContent));
		assertEquals("猪粪1000kg/亩", text(result, R.id.nongjFertContent));
		// Transplanted: no seedling dose, a grain dose instead.
		assertEquals(View.GONE, result.findViewById(R.id.mfLayout).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.lfLayout).getVisibility());
		String base = text(result, R.id.basefertilizerContent);
		// The base dose starts with 移栽前, holds 尿素 and not 过磷酸钙.
		assertTrue(base, base.startsWith("移栽前,") && base.contains("尿素") && !base.contains("过磷酸钙"));

		// Cost: every fertilizer of the scheme gets a row; a price of 2 元/公斤 each.
		result.findViewById(R.id.calculate_cost_btn).performClick();
		Intent toCost = shadowOf(result).getNextStartedActivity();
		// Pausing and stopping the result screen, as when the cost screen covers it, lets restart
		// and resume below replay the return.
		resultCtl.pause().stop();
		// The cost intent carries one float extra per fertilizer, keyed by its name.
		Bundle amounts = toCost.getExtras();
		// 过磷酸钙 and 氯化钾 are left out: the straw and manure cover the phosphorus and potassium.
		assertEquals("[尿素]", new java.util.TreeSet<String>(amounts.keySet()).toString());
		float expected = 0;
		for (String name : amounts.keySet()) {
			assertTrue(name, amounts.getFloat(name) > 0);
			// The expected total is 2 yuan times each amount; one key of 10.5 kg would give 21.0.
			expected += 2 * amounts.getFloat(name);
		}
		CalculateCostActivity cost = Robolectric.buildActivity(CalculateCostActivity.class, toCost).setup()
				.get();
		TableLayout table = (TableLayout) cost.findViewById(R.id.tblCostCount);
		// In every TableRow the second child is the price field.
		for (int i = 0; i < table.getChildCount(); i++) {
			((EditText) ((TableRow) table.getChildAt(i)).getChildAt(1)).setText("2");
		}
		cost.findViewById(R.id.calculate_money).performClick();
		// The cost screen reports its total as the "cost" float extra of its result.
		float total = shadowOf(cost).getResultIntent().getFloatExtra("cost", 0);
		// The tolerance absorbs float rounding between the two sums.
		assertEquals(expected, total, 0.01);
		// toCost is the request intent, so the result reaches the screen that asked for it.
		shadowOf(result).receiveResult(toCost, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
		resultCtl.restart().resume();
		assertEquals(View.VISIBLE, result.findViewById(R.id.TabfanganCost).getVisibility());
		// The float is appended as Java prints it, e.g. 21.0元.
		assertEquals(total + "元", text(result, R.id.fanganCost));

		result.findViewById(R.id.calculate_btnOK).performClick();
		// Saving reports through a toast; waitFor polls the looper until it appears.
		waitFor(() -> "方案已保存到本地".equals(ShadowToast.getTextOfLatestToast()));
		// The saved scheme is looked up by the field's id as storeField returned it.
		Cursor c = db().queryFertiliScheduleInfo(fieldId);
		assertTrue(c.moveToFirst());
		assertEquals(total, c.getFloat(c.getColumnIndex("cost")), 0.001);
		assertEquals(base, c.getString(c.getColumnIndex("jf")));
		assertEquals("猪粪1000kg/亩", c.getString(c.getColumnIndex("njf")));
		c.close();
		// btn_next starts HomeActivity, while btn_return finishes the result screen.
		result.findViewById(R.id.btn_next).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.btn_return).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void calculateButtonChecksFieldFertilizersAndYields() {
		// With no field stored, calculating stops at the first check.
		FertilizeProActivity none = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		none.findViewById(R.id.calculateBtn).performClick();
		assertEquals("请先添加田块！", ShadowToast.getTextOfLatestToast());

		storeField("东田", 1, 0, 0, 0); // no rice variety, as the scheme flow stores a field
		FertilizeProActivity pro = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		// Each assertToast also proves no result screen was started.
		assertToast(pro, "请添加要使用的化肥！");
		// The toasts show id 1 counts as nitrogen, 4 as phosphorus and 6 as potassium, e.g. 4 and
		// 6 alone lack only nitrogen.
		pick(pro, "1");
		assertToast(pro, "请添加磷肥和钾肥！");
		pick(pro, "4", "6");
		assertToast(pro, "请添加氮肥！");
		pick(pro, "4");
		assertToast(pro, "请添加氮肥和钾肥！");
		pick(pro, "6");
		assertToast(pro, "请添加氮肥和磷肥！");
		pick(pro, "1", "4", "6");
		// Only with all three kinds picked does the check reach the yields.
		assertToast(pro, "请正确输入常年产量！");

		// Yearly yield: 300 to 700 for the field's early rice; the target within 1 to 1.2 times it.
		type(pro, R.id.yearProduceEd, "750");
		// 750 is above the 700 ceiling, so the field is cleared and the input toast is shown.
		assertEquals("", text(pro, R.id.yearProduceEd));
		assertEquals(pro.getString(R.string.pelase_input_output), ShadowToast.getTextOfLatestToast());
		type(pro, R.id.yearProduceEd, "500");
		type(pro, R.id.orderProduceEd, "450");
		// 450 is below 500, the lower bound of 1 times the yearly 500.
		assertEquals("目标产量过低", ShadowToast.getTextOfLatestToast());
		type(pro, R.id.orderProduceEd, "650");
		// 650 is above 600, 1.2 times 500, and the target is cleared.
		assertEquals("目标产量过高", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(pro, R.id.orderProduceEd));
		// The target stays while the yearly yield is typed anew, digit by digit.
		type(pro, R.id.orderProduceEd, "560");
		// The partial values 5 and 55 do not clear the target; the final 550 allows 550 to 660,
		// which holds 560.
		for (String typed : new String[] {"5", "55", "550"}) {
			type(pro, R.id.yearProduceEd, typed);
		}
		assertEquals("560", text(pro, R.id.orderProduceEd));
		// The stored field has rice_id 0, so calculating stops at the variety check.
		assertToast(pro, "请先为田块选择水稻品种！");
	}

	@Test
	public void storedLeftoverIsDeductedAndManureOnlyWhileUsed() {
		// The locale is left as set; the following parse of "." and the JSON leftover must still
		// work under decimal commas.
		Locale.setDefault(Locale.GERMANY); // a device that writes decimal commas
		String fieldId = storeField("东田", 2, 3, 13, 0);
		FertilizeProActivity pro = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		type(pro, R.id.yearProduceEd, "500");
		type(pro, R.id.NO_N, "."); // counts as blank
		pick(pro, "1", "4", "6");
		// The tillering nitrogen with no leftover is the reference for the deductions below.
		float plain = keepTillerN(calculate(pro));

		// The previous crop's leftover as AddFieldActivity stores it: 10 kg 尿素 × 0.46 × 0.2.
		ContentValues crop = new ContentValues();
		crop.put("fertilize", 1);
		crop.put("fertilize_amount", "{\"n\":0.92,\"p\":0,\"k\":0}");
		// The leftover is written into the field's pre_crop row, which the next calculation reads.
		db().updateDataByFieldId("pre_crop", fieldId, crop);
		float leftover = keepTillerN(calculate(pro));
		// The whole 0.92 kg comes off the tillering nitrogen.
		assertEquals(plain - 0.92, leftover, 0.001);

		// 牛粪 300 kg is added, then 不使用 is chosen: the manure no longer counts.
		((RadioButton) pro.findViewById(R.id.useOrganicYes)).setChecked(true);
		AdapterView<?> organic = (AdapterView<?>) pro.findViewById(R.id.gridView_organicFertilizer);
		// Tapping the only tile of the empty organic grid starts the picker; its request is
		// answered directly below.
		organic.performItemClick(organic.getChildAt(0), 0, 0);
		shadowOf(pro).receiveResult(shadowOf(pro).getNextStartedActivity(), 110, new Intent().putExtra("name", "牛粪")
				.putExtra("count", "300").putExtra("fertilizer", new FertilizerObject("牛粪", 300)));
		Bundle used = calculate(pro);
		// The manure text is name, count and kg/亩 joined together.
		assertEquals("牛粪300kg/亩", used.getString("nongjiafei"));
		((RadioButton) pro.findViewById(R.id.useOrganicNo)).setChecked(true);
		Bundle unused = calculate(pro);
		assertNull(unused.getString("nongjiafei"));
		// With 不使用 chosen the manure is neither listed nor deducted: the tillering nitrogen is
		// back to the leftover-only value.
		assertEquals(leftover, keepTillerN(unused), 0);
	}

	@Test
	public void nitrogenMovedIntoBaseOrEarDoseKeepsThePhosphateAndPotashListedBeforeIt() {
		String fieldId = storeField("东田", 2, 3, 13, 0);
		FertilizeProActivity pro = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		type(pro, R.id.yearProduceEd, "500");
		// Phosphorus and potash are picked before nitrogen, so their names precede 肥料1 in the
		// list.
		pick(pro, "4", "6", "1");
		ManuringSchemeObject plain = scheme(calculate(pro));
		// Carry-over N leaving 0.05 kg N for tillering, whose 尿素 then joins the base dose.
		float tiller = plain.getbnfScheme().getFertilizerObject().getN();
		// Leaving 0.05 kg, i.e. the tillering nitrogen minus 0.05, moves the small tillering dose
		// into the base dose text.
		String base = stage(pro, fieldId, tiller - 0.05f, R.id.basefertilizerContent);
		// The base dose must still name the phosphate and potash besides the moved 肥料1.
		assertTrue(base, base.contains("肥料4") && base.contains("肥料6") && base.contains("肥料1"));
		// Carry-over N leaving 0.05 kg N for the grain dose, whose 尿素 then joins the ear dose.
		float all = tiller + plain.getjfScheme().getFertilizerObject().getN()
				+ plain.getsfScheme().getFertilizerObject().getN() + plain.getlfScheme().getFertilizerObject().getN();
		String ear = stage(pro, fieldId, all - 0.05f, R.id.huifeiContent);
		// The ear dose keeps 肥料6 alongside the moved 肥料1.
		assertTrue(ear, ear.contains("肥料6") && ear.contains("肥料1"));
	}

	@Test
	public void deletedManureLeavesTheAmountEditor() {
		storeField("东田", 2, 3, 13, 0);
		FertilizeProActivity pro = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		((RadioButton) pro.findViewById(R.id.useOrganicYes)).setChecked(true);
		AdapterView<?> organic = (AdapterView<?>) pro.findViewById(R.id.gridView_organicFertilizer);
		for (String name : new String[] {"牛粪", "猪粪"}) {
			// The last tile is tapped each time because the grid grows by one entry per added
			// manure.
			int last = organic.getCount() - 1;
			organic.performItemClick(organic.getChildAt(last), last, last);
			shadowOf(pro).receiveResult(shadowOf(pro).getNextStartedActivity(), 110, new Intent().putExtra("name", name)
					.putExtra("count", "300").putExtra("fertilizer", new FertilizerObject(name, 300)));
		}
		ShadowLooper.idleMainLooper();
		// Long-pressing the first entry (牛粪) asks for confirmation; the positive button deletes
		// it.
		organic.getOnItemLongClickListener().onItemLongClick(organic, organic.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Tapping the remaining entry opens PrecorpModifyActivity for editing amounts.
		organic.performItemClick(organic.getChildAt(0), 0, 0);
		PrecorpModifyActivity modify = Robolectric
				.buildActivity(PrecorpModifyActivity.class, shadowOf(pro).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) modify.findViewById(R.id.listView);
		// The editor lists only 猪粪, so the deleted manure is gone from what it receives.
		assertEquals(1, rows.getCount());
		assertEquals("猪粪", ((TextView) rows.getChildAt(0).findViewById(R.id.editor_item_name)).getText().toString());
	}

	@Test
	public void ammoniumSulphateUnmarksEveryEarlierNitrogenPick() {
		// A nitrogen fertilizer besides 尿素, 碳铵 and 硫铵, as a user adds one.
		ContentValues own = new ContentValues();
		own.put("name", "氯化铵");
		own.put("type_id", 1);
		own.put("fer_type", 1);
		own.put("n", 0.25);
		// The inserted row has type_id 1 like the nitrogen fertilizers, so it appears in the
		// nitrogen grid.
		db().insertData("fertilizer", own);
		FertilizeProActivity pro = Robolectric.buildActivity(FertilizeProActivity.class).setup().get();
		FertilizerListActivity chemical = openPicker(pro, R.id.gridView_fertilizer);
		// 硫铵 drops 氯化铵; a second tap on 氯化铵 picks it again.
		for (String name : new String[] {"氯化铵", "硫铵", "氯化铵"}) {
			tapByName(chemical, R.id.fertilizerN_gridview, name);
		}
		chemical.findViewById(R.id.confirmAdd).performClick();
		returnResult(chemical, pro);
		AdapterView<?> grid = (AdapterView<?>) pro.findViewById(R.id.gridView_fertilizer);
		// The re-picked 氯化铵 comes after 硫铵, showing picks keep their tap order.
		assertEquals("硫铵", ((Map<?, ?>) grid.getItemAtPosition(0)).get("name"));
		assertEquals("氯化铵", ((Map<?, ?>) grid.getItemAtPosition(1)).get("name"));
	}

	// ---------------------------------------------------------------- helpers

	static DBOperate db() {
		// DBOperate.getInstance hands out the process-wide instance that AppTestSupport closes
		// after each test.
		return DBOperate.getInstance(new DatabaseContext(RuntimeEnvironment.getApplication()));
	}

	/** A field with its pre_crop row, as AddFieldActivity stores them. */
	static String storeField(String name, int plantManner, int riceId, int cropId, float backAmount) {
		ContentValues field = new ContentValues();
		field.put("name", name);
		field.put("size", 2);
		field.put("plant_manner_id", plantManner);
		field.put("date", "2026-08-04");
		field.put("rice_id", riceId);
		// The stage id follows from the rice id: 3 gives 2, any other gives 1.
		field.put("stage_id", riceId == 3 ? 2 : 1); // the rice's plant_stage_id (rice 3 is 晚稻, 1 早稻)
		long id = db().insertData("field", field);
		ContentValues crop = new ContentValues();
		crop.put("field_id", id);
		crop.put("crop_id", cropId);
		// back_field is 1 only for a positive amount: 300 gives 1, 0 gives 0.
		crop.put("back_field", backAmount > 0 ? 1 : 0);
		crop.put("back_amount", backAmount);
		db().insertData("pre_crop", crop);
		// The new row id as text is the form queryFertiliScheduleInfo and updateDataByFieldId
		// take.
		return String.valueOf(id);
	}

	/** Taps the picker tile (the grid's last entry) and opens the picker it starts. */
	private static FertilizerListActivity openPicker(Activity from, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) from.findViewById(gridId);
		int last = grid.getCount() - 1;
		// The picker tile is the grid's last item; clicking it starts FertilizerListActivity.
		grid.performItemClick(grid.getChildAt(last), last, last);
		return Robolectric.buildActivity(FertilizerListActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}

	/** Hands the finished picker's result back to the screen that started it. */
	static void returnResult(Activity picker, Activity caller) {
		// The picker must have called finish before its result is handed back.
		assertTrue(picker.isFinishing());
		// The picker's own intent serves as the request, matching what the caller started.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	static void tapByName(Activity activity, int gridId, String name) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		for (int i = 0; i < grid.getCount(); i++) {
			// The grid is cursor-backed: each item is the Cursor moved to that row, read by its
			// name column.
			Cursor row = (Cursor) grid.getItemAtPosition(i);
			if (name.equals(row.getString(row.getColumnIndex("name")))) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				return;
			}
		}
		// A name not in the grid fails the test with that name as the message.
		throw new AssertionError(name);
	}

	/** The chemical picker's confirmAdd result with the given fertilizer ids. */
	private static void pick(FertilizeProActivity pro, String... ids) {
		AdapterView<?> grid = (AdapterView<?>) pro.findViewById(R.id.gridView_fertilizer);
		int last = grid.getCount() - 1;
		// The picker tile is still tapped so the activity records the started request that
		// receiveResult answers.
		grid.performItemClick(grid.getChildAt(last), last, last);
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String id : ids) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			// Names are 肥料 plus the id, e.g. "4" gives 肥料4, which the stage checks search for.
			map.put("name", "肥料" + id);
			list.add(map);
		}
		shadowOf(pro).receiveResult(shadowOf(pro).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("fertilizerList", list));
	}

	private static Bundle calculate(FertilizeProActivity pro) {
		pro.findViewById(R.id.calculateBtn).performClick();
		// Reads the extras of the result screen's intent without building it.
		return shadowOf(pro).getNextStartedActivity().getExtras();
	}

	private static float keepTillerN(Bundle result) {
		return scheme(result).getbnfScheme().getFertilizerObject().getN();
	}

	private static ManuringSchemeObject scheme(Bundle result) {
		return (ManuringSchemeObject) result.getSerializable("manuringScheme");
	}

	/** Stores the pre-crop N leftover, calculates and returns one stage's text on the result screen. */
	private static String stage(FertilizeProActivity pro, String fieldId, float leftoverN, int stageId) {
		ContentValues crop = new ContentValues();
		crop.put("fertilize", 1);
		// The float is written as Java prints it, e.g. 0.05f gives "0.05", into the JSON the
		// calculation parses.
		crop.put("fertilize_amount", "{\"n\":" + leftoverN + ",\"p\":0,\"k\":0}");
		db().updateDataByFieldId("pre_crop", fieldId, crop);
		pro.findViewById(R.id.calculateBtn).performClick();
		// A new result screen is built for each call, from the intent just started.
		return text(Robolectric.buildActivity(CalculateResultActivity.class, shadowOf(pro).getNextStartedActivity())
				.setup().get(), stageId);
	}

	private static void assertToast(FertilizeProActivity pro, String expected) {
		pro.findViewById(R.id.calculateBtn).performClick();
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		// A null next intent proves the check stopped the calculation.
		assertNull(shadowOf(pro).getNextStartedActivity());
	}

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the background work has reported back. */
	static void waitFor(BooleanSupplier done) {
		// At most 250 rounds of 20 ms, about 5 seconds; the final assertion fails the test if the
		// condition never holds.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}
}
