/*
 * Collects a field's rice data, the chosen chemical and organic fertilizers and the yield figures,
 * then hands a computed fertilizing plan to a result screen. The field spinner is backed by a
 * database cursor, and choosing a field fills the date and its label. Each fertilizer grid is
 * backed by a list that ends with an "add" row; tapping that row opens a chooser activity, and the
 * picks come back through onActivityResult. The calculate button first runs choiceFertilizer as a
 * gate, then calculateResult, which chains HelperUtil steps into a Bundle. Organic row i and
 * organicFerObjList entry i describe the same fertilizer.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.DataProcess;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.action.JsonUtil;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.LackFertilizerOutputObject;
import com.norsalio.sankong.model.ManuringDateObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.model.PreCropsObject;
import com.norsalio.sankong.model.PreDeductObject;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FertilizeProActivity extends Activity{
	
	/**
	 * Request code for the fertilizer chooser. The literal 0 that addBtn passes for
	 * AddFieldActivity has the same value, so that activity's result is handled by the same
	 * branch.
	 */
	private static final int GET_CODE = 0;
	private static final int MODIFY_CODE = 1;

	private Spinner spField;	
	private Button addBtn;
	private Button calculateBtn;
	private Button back_btn;
	private Button refresh_btn;
	private TextView field_time;
	private EditText dateText;
	private EditText ylNumText;
	private SimpleAdapter adpater; 
	/**
	 * Label of the organic grid's "add" row, loaded from resources. Rows are recognised as the add
	 * entry by comparing their name with it.
	 */
	private String ADD_ORIGNICK_FERTILIZER;
	/**
	 * Label of the chemical grid's "add" row. Rows whose name equals it are skipped when nutrients
	 * are summed.
	 */
	private String ADD_FERTILIZER = null;
	
	
	private CustomGrid grid;
	private CustomGrid organicGrid;
	private SimpleCursorAdapter adapter;
	private RadioGroup isUseOrganic;
	private TextView selectChemistry;
	private LinearLayout organicFertilizerLayout;
	
	private EditText perennialOutput;
	private EditText orderProduceEd;
    /**
     * Chemical grid rows, each a map with "name" and "id". The last row is the add entry, with id
     * "0".
     */
    private ArrayList<Map<String, String>> fertilizerList = new ArrayList<Map<String,String>>();
    /**
     * Organic grid rows, each with "name" and "count", where count is the amount plus the KG
     * suffix. The last row is the add entry.
     */
    private ArrayList<Map<String, String>> organicFertilizerList = new ArrayList<Map<String,String>>();
    /**
     * Nutrient objects for the organic rows, in row order and without the add entry.
     */
    private ArrayList<FertilizerObject> organicFerObjList = new ArrayList<FertilizerObject>();

    private SimpleAdapter organicAdapter;
	private String KG = null;
	private Cursor cursor;
	/**
	 * Set by the radio group. Organic fertilizers enter calculateResult only while this equals
	 * HelperUtil.UsedOrganic.
	 */
	private int isUsed = HelperUtil.NoUsedOrganic;
	DateFormat fmtDateAndTime=DateFormat.getDateInstance();
	TextView dateAndTimeLabel = null;
	/**
	 * Static, so it is shared by every instance of this activity: 0 for the chemical grid, 1 for
	 * the organic grid.
	 */
	private static int fertilizerFlag = 0;
	DBOperate db;
	private String fieldId;
	
	/**
	 * Stage of the selected field, set by updateText. MyTextWatcher reads it to choose the allowed
	 * annual-output range.
	 */
	private int stage_id = 0;
	/**
	 * Time of the last back press, in milliseconds, used for the press-twice-to-exit check.
	 */
	private long endTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilize_pro);
		KG = this.getResources().getString(R.string.kg);
		ADD_ORIGNICK_FERTILIZER = this.getResources().getString(R.string.w_add_fertilizer2Line);
		ADD_FERTILIZER = getResources().getString(R.string.w_add_fert);
		db = DBOperate.getInstance(new DatabaseContext(this));
        // Views must be looked up before listeners and adapters are attached. The spinner adapter
        // comes last because setting it can fire onItemSelected, which writes into those views.
        initView();
		setListener();	
		initGridView();
		initFieldList();
	
		
	}
	
	private void initFieldList() {
		//获得所有田块条目的游标
		cursor = db.getFieldListCursor();
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
				cursor, new String[] { "name" }, new int[] { android.R.id.text1 });
		// Lets the activity close and requery this cursor along with its own lifecycle.
		startManagingCursor(cursor);	
		// 设置显示下拉框选择项
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spField.setAdapter(adapter);
		
	}

	private void initView(){
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.fertilize_pro);
		back_btn = (Button)findViewById(R.id.titlebar_left_btn);
		back_btn.setBackgroundResource(R.drawable.backbutton);
		refresh_btn = (Button)findViewById(R.id.titlebar_right_btn);
		refresh_btn.setVisibility(View.INVISIBLE);
		spField = (Spinner) findViewById(R.id.sp_fieldName);
		field_time = (TextView)findViewById(R.id.field_time);
		dateText = (EditText) findViewById(R.id.sowDate);
		calculateBtn = (Button) findViewById(R.id.calculateBtn);
		ylNumText = (EditText) findViewById(R.id.SeedlingAge);
		addBtn = (Button) findViewById(R.id.addBtn);
		organicGrid = (CustomGrid) findViewById(R.id.gridView_organicFertilizer);
		grid = (CustomGrid) findViewById(R.id.gridView_fertilizer);
		isUseOrganic = (RadioGroup) findViewById(R.id.isUseOrganic);
		isUseOrganic.setOnCheckedChangeListener(new groupCheckedChangedListener());
		selectChemistry = (TextView) findViewById(R.id.selectChemistry);
		organicFertilizerLayout = (LinearLayout) findViewById(R.id.organicFertilizerLayout);
		
		perennialOutput = (EditText) findViewById(R.id.yearProduceEd);
		orderProduceEd = (EditText) findViewById(R.id.orderProduceEd);
		
	}

	@Override
	public void onBackPressed() {
		// The first press shows a toast and records the time; a second press within 2000 ms goes
		// to HomeActivity. Example: presses at 10000 and 11500 differ by 1500, so the second one
		// exits; a press at 12600 after one at 10000 only shows the toast again.
		if (System.currentTimeMillis() - endTime > 2000) { 
			CustomToast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_LONG)
					.show();
			endTime = System.currentTimeMillis();
		} else { 
			Intent intent = new Intent();
			intent.setClass(FertilizeProActivity.this, HomeActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	/**
	 * Seeds each list with its add entry so that an empty grid still shows one tappable row.
	 */
	private void initGridView(){
		Map<String, String> fert_map = new HashMap<String, String>();
		fert_map.put("name", ADD_FERTILIZER);
		fert_map.put("id", "0");
		fertilizerList.add(fert_map);
		Map<String, String> ori_map = new HashMap<String, String>();
		ori_map.put("name", ADD_ORIGNICK_FERTILIZER);
		ori_map.put("id", "0");
		organicFertilizerList.add(ori_map);
		adpater = new SimpleAdapter(this, fertilizerList,  R.layout.adapter_fertilizerpro_item,  
		        new String[] {"name"},  new int[] {R.id.fertilizeName});
		grid.setAdapter(adpater);
		organicAdapter = new SimpleAdapter(this, organicFertilizerList, R.layout.adapter_fieldpro_organic_item,
		        new String[] {"name", "count"},  new int[] {R.id.organic_fertilizeName, R.id.organic_fertilizer1Count});
		grid.setAdapter(adpater);
		organicGrid.setAdapter(organicAdapter);
	}
	
	private void updateText(){
		// Without this guard there is no selected item when no field exists.
		if (spField.getCount() > 0) {
        	// The spinner item of a SimpleCursorAdapter is the shared cursor, moved to the
        	// selected row.
        	Cursor cursor = (Cursor) spField.getSelectedItem();
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int plant_manner_id = cursor.getInt(cursor.getColumnIndex("plant_manner_id"));
            stage_id = cursor.getInt(cursor.getColumnIndex("stage_id"));
            dateText.setText(date);
           // Only the ZBD planting pattern gets the first label; every other pattern gets the
           // transplanting label.
           if(plant_manner_id ==HelperUtil.PLANTING_PATTERN_ZBD){
        		field_time.setText(R.string.w_zhongzhi_time);
        	}else{
        		field_time.setText(R.string.w_yizai_time);;
        	}
        }
	}
	private void setListener() {
		grid.setOnItemClickListener(new ItemClickListener());
		grid.setOnItemLongClickListener(new GridItemClickListener());
		organicGrid.setOnItemClickListener(new ChangeItemClickListener());
		organicGrid.setOnItemLongClickListener(new GridItemClickListener());
		calculateBtn.setOnClickListener(new Listener());
		addBtn.setOnClickListener(new Listener());
		back_btn.setOnClickListener(new Listener());
		refresh_btn.setOnClickListener(new Listener());
		spField.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                updateText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		// The annual output is range-checked by MyTextWatcher, and the target output by the
		// anonymous watcher below.
		perennialOutput.addTextChangedListener(new MyTextWatcher(perennialOutput));
		orderProduceEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String text = orderProduceEd.getText().toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Target checking waits until both fields are filled and the target has at least
				// three characters. The allowed window is from the annual output up to 1.2 times
				// it. Example: with an annual output of 500, a target of 650 exceeds 600 and is
				// cleared as too high, 450 is cleared as too low, and 550 stays. Clearing
				// re-enters this method with empty text, which the first test stops.
				if(!TextUtils.isEmpty(orderProduceEd.getText()) && !TextUtils.isEmpty(perennialOutput.getText())){
				String text = s.toString();
				if(text.length()>=3 ){
				float orderOutput = Float.valueOf(orderProduceEd.getText().toString());
				float perenOutput = Float.valueOf(perennialOutput.getText().toString());
				if(orderOutput<perenOutput){
					Toast.makeText(FertilizeProActivity.this, "目标产量过低", Toast.LENGTH_SHORT).show();
					orderProduceEd.setText("");
				}else if(orderOutput>perenOutput*1.2){
					Toast.makeText(FertilizeProActivity.this, "目标产量过高", Toast.LENGTH_SHORT).show();
					orderProduceEd.setText("");
				}
				}
				}
			}
		});
	}


	/**
	 * Handles taps on the chemical grid. Only the add row reacts, by opening the chooser.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// This listener is attached only to the chemical grid, so the flag becomes 0 here.
			fertilizerFlag = parent.getId() == grid.getId() ? 0 : 1;
			String name = (String) map.get("name");
			if(map != null && name.trim().equals(ADD_FERTILIZER)){
				Intent intent = new Intent(FertilizeProActivity.this, FertilizerListActivity.class);
				intent.putExtra("fertilizerFlag", fertilizerFlag);
				intent.putExtra("isVisible", 0);
				startActivityForResult(intent, GET_CODE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}
	
	/**
	 * Attached to both grids. It picks the list and adapter by which grid was pressed and asks
	 * deleteFertilizer for confirmation.
	 */
	class GridItemClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			String name =  ((Map<String, String>) parent.getItemAtPosition(position)).get("name");
			if(parent.getId() == grid.getId() && name.trim() != ADD_FERTILIZER){
				deleteFertilizer(fertilizerList, adpater, position);
			}else if(parent.getId() == organicGrid.getId() && name.trim() != ADD_ORIGNICK_FERTILIZER){
				deleteFertilizer(organicFertilizerList, organicAdapter, position);
			}
			return true;
		}
		
	}
	
	/**
	 * Handles taps on the organic grid. The add row opens the chooser with flag 1. Any other row
	 * opens PrecorpModifyActivity with the whole organicFerObjList so amounts can be edited; the
	 * result comes back under MODIFY_CODE.
	 */
	class ChangeItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String name = ((Map<String, String>) parent.getItemAtPosition(position)).get("name");
				if(name.equals(ADD_ORIGNICK_FERTILIZER)){
					Intent intent = new Intent(FertilizeProActivity.this, FertilizerListActivity.class);
					intent.putExtra("isVisible", 0);
					intent.putExtra("fertilizerFlag", 1);
					startActivityForResult(intent, GET_CODE);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", organicFerObjList);
					Intent intent = new Intent(FertilizeProActivity.this, PrecorpModifyActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, MODIFY_CODE);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
	}


	/**
	 * The parameters shadow the fields of the same names, so one dialog serves both grids. The
	 * position is captured when the dialog is built, and the row is removed only if Delete is
	 * pressed.
	 */
	private void deleteFertilizer(
			final ArrayList<Map<String, String>> fertilizerList,
			final SimpleAdapter adpater,final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FertilizeProActivity.this);
		builder.setTitle("你确定要删除么？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
               fertilizerList.remove(position);
               // Organic row i and organicFerObjList entry i are the same fertilizer.
               if (adpater == organicAdapter) {
                   organicFerObjList.remove(position);
               }
               // Redraws the grid from the shortened list.
               adpater.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Builds the previous-crop record of the selected field from the first row of
	 * queryPreCorpInfo. As a side effect it stores the field id in the fieldId field.
	 */
	private PreCropsObject getPreDecute(){

			Cursor cs  = (Cursor) spField.getSelectedItem();
	        fieldId  = cs.getString(cs.getColumnIndex("_id"));
			startManagingCursor(cs);
			Cursor qzCursor = db.queryPreCorpInfo(fieldId);
			PreCropsObject preCrops = new PreCropsObject();
			// Only the first row is used. Reading from a cursor with no rows throws, so a
			// previous-crop record must exist for the field.
			qzCursor.moveToFirst();
			preCrops.setCropName(qzCursor.getString(qzCursor.getColumnIndex("crop_name")));
			preCrops.setCropNo(qzCursor.getInt(qzCursor.getColumnIndex("crop_id")));
			preCrops.setReturnFieldAmount(qzCursor.getFloat(qzCursor.getColumnIndex("back_amount")));
			int backField = qzCursor.getInt(qzCursor.getColumnIndex("back_field"));
			boolean isReturnField;
			// The straw-return flag is true only when back_field equals HelperUtil.BACK_Field.
			if(backField ==HelperUtil.BACK_Field){
				isReturnField = true;
			}else{
				isReturnField = false;
			}
			preCrops.setIsReturnFied(isReturnField);
			FertilizerObject cropFertilizer = new FertilizerObject();
			cropFertilizer.setK(qzCursor.getFloat(qzCursor.getColumnIndex("crop_k")));
			cropFertilizer.setN(qzCursor.getFloat(qzCursor.getColumnIndex("crop_n")));
			cropFertilizer.setP(qzCursor.getFloat(qzCursor.getColumnIndex("crop_p")));
			preCrops.setCropNutrient(cropFertilizer);
			int isFertilizer = qzCursor.getInt(qzCursor.getColumnIndex("fertilize"));
			// Fertilizing is marked true only when the fertilize column equals
			// HelperUtil.Fertilize.
			preCrops.setIsFertilizing(isFertilizer == HelperUtil.Fertilize);
			List<FertilizerObject> fertilizingAmount = new ArrayList<FertilizerObject>();
			 String jsonString = qzCursor.getString(qzCursor.getColumnIndex("fertilize_amount"));
			 // The stored JSON yields a single fertilizer, which is wrapped in a one-element list.
			 // It holds the leftover itself, so it counts once (weight 1).
			 FertilizerObject fertilizer = JsonUtil.parseJson(jsonString);
			 fertilizer.setWeight(1);
			fertilizingAmount.add(fertilizer);
			preCrops.setFertilizingAmount(fertilizingAmount);
			
			qzCursor.close();
			return preCrops;
	
	}
	
	/**
	 * Steps: read the field's rice data, read the yields, derive the goal output, compute total
	 * needs, then the pre-deduction from the previous crop and organic manure. Subtracting that
	 * gives the applied amounts, then the dates and the split of amounts are computed. Everything
	 * is packed for CalculateResultActivity.
	 */
	private Bundle calculateResult() {
		Cursor cs  = (Cursor) spField.getSelectedItem();
		String fieldId = cs.getString(cs.getColumnIndex("_id"));
		startManagingCursor(cs);
		Cursor cur = db.queryRiceInfo(fieldId);
		int variety = cur.getInt(cur.getColumnIndex("hybridization"));
		String riceType = cur.getString(cur.getColumnIndex("name"));
		int period = cur.getInt(cur.getColumnIndex("period"));
		int stageID = cur.getInt(cur.getColumnIndex("plant_stage_id"));
		int plantID = cur.getInt(cur.getColumnIndex("plant_manner_id"));
		String FieldID = cur.getString(cur.getColumnIndex("_id"));
		int seedlingday = cur.getInt(cur.getColumnIndex("seedlingday"));
		int branchDays  = cur.getInt(cur.getColumnIndex("branchingday"));
		String stageName = cur.getString(cur.getColumnIndex("stage_name"));
		cur.close();
		
		// Yields entered for plots without N, P or K, plus the annual output.
		LackFertilizerOutputObject lackOutput = fertilizerOutput();
		float inputGaolOutput = 0;
		// An empty target passes 0 to calGoalOutput.
		if(!TextUtils.isEmpty(orderProduceEd.getText())){
			inputGaolOutput  = Float.valueOf(orderProduceEd.getText().toString());
		}
		float goalOutput = HelperUtil.calGoalOutput(lackOutput,inputGaolOutput);
		//计算总需肥量。
		FertilizerObject totalNeeds = HelperUtil.calTotalNeeds(lackOutput, goalOutput, stageID, variety);
		FertilizerObject fertilizerSum = new FertilizerObject();
		// fertilizerSum is reassigned to the result of calUseNutrient. The summary string
		// therefore reports totalNeeds, the amounts before pre-deduction.
		fertilizerSum = totalNeeds;
		PreCropsObject preCrops = getPreDecute();
		// The last organic entry is the "add" entry, which has no amount. Manure counts only
		// while 使用 is chosen.
		String nongJFertInfo = HelperUtil.parseNongJiaFert(new ArrayList<Map<String, String>>(
				organicFertilizerList.subList(0, isUsed == HelperUtil.UsedOrganic ? organicFertilizerList.size() - 1 : 0)));
		// null stands for no organic fertilizer both here and when getNongJiaFertInfos finds no
		// real rows.
		List<FertilizerObject> nongJiaFerts = isUsed == HelperUtil.UsedOrganic ? getNongJiaFertInfos(organicFertilizerList) : null;
		FertilizerObject nongJiaFert = HelperUtil.calNongJiaFert(nongJiaFerts);
		//计算预扣营养
		PreDeductObject preDeduct = HelperUtil.calPreNutrient(preCrops, nongJiaFert, true);
		//计算实施肥料
		fertilizerSum = HelperUtil.calUseNutrient(fertilizerSum,preDeduct);
		int ylDays = HelperUtil.getSeedDays(seedlingday);
		//计算施肥日期
		ManuringDateObject manuringDate = HelperUtil.calManuringDate(plantID, stageID, period, ylDays, branchDays);
		//计算施肥数量
		ManuringSchemeObject manuringScheme = HelperUtil.myCalManuringNum(plantID, totalNeeds, preDeduct, manuringDate);
		Bundle bundle = new Bundle();
		bundle.putString("fieldID", fieldId);
		bundle.putString("riceType", riceType);
		// Negative components, where the deduction exceeds the need, are raised to zero.
		if(fertilizerSum.getN() <0){
			fertilizerSum.setN(0);
		}
		if(fertilizerSum.getP() <0){
			fertilizerSum.setP(0);
		}
		if(fertilizerSum.getK() <0){
			fertilizerSum.setK(0);;
		}
		
		// Amounts are in kilograms per mu and are shortened by DataProcess.subFloat.
		bundle.putString("fertilizerSum","总氮："+DataProcess.subFloat(totalNeeds.getN()) 
				+" 公斤/亩;    总磷："+DataProcess.subFloat(totalNeeds.getP())
				+ "公斤/亩;   总钾："+DataProcess.subFloat(totalNeeds.getK())
				+ "公斤/亩");
		bundle.putSerializable("manuringScheme", manuringScheme);
		// The chemical list is passed with its trailing add row included.
		bundle.putSerializable("map", fertilizerList);
		bundle.putString("nongjiafei", nongJFertInfo);
		// The goal output is truncated, then formatted by delFlotStr.
		bundle.putString("goalOutput", DataProcess.delFlotStr(DataProcess.TruncFloat(goalOutput)));
		bundle.putString("stage_name", stageName);
		bundle.putInt("plantID", plantID);
		bundle.putString("pre_crop", preCrops.getCropName());
		bundle.putFloat("pre_back", preCrops.getReturnFieldAmount());
		return bundle;
	}

	/**
	 * Turns the organic rows, except the last one (the add entry), into FertilizerObjects. The N,
	 * P and K come from the fertilizer table looked up by name, and the weight is the row's count.
	 */
	private List<FertilizerObject> getNongJiaFertInfos(ArrayList<Map<String, String>> nongJiaFerts) {
		List<FertilizerObject> nongJiaFertList = new ArrayList<FertilizerObject>();
		DBOperate db = DBOperate.getInstance(new DatabaseContext(this));
		Cursor cur = null;
		String kg = "公斤";
		// With only the add row present, the result is null rather than an empty list.
		if(nongJiaFerts.size()>1){
			for(int i=0;i<nongJiaFerts.size()-1;i++){
			
				Map<String, String> map = nongJiaFerts.get(i);
				String name = map.get("name");
				// The literal 公斤 is stripped before parsing; for example, "1500公斤" becomes 1500.0.
				String weightStr = map.get("count").replace(kg,"").trim();
				float count  = Float.parseFloat(weightStr);
				 cur = db.queryDataByName("fertilizer",name);
				 FertilizerObject fertilizer = new FertilizerObject(); 
				 fertilizer.setNAME(name);
				 fertilizer.setN(cur.getFloat(cur.getColumnIndex("n")));
				 fertilizer.setP(cur.getFloat(cur.getColumnIndex("p")));
				 fertilizer.setK(cur.getFloat(cur.getColumnIndex("k")));
				 cur.close();
				 fertilizer.setWeight(count);
				 nongJiaFertList.add(fertilizer);
				}
			if(cur != null){
			cur.close();
				}
			}else{
				nongJiaFertList = null;
			}
			
		return  nongJiaFertList;
	}

	/**
	 * Reads the three missing-nutrient yield fields and the annual output into one object.
	 */
	private LackFertilizerOutputObject fertilizerOutput() {
		
		  LackFertilizerOutputObject lackFertilizerOuput = new LackFertilizerOutputObject();
		  EditText noN = (EditText)findViewById(R.id.NO_N);
		  EditText noP = (EditText)findViewById(R.id.NO_P);
		  EditText noK = (EditText)findViewById(R.id.NO_K);
		  // A blank field, or a lone decimal point, leaves that yield at the object's default.
		  if(noN.getText() != null && !noN.getText().toString().trim().equals("") && !noN.getText().toString().equals(".")){
			  float N = Float.parseFloat(noN.getText().toString());
			  lackFertilizerOuput.setLackNOutput(N);
		  }
		  
		  if(noP.getText() != null && !noP.getText().toString().trim().equals("") && !noP.getText().toString().equals(".")){
			  float P = Float.parseFloat(noP.getText().toString());
			  lackFertilizerOuput.setLackPOutput(P);
		  }
		  
		  if(noK.getText() != null && !noK.getText().toString().trim().equals("") && !noK.getText().toString().equals(".")){
			  float K = Float.parseFloat(noK.getText().toString());
			  lackFertilizerOuput.setLackKOutput(K);
		  }
		  
		  // Unlike the three fields above, only emptiness is checked here; the watcher limits this
		  // field to three characters.
		  if(!perennialOutput.getText().toString().trim().equals("") ){
			  float avgNum = Float.parseFloat(perennialOutput.getText().toString());
			  lackFertilizerOuput.setAnnualOutpu(avgNum);
		  }
		  
		  return lackFertilizerOuput;
	}

	private boolean choiceFertilizer() {
		boolean flag = false;
		float N = 0.0f;
		float P = 0.0f;
		float K = 0.0f;
		String id ;
		Cursor c;
		// N, P and K are summed over every chosen chemical fertilizer except the "add" entry.
		// Calculation proceeds only when a field is selected, the sums pass the branches below,
		// the annual output has at least three characters and the field has a rice variety.
		if(fertilizerList.size()>1){
			for (int i =0; i< fertilizerList.size();i++){
			Map<String, String> map = fertilizerList.get(i);
			id = map.get("id");
			// The add row is skipped by its id "0" and by its name.
			if(!id.equals("0") && !map.get("name").equals(ADD_FERTILIZER)){
				// Each fertilizer's N, P and K content is added up; the branches below only test
				// whether each sum is zero.
				c = db.queryDataById("fertilizer",id);
				N = N + c.getFloat(c.getColumnIndex("n"));
				P = P + c.getFloat(c.getColumnIndex("p"));
				K = K + c.getFloat(c.getColumnIndex("k"));
				c.close();
			}
		  }
			Log.v("Log.v", "计算目前田块实际需要用的肥料：" + "N：" + N + ";K：" + K + ";P："+P);
		}
		if(spField != null && spField.getSelectedItem() != null){
			Cursor field = (Cursor) spField.getSelectedItem();
			Cursor rice = db.queryRiceInfo(field.getString(field.getColumnIndex("_id")));
			int riceCount = rice.getCount();
			rice.close();
			 // The first matching branch shows its message. Example: one fertilizer with only N
			 // and one with only K give N≠0, P=0, K≠0, so the user is asked to add phosphorus.
			 if(N ==0 && P ==0 && K ==0){
				Toast.makeText(this, "请添加要使用的化肥！", Toast.LENGTH_SHORT).show();
			}else if(N !=0 && P ==0 && K ==0){
				Toast.makeText(this, "请添加磷肥和钾肥！", Toast.LENGTH_SHORT).show();
			}else if(N ==0 && (P !=0 && K !=0)){
				Toast.makeText(this, "请添加氮肥！", Toast.LENGTH_SHORT).show();
			}else if(N !=0 && P ==0 && K !=0){
				Toast.makeText(this, "请添加磷肥！", Toast.LENGTH_SHORT).show();
			}else if(N !=0 && P !=0 && K ==0){
				Toast.makeText(this, "请添加钾肥！", Toast.LENGTH_SHORT).show();
			}else if(N ==0 && P !=0 && K ==0){
				Toast.makeText(this, "请添加氮肥和钾肥！", Toast.LENGTH_SHORT).show();
			}else if(N ==0 && P ==0 && K !=0){
				Toast.makeText(this, "请添加氮肥和磷肥！", Toast.LENGTH_SHORT).show();
			}else if(perennialOutput.getText().toString().length()<3){
				Toast.makeText(this, "请正确输入常年产量！", Toast.LENGTH_SHORT).show();
				perennialOutput.setText("");
			}else if(riceCount == 0){
				Toast.makeText(this, "请先为田块选择水稻品种！", Toast.LENGTH_SHORT).show();
			}
			else {
				flag = true;
			}	
			
		}else{
			Toast.makeText(this, "请先添加田块！", Toast.LENGTH_SHORT).show();
		}
	
		return flag;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if (requestCode == GET_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Chooser result for the chemical grid: the returned list replaces the old one,
				// and the add row is appended again.
				fertilizerList.clear();
				  
				List<Map<String, String>> mList = (ArrayList<Map<String, String>>) data.getSerializableExtra("fertilizerList");
				fertilizerList.addAll(mList);
				addLastItem();
				adpater.notifyDataSetChanged();
			}else if(resultCode == 110){
				Bundle b = data.getExtras();
				if( b.getString("name").trim() !="" && b.getString("count").trim()!= ""){
					// Removes the trailing add row so the new row lands before the add row that is
					// appended again.
					organicFertilizerList.remove(organicFertilizerList.size()-1);
				}
				// The hint is shown while the chemical list holds only its add row.
				if(fertilizerList.size()==1){
					CustomToast.makeText_2(this.getApplicationContext(), "长按可删除指定肥料", Toast.LENGTH_LONG).show();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", b.getString("name"));
				map.put("count", b.getString("count") + KG);
				// If the name is already listed, the add row removed above is put back and nothing
				// else is added.
				for(Map<String, String> m : organicFertilizerList){
					if(m.get("name").equals(b.getString("name"))){
						addOrganicLastItem();
						CustomToast.makeText_2(this.getApplicationContext(), "已选择该肥料，点击修改数量", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				String weightStr = b.getString("count");
				float weight = Float.valueOf(weightStr);
				FertilizerObject newObj = (FertilizerObject) b.getSerializable("fertilizer");
				Cursor fertCursor = db.queryFertilizerContain(newObj.getNAME());
				// The table's per-unit content is scaled by the weight the returned object
				// carried, before that weight is replaced by the count. Example: an n of 0.5 and a
				// weight of 2 give an N of 1.0.
				float N = fertCursor.getFloat(fertCursor.getColumnIndex("n")) * newObj.getWeight();
				float P = fertCursor.getFloat(fertCursor.getColumnIndex("p")) * newObj.getWeight();
				float K = fertCursor.getFloat(fertCursor.getColumnIndex("k")) * newObj.getWeight();
				fertCursor.close();
				newObj.setN(N);
				newObj.setP(P);
				newObj.setK(K);
				newObj.setWeight(weight);
				// The object and the row are appended at the same index, keeping the two organic
				// lists aligned, and the add row goes last.
				organicFerObjList.add(newObj);
				organicFertilizerList.add(map);
				addOrganicLastItem();
				organicAdapter.notifyDataSetChanged();
			}
		}else if(requestCode == MODIFY_CODE){
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				List<FertilizerObject> list = (ArrayList<FertilizerObject>) bundle.getSerializable("list");
				// The edited list replaces the field. Row i's count text is rewritten from entry
				// i's weight, and caculateNPK recomputes that entry's nutrients.
				organicFerObjList = (ArrayList<FertilizerObject>) list;
				for(int i=0;i<list.size();i++){
					FertilizerObject ferti = list.get(i);
					Map<String, String> map = organicFertilizerList.get(i);
					map.put("count", ferti.getWeight()+KG);
					ferti.caculateNPK();
				}
				organicAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The count is "" so the add row shows no amount.
	 */
	private void addOrganicLastItem() {
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("name", ADD_ORIGNICK_FERTILIZER);
		map1.put("id", "0");
		map1.put("count", "");
		organicFertilizerList.add(map1);
	}
	
	private void addLastItem() {
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("name", ADD_FERTILIZER);
		map1.put("id", "0");
		fertilizerList.add(map1);
	}
	
	/**
	 * A button labelled 使用 switches organic use on, which shows the organic grid and relabels the
	 * chemical section; any other button hides it.
	 */
	class groupCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int radioButtonId = isUseOrganic.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) findViewById(radioButtonId);
			isUsed = rb.getText().toString().trim().equals("使用") ? HelperUtil.UsedOrganic : HelperUtil.NoUsedOrganic;
			if (isUsed == HelperUtil.UsedOrganic) {
				organicFertilizerLayout.setVisibility(View.VISIBLE);
				selectChemistry.setText(R.string.textView_ChemistryFertilizer);
			}
			if(isUsed == HelperUtil.NoUsedOrganic){
				organicFertilizerLayout.setVisibility(View.GONE);
				selectChemistry.setText(R.string.textView_fertilizer);
				
			}
		}

	}
	private class Listener implements View.OnClickListener {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left_btn:
				FertilizeProActivity.this.finish();
				break;

			case R.id.addBtn:
				intent = new Intent();
				intent.setClass(FertilizeProActivity.this, AddFieldActivity.class);
				// The request code 0 equals GET_CODE.
				startActivityForResult(intent, 0);
				break;

			case R.id.calculateBtn:
				if(choiceFertilizer()){
					intent = new Intent();
					Bundle bundle = calculateResult();
					intent.putExtras(bundle);
					intent.setClass(FertilizeProActivity.this,CalculateResultActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
				}
				break;
				
			case R.id.titlebar_right_btn:
				// onCreate re-inflates the layout, rebinds every view and seeds both lists. The
				// clear and reseed below then leave each list holding exactly one add row.
				onCreate(null);
				fertilizerList.clear();
				organicFertilizerList.clear();
				initGridView();
				break;
			default:
				break;
			}
			// Runs after every click, so the date and its label follow the current spinner
			// selection.
			updateText();
		}
	}
	

	/**
	 * Checks the annual output. More than three characters is rejected, and a three-character
	 * value must fall in the range for the field's season.
	 */
	class MyTextWatcher implements TextWatcher {

		private EditText mEditText;
		/**
		 * Captured in onTextChanged so afterTextChanged can test the new text.
		 */
		private String text;

		public MyTextWatcher(EditText mEditText) {
			this.mEditText = mEditText;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			text = s.toString();


		}

		@Override
		public void afterTextChanged(Editable s) {

			// setText("") notifies this watcher again at once, which sets text to empty, so the
			// checks below then do nothing.
			if (text.length() > 3) {
				CustomToast.makeText(getApplicationContext(),
						R.string.pelase_input_output, Toast.LENGTH_LONG).show();
				mEditText.setText("");
			}

			// Ranges: early rice 300 to 700, late rice 300 to 750, middle-late rice 300 to 800.
			// Other stage ids are not range-checked. Example: 720 for early rice is cleared, while
			// 720 for late rice is kept.
			if (!text.isEmpty() && text.length() == 3) {
				float avgOutput = Float.valueOf(text);
				if (stage_id == HelperUtil.SEASON_EARLY_RICE) {
					if (avgOutput < 300 || avgOutput > 700) {
						CustomToast.makeText(getApplicationContext(),
								R.string.pelase_input_output, Toast.LENGTH_LONG)
								.show();
						mEditText.setText("");
					}
				} else if (stage_id == HelperUtil.SEASON_LATE_RICE) {
					if (avgOutput < 300 || avgOutput > 750) {

						CustomToast.makeText(getApplicationContext(),
								R.string.pelase_input_output, Toast.LENGTH_LONG)
								.show();
						mEditText.setText("");
					}
				} else if (stage_id == HelperUtil.SEASON_MIDDLE_LATE_RICE) {
					if (avgOutput < 300 || avgOutput > 800) {

						CustomToast.makeText(getApplicationContext(),
								R.string.pelase_input_output, Toast.LENGTH_LONG)
								.show();
						mEditText.setText("");
					}
				}
			}
			// Changing the annual output re-checks an existing target against the same window the
			// target field uses: at least the annual output and at most 1.2 times it. Only a whole
			// (three-character) annual output is compared, so typing it digit by digit keeps the target.
			if(text.length() == 3 && !TextUtils.isEmpty(orderProduceEd.getText())){
				
				float orderOutput = Float.valueOf(orderProduceEd.getText().toString());
				float perenOutput = Float.valueOf(perennialOutput.getText().toString().toString());
					if(orderOutput<perenOutput){
						Toast.makeText(FertilizeProActivity.this, "目标产量过低", Toast.LENGTH_SHORT).show();
						orderProduceEd.setText("");
					}else if(orderOutput>perenOutput*1.2){
						Toast.makeText(FertilizeProActivity.this, "目标产量过高", Toast.LENGTH_SHORT).show();
						orderProduceEd.setText("");
					}
			}
		}

	}

}
