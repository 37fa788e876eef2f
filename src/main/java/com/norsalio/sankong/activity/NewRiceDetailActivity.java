/*
 * Collects a rice variety's place, season, hybrid type, growth period and stage dates. It offers
 * name completion from rice rows already stored for the chosen city and season, and filling the
 * form from a picked row. On the next button it checks the input and builds a Rice from the
 * screen. It compares that Rice with the rice held in CalItemManager, then either opens
 * NewFertChoiceActivity at once or first shows a dialog to insert, update or skip saving. The
 * province spinner feeds the city spinner, which feeds the name list, so they must be filled in
 * that order. All four date pickers share one Calendar.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.norsalio.sankong.R;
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

public class NewRiceDetailActivity extends Activity {
	private Button backBtn, returnBtn, nextBtn, insertSaveBtn;
	/*view*/
	private Spinner provinceSp, citySp;
	private AutoCompleteTextView riceNameEt;
	private RadioGroup riceSeasonRg;
	private RadioButton earlyRiceRbtn, lateRiceRbtn, middleRiceRbtn, regularRiceRbtn, crossRiceRbtn;
	private EditText periodEt, sowingDateEt, transDateEt, tasselDateEt, reapDateEt;
	private ImageButton clearTransBtn, clearTasselBtn, clearReapBtn;
	/**
	 * Set once in onCreate; every query, insert and delete on this screen goes through this
	 * instance.
	 */
	private DBOperate db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_rice_period);
		// Must be set before initProvinceList, which is the first method to query through it.
		db = DBOperate.getInstance(new DatabaseContext(this));
		// Runs before any list is filled. The next-button logic reads CalItemManager.mRice as the
		// rice chosen or matched on this screen.
		CalItemManager.removeRice();
		initView();
		
		//initial ui data.
		initProvinceList();
		// initCityList reads the province spinner's selected row, and reLocalRices reads the city
		// spinner's selected row. So provinces must be loaded and defaulted first, then cities,
		// then the rice names.
		initCityList();
		reLocalRices();
		// Listeners are attached only after the first fill, so the initial lists are built by the
		// direct calls above.
		setListener();
	}

	private void initView() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.new_rice_period_info);
		//hide the right title button.
		((Button)findViewById(R.id.titlebar_right_btn)).setVisibility(View.INVISIBLE);
		backBtn = (Button) findViewById(R.id.titlebar_left_btn);
		backBtn.setBackgroundResource(R.drawable.backbutton);
		returnBtn = (Button) findViewById(R.id.btn_return);
		nextBtn = (Button) findViewById(R.id.btn_next);
		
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
	 * Each date field opens a DatePickerDialog as soon as it gains focus. The dialog is seeded
	 * from the shared dateAndTime, so it opens at whatever date any of the four pickers last set.
	 * Clearing focus also lets the next tap gain focus again and reopen the dialog.
	 */
	private void setFocusChangeListener() {
		sowingDateEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					new DatePickerDialog(NewRiceDetailActivity.this, sowDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					sowingDateEt.clearFocus();  //set focus to another view to cancel this textview's cursor.
				}
			}
		});
		transDateEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					new DatePickerDialog(NewRiceDetailActivity.this, transDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					transDateEt.clearFocus();  //set focus to another view to cancel this textview's cursor.
				}
			}
		});
		tasselDateEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					new DatePickerDialog(NewRiceDetailActivity.this, tasselDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					tasselDateEt.clearFocus();  //set focus to another view to cancel this textview's cursor.
				}
			}
		});
		reapDateEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					new DatePickerDialog(NewRiceDetailActivity.this, reapDateListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
					reapDateEt.clearFocus();  //set focus to another view to cancel this textview's cursor.
				}
			}
		});
	}
	
	/**
	 * Only the transplant, tasselling and reaping dates get clear buttons. The sowing date is
	 * required by checkInput, so it has none. Clearing a field also hides its button, and setting
	 * a date through the update methods below shows it again.
	 */
	private void clearDataListener() {
		clearTransBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transDateEt.setText("");
				clearTransBtn.setVisibility(View.GONE);
			}
		});
		clearTasselBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tasselDateEt.setText("");
				clearTasselBtn.setVisibility(View.GONE);
			}
		});
		clearReapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reapDateEt.setText("");
				clearReapBtn.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * One Calendar is shared by all four listeners. Each listener overwrites it and then calls its
	 * own update method, which formats whatever the Calendar now holds.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * The picker's month is zero-based, as Calendar.MONTH expects, so it is stored without
	 * adjustment.
	 */
	DatePickerDialog.OnDateSetListener sowDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateSowText();
		}
	};
	DatePickerDialog.OnDateSetListener transDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTransText();
		}
	};
	DatePickerDialog.OnDateSetListener tasselDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTasselText();
		}
	};
	DatePickerDialog.OnDateSetListener reapDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateReapText();
		}
	};
	
	/**
	 * Writes the shared Calendar into the field as year-month-day text. The same text is later
	 * parsed by TimeOperate.dataStr2Long and compared with stored date columns.
	 */
	private void updateSowText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String str = dateFormat.format(dateAndTime.getTime());
		sowingDateEt.setText(str);
	}
	/**
	 * Unlike the sowing date, the optional dates reveal their clear button once a value is set.
	 */
	private void updateTransText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String str = dateFormat.format(dateAndTime.getTime());
		transDateEt.setText(str);
		clearTransBtn.setVisibility(View.VISIBLE);
	}
	private void updateTasselText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String str = dateFormat.format(dateAndTime.getTime());
		tasselDateEt.setText(str);
		clearTasselBtn.setVisibility(View.VISIBLE);
	}
	private void updateReapText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String str = dateFormat.format(dateAndTime.getTime());
		reapDateEt.setText(str);
		clearReapBtn.setVisibility(View.VISIBLE);
	}
	/*basic interface data get and so.*/
	private void setListener() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A province change rebuilds the city adapter and reselects the default city. A city
		// change, like a season change, reloads the name suggestions for the new city and season.
		provinceSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				initCityList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		citySp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				reLocalRices();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		riceSeasonRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				reLocalRices();
			}
		});
		// The clicked item is one of the id/name maps built in autoComplete. Its id loads the full
		// rice row, which becomes the held rice and is written into the form.
		riceNameEt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// To locate the database click item's rice info.
				@SuppressWarnings("unchecked")
				Map<String, String> riceMap = (Map<String, String>) parent.getItemAtPosition(position);
				Cursor riceCursor = db.queryDataById("rice", riceMap.get("id"));
				Rice selectedRice = RiceOperate.parseRiceCursor(riceCursor);
				CalItemManager.replaceRice(selectedRice);
				fillRiceDataView(selectedRice);
				
				// fillRiceDataView has just set the field to the stored name. If the field still
				// differs from it, the held rice is dropped and this screen no longer counts as
				// having a stored rice selected.
				if(!riceNameEt.getText().toString().equals(selectedRice.getName())){
					CalItemManager.removeRice();
				}
			}
		});
		//view focus change listener.
		setFocusChangeListener();
		//clear time listener.
		clearDataListener();
		//manage the rice information.
		manageRiceInfo();
	}
	
	/**
	 * Style 1 means no rice is held, style 2 means the held rice equals the screen rice, and style
	 * 3 covers any other case. getScreenRice runs first and itself replaces or removes the held
	 * rice. It does so depending on whether a stored row matches the name, province, city and
	 * season, so the branch depends on that lookup too.
	 */
	private void manageRiceInfo() {
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				boolean isInputed = checkInput();
				if(isInputed) {
					Rice screenRice = getScreenRice();
					if(CalItemManager.mRice == null) { //new rice add
						showSaveDialog(screenRice, 1);
					} else if(CalItemManager.mRice.equals(screenRice)) {  //unchanged rice
						showSaveDialog(screenRice, 2);
					} else{ //changed rice
						showSaveDialog(screenRice, 3);
					}
				}
			}
		});
	}
	
	/**
	 * For style 2 the stored row is reread and compared field by field with the screen. If hybrid
	 * type, period and all four dates match, the next page opens with no dialog. Any difference
	 * falls through to the dialog, the same as style 3.
	 */
	private void showSaveDialog(final Rice screenRice, int showStyle) {
		//unchanged rice goes straight to the next page
		if(showStyle == 2) {
			String id = screenRice.getId();
			Cursor storedRiceCursor = db.queryRiceYLNumInfo(id);
			screenRice.getPeriod();
			// Reads the first row directly, so the id must already exist in the table.
			storedRiceCursor.moveToFirst();
			int hybirdization = storedRiceCursor.getInt(storedRiceCursor.getColumnIndex("hybridization"));
			long storedPeriod = storedRiceCursor.getInt(storedRiceCursor.getColumnIndex("period"));
			String sowDate = storedRiceCursor.getString(storedRiceCursor.getColumnIndex("sow_date"));
			String transDate = storedRiceCursor.getString(storedRiceCursor.getColumnIndex("trans_date"));
			String tasselDate = storedRiceCursor.getString(storedRiceCursor.getColumnIndex("tassel_date"));
			String reapDate = storedRiceCursor.getString(storedRiceCursor.getColumnIndex("reap_date"));
			storedRiceCursor.close();
			int newHybirdization;
			// The screen's hybrid type comes from the regular button here: checked gives general,
			// anything else gives hybrid.
			if(regularRiceRbtn.isChecked()) newHybirdization = HelperUtil.RICE_TYPE_GENERAL;
			else newHybirdization = HelperUtil.RICE_TYPE_HYBRID;
			boolean hybridSame = newHybirdization == hybirdization;
			// Both periods are compared as text, so a long of 120 and a stored value of 120 both
			// become "120" and match.
			boolean per = String.valueOf(screenRice.getPeriod()).equals(String.valueOf(storedPeriod));
			boolean sow = sowingDateEt.getText().toString().equals(sowDate);
			boolean tra = transDateEt.getText().toString().equals(transDate);
			boolean tas = tasselDateEt.getText().toString().equals(tasselDate);
			boolean rea = reapDateEt.getText().toString().equals(reapDate);
			if(per&&hybridSame&&sow&&tra&&tas&&rea)
			{
				startActivity(new Intent(NewRiceDetailActivity.this, NewFertChoiceActivity.class));
				return;
			}
		}
		//make sure the name is only
		final SaveDialog saveDialog = SaveDialog.getInstance(this, R.layout.dialog_save_item_layout);
		saveDialog.itemNameTv.setText("水稻名称");
		saveDialog.itemName.setText(screenRice.getName());
		//new rice, only save.
		if(showStyle == 1) {
			// A new rice has nothing to update, so the update area is hidden and only insert and
			// cancel stay usable.
			saveDialog.updateLayout.setVisibility(View.GONE);
			saveDialog.insertBtn.setText("  保　存  ");
		}
		//to next step.
		saveDialog.cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalItemManager.replaceRice(screenRice);
				startActivity(new Intent(NewRiceDetailActivity.this, NewFertChoiceActivity.class));
				saveDialog.dismiss();
			}
		});
		//to next step.
		saveDialog.updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRice(screenRice);
				CalItemManager.replaceRice(screenRice);
				startActivity(new Intent(NewRiceDetailActivity.this, NewFertChoiceActivity.class));
				saveDialog.dismiss();
			}
		});
		//to next step.
		saveDialog.insertBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// To judge this item's name whether it is exist.
				if(TextUtils.isEmpty(saveDialog.itemName.getText())){
					CustomToast.makeText_2(NewRiceDetailActivity.this, "请输入水稻品种名称!", Toast.LENGTH_SHORT).show();
				} else {
					screenRice.setName(saveDialog.itemName.getText().toString());
					String province_id = screenRice.getProvinceId();
					String city_id = screenRice.getCityId();
					int plantStageId = screenRice.getPlantStageId();
					String riceName = screenRice.getName();
					Cursor riceCursor = db.queryRiceIdFromName(riceName, province_id, city_id, plantStageId + "");
					if(!riceCursor.moveToNext()) {
						localRice(screenRice);
						CalItemManager.replaceRice(screenRice);
						startActivity(new Intent(NewRiceDetailActivity.this, NewFertChoiceActivity.class));
						saveDialog.dismiss();
					} else {
						saveDialog.noticeTv.setVisibility(View.VISIBLE);
						saveDialog.noticeTv.setText("该水稻品种已存在,请重新输入或选择修改原品种");
					}
					riceCursor.close();
				}
			}
		});
		
		// Touching outside does not dismiss the dialog, so one of its buttons must decide the next
		// step.
		saveDialog.isCancelableOnTouchOutside(false).show();
	}

	@SuppressWarnings("unused")
	private boolean hasThisName(String newName) {
		Cursor cursor = db.queryDataByTableName("rice");
		while(cursor.moveToNext()) {
			String oldName = cursor.getString(cursor.getColumnIndex("name"));
			if(oldName.equals(newName))
				return true;
		}
		return false;
	}
	
	/**
	 * An update is a delete followed by a fresh insert. The rice therefore ends up with the new
	 * row id that localRice sets. Schedule rows keyed to the old id are deleted before that id
	 * goes away.
	 */
	private void updateRice(Rice rice) {
		//delete the old rice from the rice table in db
		db.deleteDateById("rice", rice.getId());
		//delete the fertilization_schedule rows in db associated with this rice.
		db.deleteDataByRiceId("fertilization_schedule", rice.getId());
		localRice(rice);
	}
	
	/**
	 * Builds a Rice purely from the widgets. Province and city ids come from the spinners'
	 * selected cursor rows. The season falls back to early when no season button is checked, and
	 * the type is general unless the cross button is checked.
	 */
	private Rice getScreenRice() {
		Cursor provinceCursor = (Cursor) provinceSp.getSelectedItem();
		String province_id = provinceCursor.getString(provinceCursor.getColumnIndex("_id"));
		Cursor cityCursor = (Cursor) citySp.getSelectedItem();
		String city_id = cityCursor.getString(cityCursor.getColumnIndex("_id"));
		String riceName = riceNameEt.getText().toString();
		int plantStage = HelperUtil.SEASON_EARLY_RICE;
		if(earlyRiceRbtn.isChecked()) plantStage = HelperUtil.SEASON_EARLY_RICE;
		else if(lateRiceRbtn.isChecked()) plantStage = HelperUtil.SEASON_LATE_RICE;
		else if(middleRiceRbtn.isChecked()) plantStage = HelperUtil.SEASON_MIDDLE_LATE_RICE;
		int hybridization = HelperUtil.RICE_TYPE_GENERAL;
		if(crossRiceRbtn.isChecked()) hybridization = HelperUtil.RICE_TYPE_HYBRID;
		long period = 0;
		if(!TextUtils.isEmpty(periodEt.getText()))
			period = Integer.valueOf(periodEt.getText().toString());
		String sowDate = "";
		if(!TextUtils.isEmpty(sowingDateEt.getText()))
			sowDate = sowingDateEt.getText().toString();
		String transDate = "";
		if(!TextUtils.isEmpty(transDateEt.getText()))
			transDate = transDateEt.getText().toString();
		String tasselDate = "";
		if(!TextUtils.isEmpty(tasselDateEt.getText()))
			tasselDate = tasselDateEt.getText().toString();
		String reapDate = "";
		if(!TextUtils.isEmpty(reapDateEt.getText()))
			reapDate = reapDateEt.getText().toString();
		
		long reapDateTime = TimeOperate.dataStr2Long(reapDate);
		long sowDateTime = TimeOperate.dataStr2Long(sowDate);
		// Without a typed period, the period is the reap-to-sow gap divided by
		// NewConstant.dayScale. For example, a gap of 120 dayScale units gives 120, and integer
		// division drops any remainder. checkInput lets only one of the period and the reap date
		// be filled, so exactly one of the two sources is used.
		if(period == 0) 
			period = (reapDateTime-sowDateTime)/NewConstant.dayScale;  //period 用户未填写，则用播种期和收割期计算得出全生育期。
		// Days from sowing to transplanting, or 0 when no transplant date is given.
		long seedDay = 0;
		if(!TextUtils.isEmpty(transDate)) {
			long transDateTime = TimeOperate.dataStr2Long(transDate);
			seedDay = (transDateTime - sowDateTime)/NewConstant.dayScale;
		}
		// Days from transplanting to tasselling. Both dates are needed, otherwise it stays 0.
		long branchDay = 0;
		if(!TextUtils.isEmpty(tasselDate)&& !TextUtils.isEmpty(transDate)) {
			long tasselDateTime = TimeOperate.dataStr2Long(tasselDate);
			long transDateTime = TimeOperate.dataStr2Long(transDate);
			branchDay = (tasselDateTime - transDateTime)/NewConstant.dayScale;
		}
		// A row with the same name, province, city and season gives the id. null marks the rice as
		// not yet stored, which later selects the new-rice path.
		String id = null;
		Cursor riceCursor = db.queryRiceIdFromName(riceName, province_id, city_id, plantStage + "");
		if(riceCursor.moveToNext()) {
			id = riceCursor.getString(riceCursor.getColumnIndex("_id"));
		}
		riceCursor.close();
		Rice screenRice = new Rice(id, riceName, province_id, city_id, plantStage, period, hybridization, seedDay, branchDay, sowDate, transDate, tasselDate, reapDate);
		screenRice.setPeriod(period);
		screenRice.setSeedDay(seedDay);
		screenRice.setBranchDay(branchDay);
		// The held rice follows this lookup: a stored match becomes current, and no match clears
		// it.
		if(id != null)
			CalItemManager.replaceRice(screenRice);
		else CalItemManager.removeRice();
		return screenRice;
	}
	
	/**
	 * Inserts the row built from the rice and stores the returned row id on the rice as text. It
	 * then makes that rice the held one, so later steps see the id.
	 */
	private void localRice(Rice rice) {
		//to locate a new rice in db.
		ContentValues values = RiceOperate.parseRiceValues(rice);
		long riceId = db.insertData("rice", values);
		rice.setId(String.valueOf(riceId));
		CalItemManager.replaceRice(rice);
	}
	
	/**
	 * Checks run in order and the first failure shows a toast and returns false. A name is
	 * required. Exactly one of period and reap date must be given. The sowing date is required. A
	 * transplant date, if given, must not precede sowing. No other pair of dates is compared here.
	 */
	private boolean checkInput() {
		if(riceNameEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请选择/输入水稻品种名称", Toast.LENGTH_LONG).show();
			return false;
		}
		if(periodEt.getText().toString().isEmpty() && reapDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请输入全生育期天数或收割期", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!periodEt.getText().toString().isEmpty() && !reapDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "全生育期天数或收割期只能填一项", Toast.LENGTH_LONG).show();
			return false;
		}
		if(sowingDateEt.getText().toString().isEmpty()) {
			CustomToast.makeText_2(getApplicationContext(), "请输入播种期时间", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!transDateEt.getText().toString().isEmpty()) {
			String sowDateStr = sowingDateEt.getText().toString();
			long sowDate = TimeOperate.dataStr2Long(sowDateStr);
			String transDateStr = transDateEt.getText().toString();
			long transDate = TimeOperate.dataStr2Long(transDateStr);
			if(transDate < sowDate) {
				// On this failure the sowing field is emptied, so the user picks it again.
				sowingDateEt.setText("");
				CustomToast.makeText_2(getApplicationContext(), "移栽期必须在播种期之后", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uses the selected city's id. Each checked season button triggers one autoComplete call, and
	 * when none is checked the current suggestions stay as they were.
	 */
	private void reLocalRices(){
		Cursor cursor = (Cursor) citySp.getSelectedItem(); 
		String city_id = cursor.getString(cursor.getColumnIndex("_id"));
		if(earlyRiceRbtn.isChecked()) autoComplete(city_id, HelperUtil.SEASON_EARLY_RICE);
		if(lateRiceRbtn.isChecked()) autoComplete(city_id, HelperUtil.SEASON_LATE_RICE);
		if(middleRiceRbtn.isChecked()) autoComplete(city_id, HelperUtil.SEASON_MIDDLE_LATE_RICE);
	}
	
	/**
	 * Copies each rice row for the city and season into an id/name map. The map list backs the
	 * suggestions, and the item click handler reads the "id" key back.
	 */
	private void autoComplete(String city_id, int plantStageId) {
		List<Map<String, String>> riceMaps = new ArrayList<Map<String, String>>();
		String id;
		String name;
		Cursor cursor = db.QueryRiceByCityAndSeason(city_id, plantStageId);
		while(cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			name = cursor.getString(cursor.getColumnIndex("name"));			
			//store rice info in map
			Map<String, String> riceMap = new HashMap<String, String>();
			riceMap.put("id", id);
			riceMap.put("name", name);
			riceMaps.add(riceMap);
		}
		// The cursor is fully read above and then left to the activity's managed-cursor handling
		// instead of being closed here.
		startManagingCursor(cursor);
		SearchAdapter<Map<String, String>> adapter = new SearchAdapter<Map<String, String>>(this, 
				R.layout.adapter_search_item, riceMaps, -1);
		riceNameEt.setThreshold(0);
		riceNameEt.setAdapter(adapter);
	}
	
	/**
	 * Writes a stored rice into the form. The period field is left empty whenever a reap date
	 * exists, which keeps the form within checkInput's one-of rule for period and reap date. Clear
	 * buttons are shown for the dates that are non-empty.
	 */
	private void fillRiceDataView(Rice selectedRice){
		riceNameEt.setText(selectedRice.getName());
		if(selectedRice.getHybirdization() == HelperUtil.RICE_TYPE_HYBRID) crossRiceRbtn.setChecked(true);
		else regularRiceRbtn.setChecked(true);	
		// A rice stored with a reap date has its period computed from it, so only the date is shown.
		periodEt.setText(TextUtils.isEmpty(selectedRice.getReapDate()) ? String.valueOf(selectedRice.getPeriod()) : "");
		
		sowingDateEt.setText(String.valueOf(selectedRice.getSowDate()));
		transDateEt.setText(String.valueOf(selectedRice.getTransDate()));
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
	 * Binds the province cursor's province_name column to the spinner rows. The activity manages
	 * the cursor, and the default province is selected afterwards.
	 */
	private void initProvinceList() {
		Cursor cursor = db.getProvinceListCursor();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_spinner_item, cursor, new String[]{"province_name"}, 
				new int[]{android.R.id.text1});
		startManagingCursor(cursor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSp.setAdapter(adapter);	
		echoProvinceData();
	}
	
	/**
	 * Reads the selected province's _id, loads that province's cities into the city spinner, then
	 * selects the default city. It runs at startup and after every province change.
	 */
	private void initCityList() {
		Cursor provCursor = (Cursor) provinceSp.getSelectedItem();
		String province_id = provCursor.getString(provCursor.getColumnIndex("_id"));
		Cursor cityCursor = db.getCityListCursor(province_id);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_spinner_item, cityCursor, new String[]{"city_name"}, 
				new int[]{android.R.id.text1});
		startManagingCursor(cityCursor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySp.setAdapter(adapter);		
		echoCityData();
	}
	
	// to show the selected province. 
	private void echoProvinceData(){
		Cursor cursor = db.getProvinceListCursor();
		int position = -1;
		while(cursor.moveToNext()){
			position++;
			String province_name = cursor.getString(cursor.getColumnIndex("province_name"));
			if(province_name.equals(NewConstant.defaultProvince)){
				provinceSp.setSelection(position, true);
				break;
			}
		}
		cursor.close();
	}
	
	// to show the selected city.
	private void echoCityData(){
		Cursor cursor = (Cursor) provinceSp.getSelectedItem();
		String province_id = cursor.getString(cursor.getColumnIndex("_id"));
		Cursor cursor_city = db.getCityListCursor(province_id);
		int position = -1;
		while(cursor_city.moveToNext()){
			position++;
			String city_name = cursor_city.getString(cursor_city.getColumnIndex("city_name"));
			if(city_name.equals(NewConstant.defaultCity)){
				cursor.getString(cursor.getColumnIndex("_id"));
				citySp.setSelection(position, true);
				break;
			}
		}
		cursor_city.close();
	}	
}
