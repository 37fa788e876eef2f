/*
 * Shows a computed fertilizing scheme for one field, lets the user get its price, and saves it as
 * a row in the local database. onCreate reads the launching intent's extras and turns the chosen
 * fertilizer id/name maps into FertilizerObjects with N, P and K read from the fertilizer table.
 * HelperUtil then builds text for each stage, stages with no text are hidden, and a ContentValues
 * row is prepared for saving. The cost button sends the used fertilizer weights to
 * CalculateCostActivity, and the price it returns is shown on resume. Either save button writes
 * the row on a worker thread and reports the outcome through the handler.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculateResultActivity extends Activity {
	
	private LinearLayout jfLayout, mfLayout, fnfLayout, sfLayout, lfLayout;
	private Button btnOK,justRestoreSchema;
	private TextView title, breedContent, outputContent,
			breedSeasonContent, totalfertilizerNum, preFertContent, nongjFertContent, preBackContent,
			basefertilizerContent, seedfertilizerContent, 
			feiniefeiContent, huifeiContent, lifeiContent;
	private LinearLayout no_calculate_ll;
	private Button left_btn,right_btn, calculateCostBtn;
	private TableRow TabfanganCost;
	private TextView fanganCost;
	private ArrayList<Map<String, Object>> jfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> syqList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> fnfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> sfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> lfList = new ArrayList<Map<String, Object>>();
	/**
	 * Fertilizer name to weight, filled on each cost-button click; keyed by name, so two used
	 * fertilizers with the same name keep only the last weight put.
	 */
	private Map<String, Object> allFertilizer;
	private long id;
	/**
	 * Row built by initInentData; each save button adds state and cost to it just before
	 * inserting.
	 */
	private ContentValues values;
	private DBOperate db;
	private CustomProgressDialog dialog = null;
	/**
	 * Stays 0 until the cost screen returns a price through onActivityResult.
	 */
	private float cost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_result);
		cost = 0;
		// db must exist before initInentData, which queries it through getCurrFertList; initView
		// must also run first, because initInentData writes into the views.
		db = DBOperate.getInstance(new DatabaseContext(this));
		allFertilizer = new HashMap<String, Object>();
		initView();
		initInentData();
		setListener();
		onResumeCost();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android delivers onActivityResult before onResume, so a price just returned by the cost
		// screen is already in cost here.
		onResumeCost();
		// The totals are rebuilt from the used fertilizers on every cost-button click, so they are
		// cleared here; without this, each return from the cost screen would add the same amounts
		// again.
		allFertilizer.clear();
	}
	
	private void onResumeCost(){
		// A price of 0 or less leaves the cost row and the OK button as they already are; only a
		// positive price shows them and makes OK clickable.
		if(cost > 0){
			TabfanganCost.setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setClickable(true);
			fanganCost.setText(cost + "元");
		}
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.calculate_title);
		
		breedContent = (TextView) findViewById(R.id.breedContent);
		outputContent = (TextView) findViewById(R.id.outputContent);
		breedSeasonContent = (TextView) findViewById(R.id.breedSeasonContent);
		totalfertilizerNum = (TextView) findViewById(R.id.totalfertilizerNum);
		
		preFertContent = (TextView) findViewById(R.id.preFertContent);
		nongjFertContent = (TextView) findViewById(R.id.nongjFertContent);
		preBackContent = (TextView) findViewById(R.id.preBackContent);
		
		
		basefertilizerContent = (TextView) findViewById(R.id.basefertilizerContent);
		seedfertilizerContent = (TextView) findViewById(R.id.seedfertilizerContent);
		
		feiniefeiContent = (TextView) findViewById(R.id.feiniefeiContent);
		huifeiContent = (TextView) findViewById(R.id.huifeiContent);
		lifeiContent = (TextView) findViewById(R.id.lifeiContent);
		
		
		
		jfLayout = (LinearLayout) findViewById(R.id.jfLayout);
		mfLayout = (LinearLayout) findViewById(R.id.mfLayout);
		fnfLayout = (LinearLayout) findViewById(R.id.fnfLayout);
		sfLayout = (LinearLayout) findViewById(R.id.sfLayout);
		lfLayout = (LinearLayout) findViewById(R.id.lfLayout);

		btnOK = (Button) findViewById(R.id.calculate_btnOK);
		
		TabfanganCost = (TableRow) findViewById(R.id.TabfanganCost);
		fanganCost = (TextView) findViewById(R.id.fanganCost);
		
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		no_calculate_ll = (LinearLayout) findViewById(R.id.no_calculate_ll);
		
		calculateCostBtn = (Button) findViewById(R.id.calculate_cost_btn);
		justRestoreSchema = (Button) findViewById(R.id.restore_this_schema);
		
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Needs the intent to carry extras; with none, bundle is null and the first getString throws.
	 */
	private ContentValues initInentData() {
		Intent intent = getIntent(); 
        Bundle bundle = intent.getExtras(); 
        String field = bundle.getString("fieldID");
        String pre_crop = bundle.getString("pre_crop");
        float pre_back = bundle.getFloat("pre_back");
        int plantID = bundle.getInt("plantID");
        String fertAmount = "";
        String riceCropType = bundle.getString("riceType");
        String strFertilizerSum = bundle.getString("fertilizerSum");
        String nongjiafei = bundle.getString("nongjiafei");
        String goalOutputStr = bundle.getString("goalOutput");
        String plant = "";
        ManuringSchemeObject manuring = (ManuringSchemeObject)bundle.getSerializable("manuringScheme");
        @SuppressWarnings("unchecked")
		List<Map<String, String>> fertMaps = (List<Map<String, String>>)bundle.getSerializable("map");
		List<FertilizerObject> ferts = getCurrFertList(fertMaps);
		// The scheme adds each stage's amounts onto CalItemManager's chemical list (a second copy, as
		// the scheme changes ferts); the cost button reads the totals from there.
		CalItemManager.replaceChemFerts((ArrayList<FertilizerObject>) getCurrFertList(fertMaps));
        
        plant = bundle.getString("stage_name");
        
        preFertContent.setText(fertAmount);
        // The previous-crop line is filled only when a crop name is present and its amount is
        // positive; for example, pre_back 0 leaves the view untouched.
        if (pre_crop != null && pre_back > 0) {
			preBackContent.setText(pre_crop + " " + pre_back + "kg/亩");
		}

		nongjFertContent.setText(nongjiafei);
		
		// 显示基本数据
		if(plantID == HelperUtil.PLANTING_PATTERN_YZD){
			mfLayout.setVisibility(View.GONE);
		}else{
			lfLayout.setVisibility(View.GONE);
		}

		breedContent.setText(riceCropType);//品种类型
		breedSeasonContent.setText(plant);
		outputContent.setText(goalOutputStr + getResources().getString(R.string.kg_banbo));
		totalfertilizerNum.setText(strFertilizerSum);
		
		
		Map<String, String> stageSchemes = HelperUtil.calStageManurSchemes(manuring, ferts, plantID);
		String jfInfo = stageSchemes.get("jfscheme");
		String mfInfo = stageSchemes.get("mfscheme");
		String nfInfo = stageSchemes.get("nfscheme");
		String sfInfo = stageSchemes.get("sfscheme");
		String lfInfo = stageSchemes.get("lfscheme");
		
		// Null or empty stage text hides that stage's whole row, while values below still stores
		// that same text for the stage.
		if (TextUtils.isEmpty(jfInfo)) {
			jfLayout.setVisibility(View.GONE);
		} else
			basefertilizerContent.setText(jfInfo);
		if (TextUtils.isEmpty(mfInfo)) {
			mfLayout.setVisibility(View.GONE);
		} else
			seedfertilizerContent.setText(mfInfo);
		if (TextUtils.isEmpty(nfInfo)) {
			fnfLayout.setVisibility(View.GONE);
		} else
			feiniefeiContent.setText(nfInfo);
		if (TextUtils.isEmpty(sfInfo)) {
			sfLayout.setVisibility(View.GONE);
		} else
			huifeiContent.setText(sfInfo);
		if (TextUtils.isEmpty(lfInfo)) {
			lfLayout.setVisibility(View.GONE);
		} else
			lifeiContent.setText(lfInfo);

		
		// Column names of the fertilization_schedule row; localDatabase later adds add_id, and the
		// save buttons add state and cost.
		values = new ContentValues();
		values.put("field_id", field);
		values.put("njf", nongjiafei);
		values.put("jf", jfInfo);
		values.put("mf", mfInfo);
		values.put("bnf", nfInfo);
		values.put("sf", sfInfo);
		values.put("lf", lfInfo);
        
        return values;
	}
	
	/**
	 * 根据配方中的肥料ID查询所选肥料的信息
	 */
  private List<FertilizerObject> getCurrFertList(List<Map<String,String>> fertList){
    List<FertilizerObject> currFertList = new ArrayList<FertilizerObject>();
    // Each map must hold both "name" and "id", or trim() throws; entries whose trimmed name is "+"
    // or whose trimmed id is "0" are skipped without a lookup.
    for(Map<String,String> fertMap : fertList){
		if (!fertMap.get("name").trim().equals("+")
				&& !fertMap.get("id").trim().equals("0")) {
			String name = fertMap.get("name");
			String id = fertMap.get("id");
			Cursor cursor = db.queryDataById("fertilizer", id);
				// Only the first row found is read; an id with no row is dropped, so the result
				// can be shorter than the input list.
				if(cursor.moveToFirst()){
					int fertType = cursor.getInt(cursor.getColumnIndex("fer_type"));
					float percentN = cursor.getFloat(cursor.getColumnIndex("n"));
					float percentP = cursor.getFloat(cursor.getColumnIndex("p"));
					float percentK = cursor.getFloat(cursor.getColumnIndex("k"));
					FertilizerObject fert = new FertilizerObject();
					fert.setN(percentN);
					fert.setP(percentP);
					fert.setK(percentK);
					fert.setNAME(name);
					fert.setFER_TYPE(fertType);
					currFertList.add(fert);
				}
			}
		}
		return currFertList;
	}
	
	/**
	 * 保存数据到数据库
	 * @param values
	 * @return 新记录的ID（插入失败为-1），已满5条时返回0
	 */
	private long localDatabase(ContentValues values){
		String field = values.getAsString("field_id");
		int insert_id = 0;
		Cursor cu = db.queryFertiliScheduleInfo(field);
		// At most five schedules per field: with five or more rows nothing is inserted and 0 comes
		// back, which the handler shows as the storage-full message.
		if(cu.getCount() < 5){
			while(cu.moveToNext()){
				int oldId = cu.getInt(cu.getColumnIndex("add_id"));
				// Keeps the largest add_id seen, starting from 0; for stored add_ids 1, 3, 2 it
				// ends at 3.
				if(insert_id <= oldId){
					insert_id = oldId;
				}else{
					continue;
				}
			}
			// Continuing the example, the new row gets add_id 4; a field with no rows gets 1.
			values.put("add_id", insert_id + 1);
			// The insert result is also kept in the id field and is passed back as the return
			// value.
			id = db.insertData("fertilization_schedule", values);
			cu.close();
			return id;
		}else{
			cu.close();
			return 0;
		}
	}
	
	// 将带费用的方案保存到本地数据库
	private void onlineCalculateResult() {
		SKApplication applicationContext = (SKApplication) getApplicationContext();
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		// The insert runs off the UI thread; its result reaches the handler as msg.arg1 with what
		// = -1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				values.put("state", 1);
				values.put("cost", cost);
				long returnId = localDatabase(values);
				Message msg = Message.obtain();
				msg.what = -1;
				msg.arg1 = (int)returnId;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog shown by either save is closed first, whatever the message code.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case -2:
				Toast.makeText(CalculateResultActivity.this, R.string.server_back_error,
						Toast.LENGTH_SHORT).show();
				break;
			// Result of the OK button save: the button is greyed and made unclickable, then arg1
			// is read as 0 for full, -1 for a failed insert, and anything else for success.
			case -1:
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				if (msg.arg1 == 0) {
					CustomToast.makeText(getApplicationContext(),
							R.string.storage_enough, Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == -1) {
					Toast.makeText(CalculateResultActivity.this, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CalculateResultActivity.this, R.string.storage_success_local,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				Toast.makeText(CalculateResultActivity.this, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				break;
				
			// Result of the save-with-zero-cost button; same arg1 codes as -1, but this button is
			// the one greyed and disabled.
			case 3:
				//仅保存肥料配方为历史记录，通过此不需要计算的历史中的方案。
				justRestoreSchema.setBackgroundColor(Color.parseColor("#66000000"));
				justRestoreSchema.setClickable(false);
				if (msg.arg1 == 0) {
					CustomToast.makeText(getApplicationContext(),
							R.string.storage_enough, Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == -1) {
					Toast.makeText(CalculateResultActivity.this, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CalculateResultActivity.this, R.string.storage_success_local,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	
	private void setListener(){
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onlineCalculateResult();
			}
		});
		
		calculateCostBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only fertilizers with a positive weight are sent; the map is cleared in
				// onResume, so each visit starts from empty.
				for (FertilizerObject fert : CalItemManager.getUsedFerts()) {
					if (fert.getWeight() > 0.0f) {
						allFertilizer.put(fert.getNAME(), fert.getWeight());
					}
				}
				for(String str : allFertilizer.keySet()){
					// Each weight becomes a float extra keyed by the fertilizer's name, which is
					// what the cost screen receives.
					bundle.putFloat(str, (Float) allFertilizer.get(str));
				}
				intent.putExtras(bundle);
			    intent.setClass(CalculateResultActivity.this, CalculateCostActivity.class);
			    // Request code 101 is the only one onActivityResult accepts.
			    startActivityForResult(intent, 101);
			    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 上一步
				finish();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() { // 完成
			@Override
			public void onClick(View v) {
				// Starts the home screen without finish(), so this activity stays on the back
				// stack.
				startActivity(new Intent(CalculateResultActivity.this, HomeActivity.class));
			}
		});
		
		justRestoreSchema.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog = CustomProgressDialog.createDialog(CalculateResultActivity.this);
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						values.put("state", 1);
						// Saves the same row with cost 0, so no pass through the cost screen is
						// needed; the handler gets what = 3.
						values.put("cost", 0);
						long returnId = localDatabase(values);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = (int)returnId;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent is ignored, leaving cost and the no-calculation layout as they were.
		if(requestCode == 101 && data != null){
			no_calculate_ll.setVisibility(View.GONE);
			// Assumes the result intent has extras; a missing "cost" key reads as 0, which
			// onResumeCost does not show.
			cost = data.getExtras().getFloat("cost");
		}
	}
	
	private void clearList(){
		jfList.clear();
		syqList.clear();
		fnfList.clear();
		sfList.clear();
		lfList.clear();
	}
	/*
	 * 获取相应的肥料和它对应的数量
	 */
	private void getAllManuringSystem(ArrayList<Map<String, Object>> aList){
		for(Map<String, Object> m : aList){
			String nameFertilizer = (String)m.get("name");
			float countFertilizer;
			if(allFertilizer.containsKey(nameFertilizer)){
				countFertilizer = (Float) allFertilizer.get(nameFertilizer);
				countFertilizer += (Float)m.get("count");
				allFertilizer.put(nameFertilizer, countFertilizer);
			}else{
				countFertilizer = (Float)m.get("count");
				allFertilizer.put(nameFertilizer, countFertilizer);
			}
					
		}
	}
}
