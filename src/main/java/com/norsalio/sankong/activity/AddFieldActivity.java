/*
 * Collects a rice field's details and its previous-crop data on one form. The form starts blank
 * for a new field, or is filled from the local database when the launching intent carries a
 * "fieldID" extra. The rice variety and the previous crop's fertilizers are chosen on other
 * screens, and their results come back through onActivityResult. Fertilizers are kept in two
 * index-matched lists, grid rows for display and FertilizerObject entries for nutrient work, with
 * an add placeholder row after them. On confirm, inputcheck validates the widgets, addField and
 * addPreCrops turn them into ContentValues, and onLineFiled saves them on a background thread,
 * locally and also to the server when a user is logged in and online. That thread reports each
 * outcome as a message code, which the handler turns into toasts, button state and, after a full
 * upload, closing the screen.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.ConstantValue;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.action.JsonUtil;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.PreCropsObject;
import com.norsalio.sankong.model.PreDeductObject;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddFieldActivity extends Activity{

	/**
	 * Also used as the result code set in the handler after a full upload, so the calling screen
	 * receives 0.
	 */
	private static final int GET_CODE = 0; // 0-增加肥料
	private static final int MODIFY_CODE = 1; // 1-编辑肥料

	private SKApplication skapp;// 获取Application对象
	private SharedPreferences mySp;

	private DBOperate db; // 构造数据库操作类的对象

	private Button btnOK; // 添加田块按钮事件
	private CustomGrid grid;
	private Spinner sp;
	private EditText riceVariety; // 稻品种
	private TextView w_zhongzhi_jijie;
	private EditText crop_time; // 播种或插秧时间
	private EditText qzCount; // 秸秆还田
	private EditText fieldSize; // 田块大小
	private EditText fieldName;
	private RadioGroup group; // 种稻方式单选组
	private RadioButton breedDirect, breedTransplant; // 种稻方式-直播，移栽

	/**
	 * Loaded once in onCreate. A grid row whose "name" equals ADD_FERTILIZERPLUS is treated as the
	 * add placeholder rather than a fertilizer, so the click listeners and onActivityResult depend
	 * on this exact string.
	 */
	private String ADD_FERTILIZER = null;
	private String ADD_FERTILIZERPLUS = null;
	/**
	 * Unit suffix appended to each fertilizer count shown in the grid.
	 */
	private String KG = null;
	private Button left_btn, right_btn;
	private TextView title;
	private TextView crop_timeInfo;
	private LinearLayout pre_crop_info; // 前茬信息，根据前茬选择自动隐藏

	private LinearLayout qzfertilizingLayout;// 前茬施肥
	private LinearLayout qzReturnFieldLayout;// 秸秆还田

	SimpleAdapter adpater;
	/**
	 * Rows shown in the grid. Row i and fertilizerList entry i describe the same fertilizer, and
	 * the placeholder from initGridView or addLast sits after them.
	 */
	private ArrayList<Map<String, String>> fertilizerGridView = new ArrayList<Map<String, String>>();
	/**
	 * Chosen previous-crop fertilizers, with N, P and K per kg filled from the database.
	 * addPreCrops passes the list into PreCropsObject, and PrecorpModifyActivity receives it for
	 * editing.
	 */
	private ArrayList<FertilizerObject> fertilizerList = new ArrayList<FertilizerObject>();

	private int plantWay; // 种稻方式 1直播 ，2移栽
	private RadioGroup isFieldGroup; // 需要秸秆还田单选组
	private RadioButton fieldNo, fieldYes; // 秸秆还田--否，是
	private RadioGroup isFertilizeGroup; // 已施肥单选组
	private RadioButton fertilizeNo, fertilizeYes; // 已施肥--否，是
	/**
	 * In edit mode, the id of the field being changed. After an online save it is replaced by the
	 * id of the newly inserted local row.
	 */
	private String fieldID; // 传入的田块id
	/**
	 * Set from the stored field in initData or from the variety screen's result, and written
	 * unchanged by addField. Both stay null if no variety is ever chosen for a new field.
	 */
	private String riceId, stageId; // 选择的稻品种id及其季别
	/**
	 * False only while editing. The save thread reads it to choose between inserting and replacing
	 * or updating, then sets it back to true.
	 */
	private boolean isAddField = true;

	/**
	 * The date picker opens on this value, which starts as the current date and keeps the last
	 * pick; updateText copies it into crop_time.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Both flags are changed only by their radio listeners and are written by addPreCrops into
	 * "back_field" and "fertilize".
	 */
	private int backField = HelperUtil.NOBACK_Field;
	private int Fertilize = HelperUtil.NOFertilize;

	/**
	 * Shown by onLineFiled and dismissed by the handler on whichever message arrives first.
	 */
	private CustomProgressDialog dialog = null; // 创建自定义Dialog
	/**
	 * One object is reused by every save. addField fills and returns it, and the save thread adds
	 * "state", "field_id" and "uid", which stay in it for any later save.
	 */
	private ContentValues contentValues = new ContentValues();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存默认语言下的添加肥料，肥料名称+、请选择
		ADD_FERTILIZER = getResources().getString(R.string.add_fertilizer);
		ADD_FERTILIZERPLUS = getResources().getString(
				R.string.add_fertilizerPlus);
		KG = getResources().getString(R.string.kg);

		setContentView(R.layout.activity_add_fields);

		db = DBOperate.getInstance(new DatabaseContext(this)); // 初始化数据库操作类对象
		skapp = (SKApplication) getApplicationContext();
		// Holds "plantWay", which the planting-method listener writes each time the choice changes
		// and addField reads.
		mySp = this.getSharedPreferences("ricePlantManner", MODE_PRIVATE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {// 上一个界面点击田块列表传过来的
			fieldID = bundle.getString("fieldID");
			// initView must come first, since every other step uses its widgets. Here initSpinner
			// must run before initData, because initPreData selects a position in the adapter that
			// initSpinner installs.
			initView();
			title.setText(R.string.change_field_btn);
			initSpinner();
			initData(fieldID);
			setListener();
			initGridView();
		} else {// 上一个界面点击，左上角的加号传过来的
			initView();
			setListener();
			initGridView();
			initSpinner();
		}
		// Wired in both modes; whether a save inserts or updates is decided later by isAddField.
		btnOkListener();
	}

	/**
	 * Switches the screen to update mode and fills name, size, planting method, date and variety
	 * ids from the field row. A second query, keyed by the field id rather than riceId, fetches
	 * the variety and season names, and initPreData then restores the previous-crop section.
	 */
	private void initData(String field_id) {
		isAddField = false;
		btnOK.setText(R.string.w_confirm_update);
		DBOperate db = DBOperate.getInstance(new DatabaseContext(this));
		Cursor cursor = db.queryFieldInfo(field_id);
		if (cursor.moveToFirst()) {
			String field_name = cursor.getString(cursor.getColumnIndex("name"));
			fieldName.setText(field_name);
			String field_size = cursor.getString(cursor.getColumnIndex("size"));
			fieldSize.setText(field_size);
			breedTransplant.setChecked(cursor.getInt(cursor.getColumnIndex("plant_manner_id")) == HelperUtil.PLANTING_PATTERN_YZD);
			crop_time.setText(cursor.getString(cursor.getColumnIndex("date")));
			riceId = cursor.getString(cursor.getColumnIndex("rice_id"));
			stageId = cursor.getString(cursor.getColumnIndex("stage_id"));
			Cursor riceCursor = db.queryRiceInfo(field_id);
			if (riceCursor.moveToFirst()) {
				riceVariety.setText(riceCursor.getString(riceCursor.getColumnIndex("name")));
				w_zhongzhi_jijie.setText(riceCursor.getString(riceCursor.getColumnIndex("stage_name")));
			}
			riceCursor.close();

			Editor editor = mySp.edit();
			editor.commit();

		}
		cursor.close();
		initPreData();
	}

	/**
	 * Lists previous crops from the manure rows of types 0, 4 and 5, showing each row's "name".
	 * addPreCrops later parses the selected map's "id", and the selection listener treats position
	 * 0 as no previous crop.
	 */
	private void initSpinner() {
		String[] type = { "0", "4", "5" };
		Cursor cursor = db.getManureNameCursor(type);
		List<Map<String, String>> list = JsonUtil.filterString(cursor);
		cursor.close();
		SimpleAdapter sa = new SimpleAdapter(this, list,
				android.R.layout.simple_spinner_item, new String[] { "name" },
				new int[] { android.R.id.text1 });
		sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(sa);

	}

	/**
	 * Restores the previous-crop controls from the pre_crop row for fieldID. The spinner index
	 * comes from walking the same type 0, 4 and 5 query that initSpinner used and counting rows
	 * until "_id" equals crop_id, so a match on the third row gives position 2. With no match, the
	 * loop runs out and position ends on the last row.
	 */
	private void initPreData() {
		String[] type = { "0", "4", "5" };
		Cursor cursor = db.getManureNameCursor(type);
		Cursor preCursor = db.queryPreCorpInfo(fieldID);
		preCursor.moveToFirst();
		int crop_id = preCursor.getInt(preCursor.getColumnIndex("crop_id"));
		int position = -1;
		while (cursor.moveToNext()) {
			position++;
			if (cursor.getInt(cursor.getColumnIndex("_id")) == crop_id) {
				break;
			}
		}
		sp.setSelection(position);
		cursor.close();

		// 判断是否秸秆还田
		int isback = preCursor.getInt(preCursor.getColumnIndex("back_field"));
		if (isback == HelperUtil.BACK_Field) {
			fieldYes.setChecked(true);
			qzReturnFieldLayout.setVisibility(View.VISIBLE);
			float backAmount = preCursor.getFloat(preCursor
					.getColumnIndex("back_amount"));
			// Shown as the float's text, so a stored 300 appears as 300.0.
			qzCount.setText(String.valueOf(backAmount));
		} else {
			fieldNo.setChecked(true);
			qzReturnFieldLayout.setVisibility(View.GONE);
		}
		int isPreFert = preCursor.getInt(preCursor
				.getColumnIndex("fertilize"));
		// 判断是否施肥
		if (isPreFert == 1) {
			fertilizeYes.setChecked(true);
		} else {
			fertilizeYes.setChecked(false);
		}
		preCursor.close();
	}

	/**
	 * Binds the widgets and attaches the three radio-group listeners. The add-mode title and
	 * button text set here are replaced by onCreate and initData when editing.
	 */
	private void initView() {
		qzReturnFieldLayout = (LinearLayout) this
				.findViewById(R.id.ReturnFieldLayout);
		fieldName = (EditText) this.findViewById(R.id.field_name);
		qzfertilizingLayout = (LinearLayout) this
				.findViewById(R.id.fertilizeTypeLayout);

		View includeView = (View) this.findViewById(R.id.addField_include);
		title = (TextView) includeView.findViewById(R.id.tv_title);
		title.setText(R.string.add_field);
		btnOK = (Button) this.findViewById(R.id.add_field_btnOK);
		btnOK.setText(R.string.w_confirm_add);
		grid = (CustomGrid) this.findViewById(R.id.gridView);
		sp = (Spinner) this.findViewById(R.id.qzName);
		riceVariety = (EditText) this.findViewById(R.id.rice_breed); // 选择稻品种数据
		w_zhongzhi_jijie = (TextView) this.findViewById(R.id.w_zhongzhi_jijie);
		qzCount = (EditText) this.findViewById(R.id.qzReturnFieldAmount);
		fieldSize = (EditText) this.findViewById(R.id.fieldSize); // 输入田块面积
		group = (RadioGroup) this.findViewById(R.id.plantWays);
		group.setOnCheckedChangeListener(new groupCheckedChangedListener());
		breedDirect = (RadioButton) this.findViewById(R.id.breedDirect);
		breedTransplant = (RadioButton) this.findViewById(R.id.breedTransplant);
		left_btn = (Button) this.findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);

		right_btn = (Button) this.findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);

		pre_crop_info = (LinearLayout) this.findViewById(R.id.pre_crop_info);
		crop_timeInfo = (TextView) this.findViewById(R.id.crop_timeInfo);
		crop_time = (EditText) this.findViewById(R.id.crop_time);

		// 是否秸秆还田，是则显示秸秆还田量输入，否则隐藏
		isFieldGroup = (RadioGroup) this.findViewById(R.id.isField);
		isFieldGroup.setOnCheckedChangeListener(new isFieldGroupCheckedChangedListener());
		fieldNo = (RadioButton) this.findViewById(R.id.fieldNo);
		fieldYes = (RadioButton) this.findViewById(R.id.fieldYes);

		// 是否已施肥，是则显示前茬施肥，否则隐藏
		isFertilizeGroup = (RadioGroup) this.findViewById(R.id.isFertilize);
		isFertilizeGroup
				.setOnCheckedChangeListener(new isFertilizeGroupCheckedChangedListener());
		fertilizeNo = (RadioButton) this.findViewById(R.id.fertilizeNo);
		fertilizeYes = (RadioButton) this.findViewById(R.id.fertilizeYes);

	}

	/**
	 * Writes dateAndTime as a four-digit year, two-digit month and two-digit day joined by
	 * hyphens, which is the text addField saves as "date".
	 */
	private void updateText() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = sdf.format(dateAndTime.getTime());
		crop_time.setText(formatDate);
	}

	/**
	 * The picker's month is zero-based like Calendar.MONTH, so it is stored without adjustment.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateText();
		}
	};

	private void setListener() {

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCreate(null);
				resetData();
			}
		});

		// Opening the variety screen only on ACTION_UP gives one launch per tap, and returning
		// false lets the EditText still handle the touch.
		riceVariety.setOnTouchListener(new View.OnTouchListener() { // 跳转到选择稻品种界面

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent intent = new Intent(AddFieldActivity.this,
									ActivitySelectRiceVariety.class);
							startActivityForResult(intent, 200);
						}
						return false;
					}
				});

		// 选择播种日期
		setFocusChangeListener();
		setOnItemSelectedListener();
	}

	private void setOnItemSelectedListener() {// 上一作选择未知，默认全部不施肥，隐藏秸杆还田和前茬施肥
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 hides the previous-crop section and resets its answers. Checking
				// fieldNo and fertilizeNo fires their group listeners when the state changes, and
				// those clear the return amount and the fertilizer lists. The grid is then rebuilt
				// holding only the placeholder.
				if (position == 0) {
					pre_crop_info.setVisibility(View.GONE);
					fieldNo.setChecked(true);
					fertilizeNo.setChecked(true);
					fertilizerGridView.clear();
					qzCount.setText("");
					initGridView();
				} else {
					pre_crop_info.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The picker opens when crop_time gains focus. Clearing focus straight away lets the next tap
	 * focus it again and reopen the picker, which a field that kept focus would not do.
	 */
	private void setFocusChangeListener() {
		crop_time.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new DatePickerDialog(AddFieldActivity.this, dateSetListener,
							dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					crop_time.clearFocus();
				}
			}
		});
	}

	/**
	 * Appends the add placeholder to fertilizerGridView, builds a new adapter around it and
	 * reattaches both click listeners. Each caller passes an empty list or clears it first, so
	 * exactly one placeholder results.
	 */
	private void initGridView() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", ADD_FERTILIZERPLUS);
		map.put("count", ADD_FERTILIZER);
		fertilizerGridView.add(map);
		adpater = new SimpleAdapter(this, fertilizerGridView,
				R.layout.adapter_fieldpro_organic_item, new String[] { "name",
						"count" }, new int[] { R.id.organic_fertilizeName,
						R.id.organic_fertilizer1Count });
		grid.setAdapter(adpater);
		grid.setOnItemClickListener(new ItemClickListener());
		grid.setOnItemLongClickListener(new GridItemClickListener());
	}

	// 处理选择稻品种和添加肥料的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 20 is checked without a requestCode check. The returned map supplies "id",
		// "plant_stage_id" and "name" for the variety and "timeName" for the season text.
		if (resultCode == 20) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) data.getExtras()
					.getSerializable("selectedMap");
			String riceVarietyInfo = map.get("name");
			riceId = map.get("id");
			stageId = map.get("plant_stage_id");
			riceVariety.setText(riceVarietyInfo);
			w_zhongzhi_jijie.setText(map.get("timeName"));
		}
		// A fertilizer picked in FertilizerListActivity. When a name and count are given, the last
		// row, the placeholder, is dropped. The new row and its object are then appended together
		// so indices still match, and addLast puts the placeholder back at the end.
		if (requestCode == GET_CODE && resultCode == 110) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("name").trim() != ""
					&& bundle.getString("count").trim() != "") {
				fertilizerGridView.remove(fertilizerGridView.size() - 1);
			}
			// The long-press hint appears when exactly one fertilizer is already listed, that is,
			// as the second one is being added.
			if (fertilizerList.size() == 1) {
				CustomToast
						.makeText_2(getApplicationContext(), "长按可删除指定肥料",
								Toast.LENGTH_LONG).show();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", bundle.getString("name"));
			map.put("count", bundle.getString("count") + KG);
			// A name already in the grid adds nothing: addLast only restores the placeholder
			// removed above, and the toast tells the user to tap that row to change its amount.
			boolean nameThesame = false;
			for (Map<String, String> mapname : fertilizerGridView) {
				if (mapname.get("name").equals(bundle.getString("name"))) {
					nameThesame = true;
					break;
				}
			}
			if (nameThesame) {
				addLast();
				CustomToast.makeText_2(getApplicationContext(),"已选择该肥料，点击修改数量",
						Toast.LENGTH_SHORT).show();
			} else {
				FertilizerObject newObj = (FertilizerObject) bundle
						.getSerializable("fertilizer");
				// N, P and K are the content per kg, as calPreNutrient multiplies them by the weight.
				Cursor fertCursor = db.queryFertilizerContain(newObj.getNAME());
				float N = fertCursor.getFloat(fertCursor
						.getColumnIndex("n"));
				float P = fertCursor.getFloat(fertCursor
						.getColumnIndex("p"));
				float K = fertCursor.getFloat(fertCursor
						.getColumnIndex("k"));
				fertCursor.close();
				newObj.setN(N);
				newObj.setP(P);
				newObj.setK(K);
				fertilizerList.add(newObj);

				fertilizerGridView.add(map);
				addLast();
			}

		}
		// The edited list replaces fertilizerList, and each grid count is rewritten from it by
		// index. This relies on row i and entry i being the same fertilizer, and on the returned
		// list having no more entries than there are fertilizer rows.
		if (requestCode == MODIFY_CODE && resultCode == RESULT_OK) {
			fertilizerList = (ArrayList<FertilizerObject>) data.getSerializableExtra("list");
			for (int i = 0; i < fertilizerList.size(); i++) {
				fertilizerGridView.get(i).put("count", fertilizerList.get(i).getWeight() + KG);
			}
			adpater.notifyDataSetChanged();
		}
	}

	/**
	 * Appends the placeholder and refreshes the existing adapter, unlike initGridView, which
	 * builds a new one. Its caller removes the old placeholder first.
	 */
	private void addLast() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", ADD_FERTILIZERPLUS);
		map.put("count", ADD_FERTILIZER);
		fertilizerGridView.add(map);
		adpater.notifyDataSetChanged();
	}
	
	/**
	 * Builds the pre_crop row. The selected spinner map supplies the crop's name and id, and the
	 * id looks up the crop's N, P and K. These go into a PreCropsObject with the straw-return and
	 * fertilized flags, the return amount and fertilizerList. The legacy N, P and K that
	 * HelperUtil.calPreNutrient derives from it are stored as one JSON string under
	 * "fertilize_amount".
	 */
	private ContentValues addPreCrops() {
		ContentValues values = new ContentValues();

		Map<String, String> map = (Map<String, String>) sp.getSelectedItem();
		String cropName = map.get("name");
		String crop_id = map.get("id");
		// Throws NumberFormatException if the selected row's "id" is not integer text.
		int cropNo = Integer.parseInt(crop_id);

		float returnFieldAmount = 0.0f;
		// A blank return amount counts as 0. inputcheck has turned away a lone decimal point.
		if (!qzCount.getText().toString().trim().isEmpty()) {
			returnFieldAmount = Float.parseFloat(qzCount.getText().toString());
		}
		// 前茬N P K用前茬作物数据库
		Cursor qzCursor = db.queryFertilizerContain(cropNo);
		float percentN = qzCursor.getFloat(qzCursor
				.getColumnIndex("n"));
		float percentP = qzCursor.getFloat(qzCursor
				.getColumnIndex("p"));
		float percentK = qzCursor.getFloat(qzCursor
				.getColumnIndex("k"));
		qzCursor.close();

		FertilizerObject cropNutrient = new FertilizerObject();
		cropNutrient.setN(percentN);
		cropNutrient.setP(percentP);
		cropNutrient.setK(percentK);

		// The int flags become booleans for PreCropsObject, where any value other than the NO
		// constant counts as yes; the row itself keeps the ints.
		boolean isReturnField;
		if (backField == HelperUtil.NOBACK_Field) {
			isReturnField = false;
		} else {
			isReturnField = true;
		}
		boolean isFertilized;
		if (Fertilize == HelperUtil.NOFertilize) {
			isFertilized = false;
		} else {
			isFertilized = true;
		}

		PreCropsObject preCropsObject = new PreCropsObject(cropName, cropNo,
				cropNutrient, isFertilized, returnFieldAmount, fertilizerList,
				isReturnField);
		// Only the legacy-fertilizer part of the result is used; null and false are passed for the
		// other two arguments.
		PreDeductObject preDeductObject = HelperUtil.calPreNutrient(
				preCropsObject, null, false);

		values.put("crop_id", crop_id);
		values.put("back_field", backField);
		values.put("fertilize", Fertilize);
		values.put("back_amount", returnFieldAmount);
		float preLastN = preDeductObject.getLegacyFertilizer().getN();
		float preLastP = preDeductObject.getLegacyFertilizer().getP();
		float preLastK = preDeductObject.getLegacyFertilizer().getK();
		String fertilizerAmount = JsonUtil.getJson(preLastN, preLastP, preLastK);
		values.put("fertilize_amount", fertilizerAmount);
		return values;

	}

	// 对输入的数据进行简单判断
	private boolean inputcheck() {
		// Checks name, size, planting date and return amount in that order, showing a toast for
		// the first failure and returning true only when all pass. Size and return amount reject
		// empty text and a lone ".". The date message depends on which planting button is checked,
		// so with neither checked no message is shown.
		if (fieldName.getText().toString().trim().equals("")) {
			Toast toast = Toast
					.makeText(this, R.string.input_field_name,
							Toast.LENGTH_SHORT);
			toast.show();

		} else if (fieldSize.getText() != null
				&& !fieldSize.getText().toString().equals("")
				&& !fieldSize.getText().toString().equals(".")) {
			if (crop_time.getText() == null
					|| crop_time.getText().toString().equals("")) {
				if (breedDirect.isChecked()) {
					Toast toast = Toast.makeText(this,
							R.string.w_input_direct_time, Toast.LENGTH_SHORT);
					toast.show();
				} else if (breedTransplant.isChecked()) {
					Toast toast = Toast.makeText(this,
							R.string.w_input_transplat, Toast.LENGTH_SHORT);
					toast.show();
				}
			} else if (backField == HelperUtil.BACK_Field
					&& (qzCount.getText().toString().equals("")
							|| qzCount.getText().toString().equals("."))) {

				Toast.makeText(this, R.string.input_backfield,
						Toast.LENGTH_SHORT).show();
			} else {
				return true;
			}

		} else {
			Toast toast = Toast.makeText(this, R.string.input_field_size,
					Toast.LENGTH_SHORT);
			toast.show();
		}
		return false;
	}

	private ContentValues addField() {
		contentValues.put("name", fieldName.getText().toString());
		// inputcheck ensures size is neither empty nor a lone decimal point, the one text the
		// decimal-only field takes that does not parse.
		float field_size = Float.parseFloat(fieldSize.getText().toString());
		contentValues.put("size", field_size);
			plantWay = mySp.getInt("plantWay", HelperUtil.PLANTING_PATTERN_ZBD);
		if (breedDirect.isChecked()) {
			contentValues.put("plant_manner_id", HelperUtil.PLANTING_PATTERN_ZBD);
		} else if (breedTransplant.isChecked()) {
			contentValues.put("plant_manner_id", HelperUtil.PLANTING_PATTERN_YZD);
		}

		// Saved as the trimmed text, either as updateText wrote it or as it was loaded in
		// initData.
		String date = crop_time.getText().toString().trim();
		contentValues.put("date", date);
		contentValues.put("rice_id", riceId);
		contentValues.put("stage_id", stageId);
		
		return contentValues;
		
	}
	
	/**
	 * Clears both fertilizer lists together so their indices stay matched, then restores the lone
	 * placeholder.
	 */
	private void resetData(){
		fertilizerGridView.clear();
		fertilizerList.clear();
		initGridView();
	}

	private void btnOkListener() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					boolean isCompleted = inputcheck();
					if(isCompleted){
					// The fertilizers can be cleared straight after onLineFiled because both
					// ContentValues are built before its thread starts, including the
					// fertilize_amount derived from fertilizerList.
					onLineFiled();
					resetData();
					}
			}
		});
	}

	/**
	 * Created when the activity is constructed, so it handles messages on the main thread. Codes:
	 * -4 the thread could not be started, -3 an edit finished, -2 the server refused or gave no
	 * reply, -1 the field was kept only locally, 0 field and crop were both uploaded, 1 a new
	 * field was saved while online. Every code except -4 and -2 greys out and disables the confirm
	 * button, so the form cannot be saved twice.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			switch (msg.what) {
			case -4:
				Toast.makeText(AddFieldActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case -3:
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				Toast.makeText(AddFieldActivity.this,
						R.string.update_storage, Toast.LENGTH_SHORT).show();
				break; // 修改完成
			case -2:
				Toast.makeText(AddFieldActivity.this, R.string.server_back_error, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				// -1 is posted only by the branch taken when no user is logged in or the network
				// check fails, so the network is checked again here to pick the message.
				if (Verify.isHaveInternet(AddFieldActivity.this) != 1) {
					Toast.makeText(AddFieldActivity.this, R.string.net_error_data,
							Toast.LENGTH_SHORT).show();
					break; // 无网络,无论是否登陆，保存在本地
				} else if (skapp.getUser_2() == null) {
					Toast.makeText(AddFieldActivity.this,
							R.string.no_logged_storage, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 0:// 登陆后网络连接的情况下，add成功上传
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				Toast.makeText(AddFieldActivity.this, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				// Returning GET_CODE with an empty intent and finishing closes the screen only
				// after a complete upload.
				Intent intent = new Intent();
				AddFieldActivity.this.setResult(GET_CODE, intent);
				AddFieldActivity.this.finish();
				break;
			case 1:// 登陆后网络连接的情况下，增加并存进网上
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				Toast.makeText(AddFieldActivity.this,
						R.string.w_storage_success, Toast.LENGTH_SHORT).show();

				break; // 登陆且网络连接的情况下，添加并成功上传
				}
			}
	};

	/**
	 * Widget values are read here on the main thread. The database and server calls then run on a
	 * background thread. "state" 1 marks rows not yet uploaded, as SetActivity reads it; a complete
	 * upload sets it to 0.
	 */
	private void onLineFiled() {
		
		dialog = CustomProgressDialog.createDialog(AddFieldActivity.this);
		dialog.show();
		ContentValues fieldValues = addField();
		ContentValues cropValues = addPreCrops();
		if(fieldValues != null){
		try {
			new Thread(new Runnable() {
				public void run() {
					// The online branch needs both a logged-in user and Verify.isHaveInternet
					// returning 1; any other result saves locally only.
					if (skapp.getUser_2() != null
							&& Verify.isHaveInternet(AddFieldActivity.this) == 1) {
						// Editing online first deletes the field on the server. If the reply is
						// null or "false", the thread reports -2 and returns with nothing changed
						// locally.
						if (!isAddField) {
							String uid = String.valueOf(skapp.getUser_2()
									.getId());
							String fielSdtate = ServerMutual
									.deleteinfo(fieldID, uid, "deleteField");
							if (fielSdtate == null || fielSdtate.equals("false")) {
								handler.sendEmptyMessage(-2);
								return;
							}
							// Once the server has deleted the field, the local field row, its
							// pre_crop rows and the first fertilization_schedule row for it are
							// deleted. The field is then inserted again as a new row with a new
							// id.
							db.deleteDateById("field", fieldID);
							db.deleteDataByFieldId("pre_crop", fieldID);
							Cursor fertScheCursor = db
									.queryFertiliScheduleInfo(fieldID);
							if (fertScheCursor.moveToFirst()) {
								int _id = fertScheCursor.getInt(fertScheCursor.getColumnIndex("_id"));
								db.deleteDateById("fertilization_schedule",
										String.valueOf(_id));
							}
							fertScheCursor.close();
						}
						// Rows are inserted with state 1 before any upload, so a failure below
						// still leaves them marked as not uploaded.
						fieldValues.put("state", 1);
						long fieldId = db.insertData("field", fieldValues);
						
						fieldID = String.valueOf(fieldId);
						cropValues.put("field_id", fieldID);
						cropValues.put("state", 1);
						long cropID = db.insertData("pre_crop", cropValues);
						
						// The server copy carries the local field id as "field_id", the pre_crop
						// row id as "id" and the user id as "uid".
						fieldValues.put("field_id", fieldID);
						fieldValues.put("uid", skapp.getUser_2().getId());
						String state = ServerMutual.addField(fieldValues);
						// The crop is sent only after the field upload returns "true", and both
						// rows are set to uploaded only when both calls return "true". Otherwise
						// -2 is posted and the rows keep state 1.
						if(state != null && state.equals("true")){
						cropValues.put("id", cropID);
						cropValues.put("uid", skapp.getUser_2().getId());
						state = ServerMutual.addCrop(cropValues);
							if (state != null && state.equals("true")) {
								db.updateStateById("field", fieldID);
								db.updateStateById("pre_crop", String.valueOf(cropID));
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(-2);
							}
						}else {
							handler.sendEmptyMessage(-2);
						}
						// Posted after whichever code was sent above, so an online save sends two
						// messages, for example 0 then 1 for a new field that fully uploaded.
						if (isAddField) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(-3);
						}
						isAddField = true;
					} else {
						// Offline or logged out, a new field is inserted with its pre_crop row. An
						// edit instead updates both rows in place and drops the first
						// fertilization_schedule row for the field. Either way the rows keep state
						// 1.
						if (isAddField) {
							fieldValues.put("state", 1);
							long fieldId = db.insertData("field", fieldValues);
							cropValues.put("field_id", fieldId);
							cropValues.put("state", 1);
							db.insertData("pre_crop", cropValues);
							handler.sendEmptyMessage(-1);
						} else {
							fieldValues.put("state", 1);
							db.updateDataById("field", fieldID, fieldValues);

							cropValues.put("field_id", fieldID);
							cropValues.put("state", 1);
							db.updateDataByFieldId("pre_crop",
									fieldID, cropValues);
							Cursor fertScheCursor = db.queryFertiliScheduleInfo(fieldID);
							if (fertScheCursor.moveToFirst()) {
							int _id = fertScheCursor.getInt(fertScheCursor.getColumnIndex("_id"));
							db.deleteDateById("fertilization_schedule",String.valueOf(_id));
							}
							fertScheCursor.close();
							isAddField = true;
							handler.sendEmptyMessage(-3);
						}
					}
				}
			}).start();
		} catch (Exception e) {
			handler.sendEmptyMessage(-4);
			e.printStackTrace();
		}
	  }
}

	/**
	 * Turns the checked button's text into a planting pattern: direct seeding when it equals
	 * ConstantValue.zhibodao, transplanting for any other text. It then relabels the date prompt
	 * to match and stores the pattern under "plantWay".
	 */
	class groupCheckedChangedListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int radioButtonId = group.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) AddFieldActivity.this
					.findViewById(radioButtonId);
			plantWay = rb.getText().toString().trim()
					.equals(ConstantValue.zhibodao) ? HelperUtil.PLANTING_PATTERN_ZBD : HelperUtil.PLANTING_PATTERN_YZD;
			if (plantWay == HelperUtil.PLANTING_PATTERN_ZBD) {
				crop_timeInfo.setText(R.string.w_sowing_time);
			} // 1-直播
			if (plantWay == HelperUtil.PLANTING_PATTERN_YZD) {
				crop_timeInfo.setText(R.string.w_transplanting_time);
			} // 2-移栽
			Editor editor = mySp.edit();
			editor.putInt("plantWay", plantWay);
			editor.commit();
		}

	}

	/**
	 * Sets Fertilize when the checked button's text equals the literal in the code and clears it
	 * for any other text. Yes shows the previous-crop fertilizer section.
	 */
	class isFertilizeGroupCheckedChangedListener implements
			OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int radioButtonId = isFertilizeGroup.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) AddFieldActivity.this
					.findViewById(radioButtonId);
			Fertilize = rb.getText().toString().trim()
					.equals("已施肥") ? HelperUtil.Fertilize : HelperUtil.NOFertilize;

			if (Fertilize == HelperUtil.Fertilize) {
				qzfertilizingLayout.setVisibility(View.VISIBLE);
			}
			// Answering no keeps only the last grid row, the placeholder, and empties
			// fertilizerList, so no chosen fertilizer survives into addPreCrops.
			if (Fertilize == HelperUtil.NOFertilize) {
				Map<String, String> saveMap =fertilizerGridView.get( fertilizerGridView.size()-1);
				fertilizerList.clear();
				fertilizerGridView.clear();
				fertilizerGridView.add(saveMap);				
				adpater.notifyDataSetChanged();
				qzfertilizingLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads the buttons rather than checkedId. No clears the return amount and hides its input,
	 * yes shows it, and backField carries the answer to inputcheck and addPreCrops.
	 */
	class isFieldGroupCheckedChangedListener implements
			OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (fieldNo.isChecked()) {
				backField = HelperUtil.NOBACK_Field;
				qzCount.setText("");
				qzReturnFieldLayout.setVisibility(View.GONE);
			} else if (fieldYes.isChecked()) {
				backField = HelperUtil.BACK_Field;
				qzReturnFieldLayout.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Tapping the placeholder opens FertilizerListActivity to pick one more fertilizer, answered
	 * under GET_CODE. Tapping any fertilizer row opens PrecorpModifyActivity with the whole
	 * fertilizerList, whose edited copy returns under MODIFY_CODE.
	 */
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, String> map = (Map<String, String>) parent
					.getItemAtPosition(position);
			if (map.get("name").equals(ADD_FERTILIZERPLUS)) {
				Intent intent = new Intent(AddFieldActivity.this,
						FertilizerListActivity.class);
				intent.putExtra("isVisible", 1);
				intent.putExtra("fertilizerFlag", 1);
				intent.putExtra("fertilizerFlag", 0);
				startActivityForResult(intent, GET_CODE);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", fertilizerList);
				Intent intent = new Intent(AddFieldActivity.this,
						PrecorpModifyActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, MODIFY_CODE);
			}
		}
	}

	/**
	 * A long press on a fertilizer row asks for confirmation before removing it, while the
	 * placeholder is ignored. Returning true consumes the press so the ordinary click does not
	 * also fire.
	 */
	class GridItemClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Map<String, String> map = (Map<String, String>) parent
					.getItemAtPosition(position);
			final String name = map.get("name");
			if (!name.equals(ADD_FERTILIZERPLUS)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddFieldActivity.this);
				builder.setTitle("你确定要删除么？");
				builder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Grid entry i and fertilizerList entry i are the same fertilizer.
								fertilizerGridView.remove(position);
								fertilizerList.remove(position);
								adpater.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			return true;
		}
	}
}
