/*
 * Lets the user pick a rice variety for a city and hands it back to the activity that started this
 * screen. Province and city spinners are filled from database cursors and preselected from the
 * names saved in the addressItem preferences. The varieties of the chosen city feed an
 * autocomplete box, and picking one, or adding one through AddRiceActivity, stores its fields in
 * selectedMap. The select button returns that map with result code 20. The order in onCreate
 * matters, because the city list reads the selected province and initData reads the selected city.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.adapter.SearchAdapter;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySelectRiceVariety extends Activity{
	private Spinner rice_province, rice_city;
	private AutoCompleteTextView autoCompleteRice;
	private TextView quanShengYuQI,rice_bozhong_time;
	private Button select_rice,add_rice,leftBtn,rightBtn;
	private SharedPreferences sp;
	/**
	 * Shared scratch cursor that several methods overwrite in turn, so its value depends on which
	 * method ran last.
	 */
	private Cursor cursor;
	private String city_id;
	DBOperate db;
	/**
	 * Starts empty, so checkInput fails until a variety has been chosen.
	 */
	private Map<String, String> selectedMap = new HashMap<String, String>();
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rice_select);
		db = DBOperate.getInstance(new DatabaseContext(this));
		// Only read here, by the echo methods, which look up the saved province and city names.
		sp = this.getSharedPreferences("addressItem", Activity.MODE_PRIVATE); //SharedPreferences数据存储		
		
		initView();
		initProvinceList();
		initCityList();
		initData();
		setListener();
	}

	private void initData() {
		// A spinner backed by a SimpleCursorAdapter returns its cursor moved to the selected row,
		// so _id is read from the selected city.
		cursor = (Cursor) rice_city.getSelectedItem();
		city_id = cursor.getString(cursor.getColumnIndex("_id"));
		autoComplete(city_id);		
	}

	private void initProvinceList() {
		// CursorAdapter needs an _id column, which the province query provides alongside
		// province_name.
		cursor = db.getProvinceListCursor();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item,
				cursor, new String[] { "province_name" },
				new int[] { android.R.id.text1 });
		// The activity takes over the cursor's lifecycle, so it is not closed here while the
		// adapter still uses it.
		startManagingCursor(cursor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rice_province.setAdapter(adapter); // 设置下拉列表的适配器
		// Runs after setAdapter so that setSelection has items to choose from.
		echoProvinceData(); //echo
	}
	
	private void initCityList() {
		// Whatever province is selected now, whether from the saved name or by default the first
		// row, decides which cities are listed.
		Cursor province_cursor = (Cursor) rice_province.getSelectedItem();
		String province_id = province_cursor.getString(province_cursor.getColumnIndex("_id"));
		cursor = db.getCityListCursor(province_id);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item,
				cursor, new String[] { "city_name" },
				new int[] { android.R.id.text1 });
		startManagingCursor(cursor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rice_city.setAdapter(adapter); 
		echoCityData(); //echo
	}
	
	private void echoProvinceData() {
		String province = sp.getString("province", "");
		if(!province.isEmpty()){
			cursor = db.getProvinceListCursor();
			// Walks a fresh province query and counts rows to find the index. For example, if the
			// saved name is "B" and the rows are A, B, C, the index is 1. With no match the
			// spinner keeps its current selection. This relies on both queries returning rows in
			// the same order.
			int item_position = -1;
			while(cursor.moveToNext()){
				item_position++;
				String province_db = cursor.getString(cursor.getColumnIndex("province_name"));
				if(province_db.equals(province)){
					rice_province.setSelection(item_position, true);
					break;
				}
			}
			// Only this extra query is closed; the adapter keeps its own cursor.
			cursor.close();
		}
	}
	private void echoCityData() {
		String city = sp.getString("city", "");
		if(!city.isEmpty()){
			cursor = (Cursor) rice_province.getSelectedItem();
			String pID = cursor.getString(cursor.getColumnIndex("_id"));
			// The same index search as for provinces, done over a separate city query for the
			// selected province that is closed afterwards. A saved city from another province
			// finds no match.
			Cursor cursorC = db.getCityListCursor(pID);
			int item_position = -1;
			while(cursorC.moveToNext()){
				item_position++;
				String city_db = cursorC.getString(cursorC.getColumnIndex("city_name"));
				if(city_db.equals(city)){
					rice_city.setSelection(item_position, true);
					break;
				}
			}
			cursorC.close();
		}
	}
	
	private void autoComplete(String cityID){ //AutoCompleteTextView数据初始化
		// Every entry uses the keys id, name, period, plant_stage_id and timeName, which are the
		// same keys onActivityResult builds. selectedMap therefore has the same shape whichever
		// route filled it.
		List<Map<String, String>> all_name = new ArrayList<Map<String, String>>();
		Cursor cursor = db.getRiceNameTypeOfCityCursor(cityID);
		while(cursor.moveToNext()){
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String plant_stage_id = cursor.getString(cursor.getColumnIndex("plant_stage_id"));
			String timeName = cursor.getString(cursor.getColumnIndex("timeName"));
			String period = cursor.getString(cursor.getColumnIndex("period"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("name", name);
			map.put("period", period);
			map.put("plant_stage_id", plant_stage_id);
			map.put("timeName", timeName);
			all_name.add(map);
		}
		// The rows are already copied into all_name, and the activity is left to close the cursor.
		startManagingCursor(cursor);
		SearchAdapter<Map<String, String>> adapter = new SearchAdapter<Map<String, String>>(this,
				R.layout.adapter_search_item, all_name, -1);
		// Suggestions appear after the first character typed.
		autoCompleteRice.setThreshold(1); //设置下拉的阀值
		autoCompleteRice.setAdapter(adapter);

		// Set again each time the city changes, which replaces the previous listener.
		autoCompleteRice.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Object selectedObj = arg0.getItemAtPosition(arg2);
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) selectedObj;
					// The chosen entry replaces selectedMap, and its fields fill the name, period
					// and stage text views.
					selectedMap = map;
					String name = map.get("name");
					String quanSYQ = map.get("period");
					String boZJJ = map.get("timeName");
					autoCompleteRice.setText(name);
					quanShengYuQI.setText(quanSYQ);
					rice_bozhong_time.setText(boZJJ);

				}
			});
	}
	
	private void setListener() {
		rice_province.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//刷新城市列表值
				initCityList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		rice_city.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//刷新对应水稻品种
				initData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		select_rice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInput()){
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					// The field is typed as Map, so it is cast to put it into the bundle. The
					// HashMap behind it is Serializable.
					bundle.putSerializable("selectedMap",(Serializable)selectedMap);
					it.putExtras(bundle);
					// The caller must check result code 20 to read selectedMap from the extras.
					ActivitySelectRiceVariety.this.setResult(20, it);
					ActivitySelectRiceVariety.this.finish();	
				}
			}
		});
		
		add_rice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ActivitySelectRiceVariety.this, AddRiceActivity.class);
				// Request code 201 is the one onActivityResult handles.
				startActivityForResult(it,201); //跳转到添加水稻页面		
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the AddFieldActivity that started this screen; no result is set.
				ActivitySelectRiceVariety.this.finish();
			}
		});
	}

	private boolean checkInput(){
		// Both a non-empty name and a chosen map are required. A name typed without picking a
		// suggestion fails only while no variety has ever been chosen.
		if(autoCompleteRice.getText().toString().isEmpty() || selectedMap.size()<1){
			CustomToast.makeText_2(this.getApplicationContext(), "请选择水稻品种", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 201 with a non-null Intent is handled, and the result code is not checked.
		if(data!=null && requestCode==201){
			long rice_id = data.getLongExtra("_id", 0);
			// An id of 0, the default when the extra is absent, leaves the screen and selectedMap
			// unchanged.
			if(rice_id!=0){
				Cursor riceCursor = db.queryRiceInfoById(String.valueOf(rice_id));
				String id = String.valueOf(rice_id);
				String riceName = riceCursor.getString(riceCursor.getColumnIndex("name"));
				String period = riceCursor.getString(riceCursor.getColumnIndex("period"));
				String plant_stage_id = riceCursor.getString(riceCursor.getColumnIndex("plant_stage_id"));
				String plant_stage_name = riceCursor.getString(riceCursor.getColumnIndex("stage_name"));
				riceCursor.close();
				autoCompleteRice.setText(riceName);
				quanShengYuQI.setText(period);
				rice_bozhong_time.setText(plant_stage_name);
				
				Map<String, String> newMap = new HashMap<String, String>();
				newMap.put("id", id);
				newMap.put("name", riceName);
				newMap.put("period", period);
				newMap.put("plant_stage_id", plant_stage_id);
				// stage_name is stored under timeName, which matches the keys of the autocomplete
				// entries.
				newMap.put("timeName", plant_stage_name);
				selectedMap = newMap;
			}
		}
		
	}

	private void initView() {
		rightBtn = (Button)findViewById(R.id.titlebar_right_btn);
		// The right title button is hidden, and the left one becomes a back button.
		rightBtn.setVisibility(View.INVISIBLE);        
		leftBtn = (Button)findViewById(R.id.titlebar_left_btn);
		leftBtn.setBackgroundResource(R.drawable.backbutton);
		title = (TextView)findViewById(R.id.tv_title);
		title.setText(R.string.w_select_add_rice);
		
		rice_province = (Spinner)findViewById(R.id.rice_province);
		rice_city = (Spinner)findViewById(R.id.rice_city);
		autoCompleteRice = (AutoCompleteTextView)findViewById(R.id.autoCompleteRice);
		quanShengYuQI = (TextView) findViewById(R.id.quanshengyuqi);
		rice_bozhong_time = (TextView) findViewById(R.id.rice_bozhong_time);
		select_rice = (Button) findViewById(R.id.select_rice);
		add_rice = (Button) findViewById(R.id.add_rice);
	}
}
