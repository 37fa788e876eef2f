/*
 * Runs a form for adding a rice variety or editing one passed in as "REPLACE_RICE". The user picks
 * a province, a city and a season, types a name with suggestions drawn from stored varieties for
 * that city and season, and enters a period or a reap date plus sowing, transplant and tassel
 * dates through date dialogs. On save, checkInput validates the form and getScreenRice builds a
 * Rice from it, looking up a stored id by name, province, city and season. A save dialog then
 * inserts the rice, updates it by deleting and reinserting it, or keeps it unsaved; each of these
 * paths makes it the current rice in CalItemManager and closes the screen. The four date pickers
 * share one calendar, and setup must fill the province spinner before the city spinner and the
 * city spinner before the name suggestions, because each step reads the previous spinner's
 * selected cursor row.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.NewConstant;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.adapter.SearchAdapter;
import com.norsalio.sankong.bean.Rice;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.operate.RiceOperate;
import com.norsalio.sankong.operate.TimeOperate;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;
import com.norsalio.sankong.widget.SaveDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * When a rice is inserted, the screen's result is RESULT_OK with the new row id as a long "_id"
 * extra.
 */
public class AddRiceActivity extends Activity {

	private Button backBtn;
	private EditText sowingDateEt,transDateEt,tasselDateEt,reapDateEt;
	private AutoCompleteTextView riceNameEt;
	private ImageButton clearTransBtn,clearTasselBtn,clearReapBtn;
	private EditText periodEt;
	private RadioGroup riceSeasonRg;
	
	private Spinner provinceSp, citySp;
	private RadioButton earlyRiceRbtn, lateRiceRbtn, middleRiceRbtn,regularRiceRbtn,crossRiceRbtn;
	private Button add_rice;
	private DBOperate db;
	private Button insertSaveBtn;
	/** The province whose cities the city spinner lists. */
	private String cityProvinceId;
	/**
	 * Shared by all four date pickers. Each dialog opens on the last date picked in any field, and
	 * each listener overwrites year, month and day before formatting.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_rice);
		db = DBOperate.getInstance(new DatabaseContext(this));
		// Clears any current rice, so the save button treats the form as new until a name lookup
		// or a suggestion sets one.
		CalItemManager.removeRice();
		initView();
		// The order of the next three calls matters. initCityList reads the province spinner's
		// selected row, and reLocalRices reads the city spinner's selected row.
		initProvinceList();
		initCityList();
		reLocalRices();
		setListener();
		// 针对replace方法做处理
		Rice selectedRice = (Rice) getIntent().getSerializableExtra(
				"REPLACE_RICE");
		// initReplaceView reads the extra again itself and fills every field from it.
		if (selectedRice != null)
			initReplaceView();
		// Only replace mode fills these fields here, so in add mode the clear buttons keep their
		// layout visibility.
		if(!TextUtils.isEmpty(transDateEt.getText().toString()))
			clearTransBtn.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(tasselDateEt.getText().toString()))
			clearTasselBtn.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(reapDateEt.getText().toString()))
			clearReapBtn.setVisibility(View.VISIBLE);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("修改/添加品种");
		((Button) findViewById(R.id.titlebar_right_btn)).setVisibility(View.INVISIBLE);

		backBtn = (Button) findViewById(R.id.titlebar_left_btn);
		backBtn.setBackgroundResource(R.drawable.backbutton);
		add_rice = (Button) findViewById(R.id.add_rice);
		provinceSp = (Spinner) findViewById(R.id.province_sp);

		citySp = (Spinner) findViewById(R.id.city_sp);
		riceSeasonRg = (RadioGroup) findViewById(R.id.rice_season_rg);
		earlyRiceRbtn = (RadioButton) findViewById(R.id.early_rice_rbtn);
		lateRiceRbtn = (RadioButton) findViewById(R.id.late_rice_rbtn);
		middleRiceRbtn = (RadioButton) findViewById(R.id.middle_rice_rbtn);
		riceNameEt = (AutoCompleteTextView) findViewById(R.id.rice_name_et);
		regularRiceRbtn = (RadioButton) findViewById(R.id.regular_rice_rbtn);
		crossRiceRbtn = (RadioButton) findViewById(R.id.cross_rice_rbtn);
		periodEt = (EditText) findViewById(R.id.rice_period_et);
		sowingDateEt = (EditText) findViewById(R.id.sowing_date_et);
		transDateEt = (EditText) findViewById(R.id.trans_date_et);
		tasselDateEt = (EditText) findViewById(R.id.tassel_date_et);
		reapDateEt = (EditText) findViewById(R.id.reap_date_et);
		clearTransBtn = (ImageButton) findViewById(R.id.clear_trans_btn);
		clearTasselBtn = (ImageButton) findViewById(R.id.clear_tassel_btn);
		clearReapBtn = (ImageButton) findViewById(R.id.clear_reap_btn);
		insertSaveBtn = (Button) findViewById(R.id.insert_save_btn);
		
	}

	/**
	 * The date fields take no typed input: gaining focus opens a picker. Focus is cleared right
	 * after show() so that the next tap on the same field changes focus again and opens a new
	 * dialog.
	 */
	private void setFocusChangeListener() {
		sowingDateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new DatePickerDialog(
							AddRiceActivity.this,
							sowDateListener,
							dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					sowingDateEt.clearFocus();
				}
			}
		});
		
		transDateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new DatePickerDialog(AddRiceActivity.this, transDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					transDateEt.clearFocus();
				}
			}
		});
		
		tasselDateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new DatePickerDialog(AddRiceActivity.this, tasselDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					tasselDateEt.clearFocus();
				}
			}
		});
		
		reapDateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new DatePickerDialog(AddRiceActivity.this, reapDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					reapDateEt.clearFocus();
				}
			}
		});
	
	}
	
	

	/**
	 * Only the transplant, tassel and reap dates can be cleared; checkInput requires the sowing
	 * date. A cleared field holds "", which getScreenRice treats as no date.
	 */
	private void clearDataListener() {
		clearTransBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				transDateEt.setText("");
				clearTransBtn.setVisibility(View.GONE);
			}
		});
		
		clearTasselBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tasselDateEt.setText("");
				clearTasselBtn.setVisibility(View.GONE);
			}
		});
		
		clearReapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reapDateEt.setText("");
				clearReapBtn.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * DatePicker months are zero-based like Calendar.MONTH, so the picked values go into the
	 * calendar unchanged.
	 */
	DatePickerDialog.OnDateSetListener sowDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateSowText();
		}

	};

	DatePickerDialog.OnDateSetListener transDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTransText();
		}
	};
	
	DatePickerDialog.OnDateSetListener tasselDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTasselText();
		}
	};
	
	DatePickerDialog.OnDateSetListener reapDateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateReapText();
		}
	};
	
	/**
	 * Month index 2 in the calendar is written as "03" by the "MM" pattern. showSaveDialog
	 * compares this text verbatim with stored date strings.
	 */
	private void updateSowText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(dateAndTime.getTime());
		sowingDateEt.setText(date);
	}

	/**
	 * Unlike the sowing date, a picked transplant date also reveals its clear button.
	 */
	private void updateTransText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(dateAndTime.getTime());
		transDateEt.setText(date);
		clearTransBtn.setVisibility(View.VISIBLE);
	}

	private void updateTasselText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(dateAndTime.getTime());
		tasselDateEt.setText(date);
		clearTasselBtn.setVisibility(View.VISIBLE);
	}
	
	private void updateReapText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(dateAndTime.getTime());
		reapDateEt.setText(date);
		clearReapBtn.setVisibility(View.VISIBLE);
	}
	
	
	
	// 设置界面上各控件的监听
	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddRiceActivity.this.finish();
			}
		});

		// A province change rebuilds the city spinner for the new province. That rebuild also
		// resets the city to the default one.
		provinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Replace mode has already listed this province's cities and picked the rice's
				// city, so a late call for the same province keeps them.
				if (!String.valueOf(id).equals(cityProvinceId))
					initCityList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A city change reloads the name suggestions for the new city and the checked season.
		citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				reLocalRices();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Rechecking a season, including programmatic setChecked calls from the fill methods, also
		// reloads the suggestions.
		riceSeasonRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				reLocalRices();
			}
		});

		// Each item is a map with "id" and "name" built by autoComplete. The row is loaded by that
		// id, becomes the current rice and is written into the form.
		riceNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Map<String, String> map = (Map<String, String>) listView
						.getItemAtPosition(position);
				Cursor cursor = db.queryDataById("rice", map.get("id"));
				Rice selectedRice = RiceOperate.parseRiceCursor(cursor);
				CalItemManager.replaceRice(selectedRice);
				fillRiceDataView(selectedRice);
			}
		});
		
		add_rice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// checkInput has already shown its own toast when it returns false.
				boolean isInputed = checkInput();
				if (isInputed) {
					// getScreenRice runs before the test and calls replaceRice or removeRice
					// depending on whether a stored rice matches the name, province, city and
					// season. This picks dialog style 1 (none found), 2 (equal to the current
					// rice) or 3 (otherwise).
					Rice screenRice = getScreenRice();
					if (CalItemManager.mRice == null) {
						showSaveDialog(screenRice, 1);
					} else {
						if (CalItemManager.mRice.equals(screenRice)) {
							showSaveDialog(screenRice, 2);
						}else{
							showSaveDialog(screenRice, 3);
						}
					}
				}
			}

		});
		
		setFocusChangeListener();
		
		clearDataListener();

	}

	/**
	 * 弹出保存对话框
	 * 
	 * @param screenRice
	 *            界面上的水稻信息
	 * @param showStyle
	 *            1表示新品种 2表示已有品种(先检查是否有修改) 3表示其他已有品种
	 */
	private void showSaveDialog(final Rice screenRice,int showStyle) {
		// The name field is editable and pre-filled. The insert button reads it back, so a rice
		// can be saved under a new name.
		final SaveDialog saveDialog = SaveDialog.getInstance(this, R.layout.dialog_save_item_layout);
		saveDialog.itemNameTv.setText("水稻名称");
		saveDialog.itemName.setText(screenRice.getName());
		
		// Style 2 first compares every stored field with the form. If none changed, it shows a
		// toast and returns without opening the dialog.
		if(showStyle==2)
		{
			String id = screenRice.getId();
			Cursor cursor = db.queryRiceYLNumInfo(id);
			screenRice.getPeriod();
			int one_hybirdization;
			long one_period;
			String one_sow_date, one_trans_date, one_tassel_date,
					one_reap_date;
			// Reads only the first row of the query for this id.
			cursor.moveToFirst();
			one_hybirdization = cursor.getInt(cursor
					.getColumnIndex("hybridization"));
			one_period = cursor.getInt(cursor.getColumnIndex("period"));
			one_sow_date = cursor
					.getString(cursor.getColumnIndex("sow_date"));
			one_trans_date = cursor.getString(cursor
					.getColumnIndex("trans_date"));
			one_tassel_date = cursor.getString(cursor
					.getColumnIndex("tassel_date"));
			one_reap_date = cursor.getString(cursor
					.getColumnIndex("reap_date"));
			cursor.close();
			boolean hybird_same, period_same, sow_same, trans_same, tassel_same, reap_same;
			// A checked "regular" button maps to the general type; anything else counts as hybrid.
			int screen_hybirdization = regularRiceRbtn.isChecked() ? HelperUtil.RICE_TYPE_GENERAL : HelperUtil.RICE_TYPE_HYBRID;
			hybird_same = (screen_hybirdization == one_hybirdization);
			// Periods are compared as decimal text. A period derived from the reap date in
			// getScreenRice is compared the same way as a typed one.
			period_same = String.valueOf(screenRice.getPeriod())
					.equals(String.valueOf(one_period));
			// Dates are compared as raw text. String.equals returns false for a null stored value,
			// so an empty field matches only a stored empty string.
			sow_same = sowingDateEt.getText().toString()
					.equals(one_sow_date);
			trans_same = transDateEt.getText().toString()
					.equals(one_trans_date);
			tassel_same = tasselDateEt.getText().toString()
					.equals(one_tassel_date);
			reap_same = reapDateEt.getText().toString()
					.equals(one_reap_date);
			if(period_same&&hybird_same&&sow_same&&trans_same&&tassel_same&&reap_same){
				Toast toast = Toast.makeText(AddRiceActivity.this,
						"该品种数据没发生任何变化", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
		}else if(showStyle==1){
			saveDialog.updateLayout.setVisibility(View.GONE);
			saveDialog.insertBtn.setText("  保\u3000存  ");
		}
		
		// Keeps the form's rice as the current one without writing it to the database, then closes
		// the screen.
		saveDialog.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CalItemManager.replaceRice(screenRice);
				saveDialog.dismiss();
				AddRiceActivity.this.finish();
			}
		});
		// updateRice replaces the stored rows, and the rice is then set as current again before
		// the screen closes.
		saveDialog.updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateRice(screenRice);
				CalItemManager.replaceRice(screenRice);
				saveDialog.dismiss();
				AddRiceActivity.this.finish();
			}
		});
		
		saveDialog.insertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An emptied name field shows a toast and keeps the dialog open.
				if(TextUtils.isEmpty(saveDialog.itemName.getText())){
					CustomToast.makeText_2(AddRiceActivity.this, "请输入水稻品种名称!", Toast.LENGTH_SHORT).show();
				}else{
					screenRice.setName(saveDialog.itemName.getText().toString());
					//判断本地名称是否重复
					String provinceId = screenRice.getProvinceId();
					String cityId = screenRice.getCityId();
					int seasonId = screenRice.getPlantStageId();
					String name = screenRice.getName();
					String seasonStr = String.valueOf(seasonId);
					Cursor cursor = db.queryRiceIdFromName(name, provinceId,
							cityId, seasonStr);
					// No matching row means the name is free for this province, city and season,
					// so the rice is inserted.
					if (!cursor.moveToNext()) {
						localRice(screenRice);
						CalItemManager.replaceRice(screenRice);
						saveDialog.dismiss();
						AddRiceActivity.this.finish();
					} else {
						// On a duplicate name the dialog stays open with a notice, so the user can
						// rename it or use the update button.
						saveDialog.noticeTv.setVisibility(View.VISIBLE);
						saveDialog.noticeTv.setText("该水稻品种已存在,请重新输入或选择修改原品种");
					}
					cursor.close();
				}
			}
		});
		
		
		// Touching outside does not close the dialog, so one of its buttons must be used.
		saveDialog.isCancelableOnTouchOutside(false)
				.show();
	}

	/**
	 * Scans the rows returned for this key and stops at the first whose "name" column equals name
	 * exactly. An empty cursor gives false.
	 */
	private boolean hasThisName(String name,String provinceId,String cityId,int seasonId){
		boolean exist = false;
		Cursor cursor = db.queryFiledByTableName(name,provinceId,cityId,String.valueOf(seasonId));
		
		while(cursor.moveToNext()){
			String oldName = cursor.getString(cursor.getColumnIndex("name"));
			if(oldName.equals(name)){
				exist = true;
				break;
			}
		}
		
		return exist;
	}
	/**
	 * 更新水稻数据，先删掉原来的数据，重新插入跟新后的数据
	 * 
	 * @param rice
	 */
	private void updateRice(Rice rice) {
		// The rice row and its fertilization_schedule rows are both removed by the same id before
		// the reinsert. localRice then sets the rice's id to the value that insertData returns.
		db.deleteDateById("rice", rice.getId());
		db.deleteDataByRiceId("fertilization_schedule", rice.getId());
		localRice(rice);
	}

	/**
	 * 获得当前界面的水稻信息，即界面显示的数据
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Rice getScreenRice() {
		Cursor cursor;
		cursor = (Cursor) provinceSp.getSelectedItem();
		String provinceId = cursor.getString(cursor.getColumnIndex("_id"));
		cursor = (Cursor) citySp.getSelectedItem();
		String cityId = cursor.getString(cursor.getColumnIndex("_id"));
		String name = riceNameEt.getText().toString();
		int plantStageId = HelperUtil.SEASON_EARLY_RICE;
		if (earlyRiceRbtn.isChecked()) {
			plantStageId = HelperUtil.SEASON_EARLY_RICE;
		}else if(lateRiceRbtn.isChecked()){
			plantStageId = HelperUtil.SEASON_LATE_RICE;
		}else if(middleRiceRbtn.isChecked()){
			plantStageId = HelperUtil.SEASON_MIDDLE_LATE_RICE;
		}
		int hybirdization = HelperUtil.RICE_TYPE_GENERAL;
		if (crossRiceRbtn.isChecked()) {
			hybirdization = HelperUtil.RICE_TYPE_HYBRID;
		}
		long period = 0;
		// Integer.valueOf throws NumberFormatException if the text is not a decimal integer.
		if(!TextUtils.isEmpty(periodEt.getText()))
			period = Integer.valueOf(periodEt.getText().toString());
		String sow_date = "";
		if(!TextUtils.isEmpty(sowingDateEt.getText())){
			sow_date = sowingDateEt.getText().toString();
		}
		String trans_date = "";
		if(!TextUtils.isEmpty(transDateEt.getText())){
			trans_date = transDateEt.getText().toString();
		}
		String tassel_date = "";
		if(!TextUtils.isEmpty(tasselDateEt.getText())){
			tassel_date = tasselDateEt.getText().toString();
		}
		String reap_date = "";
		if(!TextUtils.isEmpty(reapDateEt.getText())){
			reap_date = reapDateEt.getText().toString();
		}
		long reap_date_long = TimeOperate.dataStr2Long(reap_date);
		long sow_date_long = TimeOperate.dataStr2Long(sow_date);
		// A typed "0" also lands here, so 0 is treated as "derive from dates". The period becomes
		// the reap-minus-sow difference divided by NewConstant.dayScale, with integer division
		// truncating the result.
		if(period == 0){
			period = (reap_date_long-sow_date_long) / NewConstant.dayScale;
		}
		long seedDay = 0;
		// seedDay is the transplant-minus-sow span in the same units. It stays 0 when no
		// transplant date is given.
		if(!TextUtils.isEmpty(trans_date)){
			long trans_date_long = TimeOperate.dataStr2Long(trans_date);
			seedDay = (trans_date_long-sow_date_long)/  NewConstant.dayScale;
		}
		long branchDay = 0;
		// branchDay is the tassel-minus-transplant span. It needs both dates and is otherwise 0.
		if(!TextUtils.isEmpty(tassel_date)&&!TextUtils.isEmpty(trans_date)){
			long tassel_date_long = TimeOperate.dataStr2Long(tassel_date);
			long trans_date_long = TimeOperate.dataStr2Long(trans_date);
			branchDay = (tassel_date_long-trans_date_long) /  NewConstant.dayScale;
		}
		
		String id = null;

		String seasonStr = String.valueOf(plantStageId);
		// The first matching row supplies the id. When nothing matches, the id stays null and the
		// rice counts as new.
		Cursor riceIdCursor = db.queryRiceIdFromName(name, provinceId,
				cityId, seasonStr);
		if (riceIdCursor.moveToNext()) {
			id = riceIdCursor.getString(riceIdCursor.getColumnIndex("_id"));
		}
		riceIdCursor.close();
		Rice rice = new Rice(id, name, provinceId, cityId, plantStageId,
				period, hybirdization, seedDay, branchDay, sow_date,
				trans_date, tassel_date, reap_date);
		rice.setPeriod(period);
		rice.setSeedDay(seedDay);
		rice.setBranchDay(branchDay);
		// The current rice is set only when a stored rice matches the key. This is what the save
		// button's null test relies on.
		if(id!=null)
			CalItemManager.replaceRice(rice);
		else
			CalItemManager.removeRice();
		return rice;
	}

	/**
	 * 本地存储水稻的方法
	 * 
	 * @param rice
	 *            要保存的水稻信息
	 */
	private void localRice(Rice rice) {
		// Inserts the rice as a new row and copies the returned row id into it. If called again, a
		// later setResult replaces the earlier one.
		ContentValues values = RiceOperate.parseRiceValues(rice);
		long riceId = db.insertData("rice", values);
		rice.setId(String.valueOf(riceId));
		CalItemManager.replaceRice(rice);
		setResult(RESULT_OK, new Intent().putExtra("_id", riceId));
	}

	/**
	 * 编辑框的检测是否填写完整
	 * 
	 * @return
	 */
	private boolean checkInput() {
		/**
		 * 对于全生育期天数和收割期的填写，两者只能选择其一 关于播种期和移栽期，
		 * 没有填写移栽期时可以正常进行，但是填写了移栽期必须在播种期之后
		 */
		if (riceNameEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请选择/输入水稻品种名称", Toast.LENGTH_LONG)
					.show();
		} else if (periodEt.getText().toString().isEmpty()
				&& reapDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请输入全生育期天数或收割期",
					Toast.LENGTH_LONG).show();
		} else if (!periodEt.getText().toString().isEmpty()
				&& !reapDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "全生育期天数或收割期只能填一项",
					Toast.LENGTH_LONG).show();
		} else if (sowingDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请输入播种期时间",
					Toast.LENGTH_LONG).show();
		} else {
			if (!transDateEt.getText().toString().isEmpty()) {
				String sow_date_str = sowingDateEt.getText().toString();
				long sow_date = TimeOperate.dataStr2Long(sow_date_str);
				String trans_date_str = transDateEt.getText().toString();
				long trans_date = TimeOperate.dataStr2Long(trans_date_str);
				// Equal transplant and sowing dates pass because the test is strict. On failure
				// the sowing date is emptied so it must be picked again.
				if (trans_date < sow_date) // 水稻移栽时间不能在播种时间之前，否则责令用户重新输入
				{
					sowingDateEt.setText("");
					CustomToast.makeText_2(getApplicationContext(), "移栽期必须在播种期之后",
							Toast.LENGTH_LONG).show();
				} else {
					return true;
				}
			} else
				return true;

		}
		return false;
	}

	/**
	 * 当所选择的城市或者季节改变时，重新将本地对应城市的品种加载到编辑框的自动完成适配器中
	 */
	private void reLocalRices() {
		Cursor cursor;
		cursor = (Cursor) citySp.getSelectedItem();
		String city_id = cursor.getString(cursor.getColumnIndex("_id"));
		if (earlyRiceRbtn.isChecked()) {
			autoComplete(city_id, HelperUtil.SEASON_EARLY_RICE);
		}
		if (lateRiceRbtn.isChecked()) {
			autoComplete(city_id, HelperUtil.SEASON_LATE_RICE);
		}
		if (middleRiceRbtn.isChecked()) {
			autoComplete(city_id, HelperUtil.SEASON_MIDDLE_LATE_RICE);
		}
	}

	/**
	 * 自动补充的适配器加载数据的方法
	 * 
	 * @param city_id
	 * @param season
	 */
	private void autoComplete(String city_id, int season) {
		List<Map<String, String>> riceMaps = new ArrayList<Map<String, String>>();
		// Rows are copied into id/name maps because the click handler reads "id" from the selected
		// map.
		Cursor cursor = db.QueryRiceByCityAndSeason(city_id, season);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("name", name);
			riceMaps.add(map);
		}
		// The cursor is handed to the activity's lifecycle management instead of being closed
		// here.
		startManagingCursor(cursor);
		SearchAdapter<Map<String, String>> adapter = new SearchAdapter<Map<String, String>>(
				this, R.layout.adapter_search_item, riceMaps, -1);
		riceNameEt.setThreshold(0);
		riceNameEt.setAdapter(adapter);
	}

	/**
	 * 选中自动补全中的水稻品种信息时， 需要将水稻品种信息回显到界面中(更新时比较有用)
	 * 
	 * @param selectedRice
	 *            EditText中自动补全中选中的水稻品种
	 */
	private void fillRiceDataView(Rice selectedRice) {
		selectedRice.getProvinceId();
		selectedRice.getCityId();

		if (selectedRice.getPlantStageId() == HelperUtil.SEASON_EARLY_RICE) {
			earlyRiceRbtn.setChecked(true);
		}else if(selectedRice.getPlantStageId() == HelperUtil.SEASON_LATE_RICE){
			lateRiceRbtn.setChecked(true);
		} else if(selectedRice.getPlantStageId() == HelperUtil.SEASON_MIDDLE_LATE_RICE){
			middleRiceRbtn.setChecked(true);
		}
		riceNameEt.setText(selectedRice.getName());
		if (selectedRice.getHybirdization() == HelperUtil.RICE_TYPE_HYBRID) {
			crossRiceRbtn.setChecked(true);
		} else
			regularRiceRbtn.setChecked(true);
		// A rice stored with a reap date has its period computed from it, so only the date is shown.
		periodEt.setText(TextUtils.isEmpty(selectedRice.getReapDate()) ? String.valueOf(selectedRice.getPeriod()) : "");
		sowingDateEt.setText(String.valueOf(selectedRice.getSowDate()));
		transDateEt.setText(String.valueOf(selectedRice.getTransDate()));
		
		// Clear buttons are only turned on here. A button shown earlier stays visible even if the
		// new rice has no date for that field.
		if(!TextUtils.isEmpty(selectedRice.getTransDate()))
			clearTransBtn.setVisibility(View.VISIBLE);
		tasselDateEt.setText(String.valueOf(selectedRice.getTasselDate()));
		if(!TextUtils.isEmpty(selectedRice.getTasselDate()))
			clearTasselBtn.setVisibility(View.VISIBLE);
		reapDateEt.setText(String.valueOf(selectedRice.getReapDate()));
		if(!TextUtils.isEmpty(selectedRice.getReapDate()))
			clearReapBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化所有省份的数据，并且默认选择广东省
	 */
	private void initProvinceList() {
		Cursor cursor = db.getProvinceListCursor();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor,
				new String[] { "province_name" },
				new int[] { android.R.id.text1 });
		startManagingCursor(cursor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSp.setAdapter(adapter);
		echoProvinceData();
	}

	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		Cursor cursor;
		cursor = (Cursor) provinceSp.getSelectedItem();
		String province_id = cursor.getString(cursor.getColumnIndex("_id"));
		cityProvinceId = province_id;
		Cursor cursor_city = db.getCityListCursor(province_id);
		SimpleCursorAdapter adapter_city = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor_city,
				new String[] { "city_name" },
				new int[] { android.R.id.text1 });
		startManagingCursor(cursor_city);
		adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySp.setAdapter(adapter_city);
		echoCityData();
	}

	/**
	 * Counts positions over a fresh province query so that the index of
	 * NewConstant.defaultProvince can be passed to setSelection. If the name is absent, the
	 * selection is left unchanged.
	 */
	private void echoProvinceData() {
		Cursor cursor = db.getProvinceListCursor();
		int select = -1;
		while (cursor.moveToNext()) {
			select++;
			String province_name = cursor
					.getString(cursor.getColumnIndex("province_name"));
			if (province_name.equals(NewConstant.defaultProvince)) {
				provinceSp.setSelection(select, true);
				break;
			}
		}
		cursor.close();
	}

	/**
	 * Finds NewConstant.defaultCity among the selected province's cities by position, in the same
	 * way echoProvinceData finds the province. If the city is absent, the selection is left
	 * unchanged.
	 */
	private void echoCityData() {
		Cursor cursor;
		cursor = (Cursor) provinceSp.getSelectedItem();
		String province_id = cursor.getString(cursor.getColumnIndex("_id"));
		Cursor cursor_city = db.getCityListCursor(province_id);
		int select = -1;
		while (cursor_city.moveToNext()) {
			select++;
			String city_name = cursor_city.getString(cursor_city
					.getColumnIndex("city_name"));
			if (city_name.equals(NewConstant.defaultCity)) {
				province_id = cursor.getString(cursor.getColumnIndex("_id"));
				citySp.setSelection(select, true);
				break;
			}
		}
		cursor_city.close();
	}

	/**
	 * 当这个Activity是用于修改水稻品种时调用的方法，回显需要修改的品种数据
	 */
	private void initReplaceView() {
		
		Rice selectedRice = (Rice) getIntent().getSerializableExtra(
				"REPLACE_RICE");
		if (selectedRice != null) {
			String rice_name = selectedRice.getName();
			Long period = selectedRice.getPeriod();
			String sow_date = selectedRice.getSowDate();
			String trans_date = selectedRice.getTransDate();
			String tassel_date = selectedRice.getTasselDate();
			String reap_date = selectedRice.getReapDate();
			String province_id = selectedRice.getProvinceId();
			Cursor cursor_province = db.getProvinceListCursor();
			int select = -1;
			while (cursor_province.moveToNext()) {
				select++;
				String _id = cursor_province.getString(cursor_province
						.getColumnIndex("_id"));
				if (province_id.equals(_id)) {
					provinceSp.setSelection(select, true);
					break;
				}
			}
			cursor_province.close();
			// Must run after the province is selected so that it lists that province's cities, and
			// before the city search so that citySp already holds them. It resets the city to the
			// default, which the loop below then overrides.
			initCityList();
			String city_id = selectedRice.getCityId();
			Cursor cursor_city = db.getCityListCursor(province_id);
			select = -1;
			while (cursor_city.moveToNext()) {
				select++;
				String _id = cursor_city.getString(cursor_city
						.getColumnIndex("_id"));
				if (city_id.equals(_id)) {
					citySp.setSelection(select, true);
					break;
				}
			}
			cursor_city.close();
			if (selectedRice.getPlantStageId() == HelperUtil.SEASON_EARLY_RICE) { // early
				earlyRiceRbtn.setChecked(true);
			}else if(selectedRice.getPlantStageId() == HelperUtil.SEASON_LATE_RICE){//late
				lateRiceRbtn.setChecked(true);
			}else if(selectedRice.getPlantStageId() == HelperUtil.SEASON_MIDDLE_LATE_RICE){//middle
				middleRiceRbtn.setChecked(true);
			}
			riceNameEt.setText(rice_name);
			if (selectedRice.getHybirdization() == HelperUtil.RICE_TYPE_HYBRID) { // cross
				crossRiceRbtn.setChecked(true);
			} else
				regularRiceRbtn.setChecked(true);
			// The period is written as its decimal text, unless a reap date is stored, from which
			// the period was computed. A stored period of 0 appears as "0", not as an empty field.
			periodEt.setText(TextUtils.isEmpty(reap_date) ? String.valueOf(period) : "");
			// Dates are set without the clear-button logic; onCreate shows those buttons after
			// this method returns.
			sowingDateEt.setText(sow_date);
			transDateEt.setText(trans_date);
			tasselDateEt.setText(tassel_date);
			reapDateEt.setText(reap_date);
		}
	}
}
