/*
 * Lets the user pick farm manures and chemical fertilizers in two grids and then starts a
 * fertilizer-scheme calculation. Each grid is backed by its own list, and each list ends with an
 * "add" placeholder item that addFarmLast/addChemLast append. Choices come back through
 * onActivityResult from FertilizerListActivity or PrecorpModifyActivity. When the activity returns
 * to the foreground, onResume rebuilds both adapters and puts the placeholders back. The "next"
 * button strips the placeholders and hands both lists to CalItemManager before running
 * CalManurSchemeTask.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.NewConstant;
import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.adapter.FertAdapter;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.operate.CalManurSchemeTask;
import com.norsalio.sankong.operate.FertOperate;
import com.norsalio.sankong.operate.ManurScheme;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFertChoiceActivity extends Activity {
	
	private Button backBtn;
	/**
	 * Farm-manure list shown in farmFertGv; its last element is normally the AddFarmFert
	 * placeholder.
	 */
	private ArrayList<FertilizerObject> farmFerts = new ArrayList<FertilizerObject>();
	private FertAdapter farmFertAdapter;
	private CustomGrid farmFertGv;
	private CustomGrid chemicalFertGv;
	private FertAdapter chemFertAdapter;
	/**
	 * Chemical-fertilizer list shown in chemicalFertGv; its last element is normally the
	 * AddChemFert placeholder.
	 */
	private ArrayList<FertilizerObject> chemFerts =new ArrayList<FertilizerObject>();;
	private Button returnBtn;
	private Button nextBtn;
	private DBOperate db;
	
	/** 选择肥料的请求码 */
	private static final int GET_CODE = 0;
	/** 修改农家肥列表的请求码 */
	private static final int MODIFY_CODE = 1;
	
	 @Override 
     protected void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         setContentView(R.layout.new_activity_select_fertilize);  
         db = DBOperate.getInstance(new DatabaseContext(this));
         initView();
         setListener();
	 }

	/**
	 * When returning from another activity, onActivityResult runs before this. New adapters are
	 * then built over the current list fields, so a replaced farmFerts list is picked up. Any
	 * placeholder removed before launching another screen is also restored here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initFarmFertGv();
		initChemFertGv();
	}
	 
	 private void initFarmFertGv(){
		 farmFertAdapter = new FertAdapter(this,NewConstant.AddFarmFert,farmFerts,NewConstant.WeightFlag);
		 farmFertGv.setAdapter(farmFertAdapter);
		 addFarmLast();
	 }
	 
	 private void initChemFertGv(){
		 chemFertAdapter = new FertAdapter(this,NewConstant.AddChemFert,chemFerts,NewConstant.NoWeightFlag);
		 chemicalFertGv.setAdapter(chemFertAdapter);
		 addChemLast();
	 }
	/**
	 * 添加选择/添加农家肥这一项
	 */
	private void addFarmLast(){
		// The placeholder is appended only when the list is empty or its last item is not already
		// the placeholder, so repeated calls add at most one.
		if(farmFerts.size() == 0 || !farmFerts.get(farmFerts.size()-1).getNAME().equals(NewConstant.AddFarmFert)){
			FertilizerObject lastFert = new FertilizerObject(NewConstant.AddFarmFert,0);
			farmFerts.add(lastFert);
		}
		farmFertAdapter.notifyDataSetChanged();
	}
	 /**
	  * 添加选择/添加化肥这一项
	  */
	private void addChemLast(){
		// Same rule as addFarmLast: at most one AddChemFert placeholder, always kept at the end.
		if(chemFerts.size() == 0 || !chemFerts.get(chemFerts.size()-1).getNAME().equals(NewConstant.AddChemFert)){
			FertilizerObject lastFert = new FertilizerObject(NewConstant.AddChemFert,0);
			chemFerts.add(lastFert);
		}
		chemFertAdapter.notifyDataSetChanged();
	}
	
	//初始化界面控件
	private void initView() {

		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.new_select_fert_info);
		((Button)findViewById(R.id.titlebar_right_btn)).setVisibility(View.INVISIBLE);
		backBtn =  (Button)findViewById(R.id.titlebar_left_btn);
		backBtn.setBackgroundResource(R.drawable.backbutton);
		farmFertGv = (CustomGrid)findViewById(R.id.farm_fert_gridview);
		chemicalFertGv = (CustomGrid)findViewById(R.id.chemical_fert_gridview);
		returnBtn = (Button)findViewById(R.id.btn_return);
		nextBtn = (Button)findViewById(R.id.btn_next);
	}
	
	/** 删除记录时的对话框 */
	private void deleteFertilizer(final List<FertilizerObject> fertilizerList, final FertAdapter adpater, final int position) {
		// The position comes from the grid, so it indexes the same list. Long-click handlers never
		// pass the placeholder's position.
		AlertDialog.Builder b = new AlertDialog.Builder(NewFertChoiceActivity.this);
		b.setTitle("你确定要删除么？");
		b.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fertilizerList.remove(position);
				adpater.notifyDataSetChanged();
			}
		});
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.create().show();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both grids launch FertilizerListActivity with GET_CODE, so the result code tells them
		// apart: RESULT_OK carries a chemical list and 110 carries one farm manure.
		if (requestCode == GET_CODE) {
			switch (resultCode) {
			case RESULT_OK: {
				// The chemical selection is replaced as a whole. The returned maps are converted
				// by FertOperate.formatFerts, and then the placeholder is appended again.
				chemFerts.clear();
				List<Map<String, String>> fertMaps = (List<Map<String, String>>) data.getSerializableExtra("fertilizerList");
				List<FertilizerObject> newChemFerts = FertOperate.formatFerts(fertMaps, db);
				chemFerts.addAll(newChemFerts);
				addChemLast();
			}	
			break;
			//当resultCode是110的时候，是属于单个农家肥的选取
			case 110: {
				Bundle b = data.getExtras();
				// A size of 1 means only the placeholder is present, so this hint is shown just
				// before the first farm manure is added.
				if (farmFerts.size() == 1) {
					CustomToast.makeText_2(getApplicationContext(), "长按可删除指定肥料", Toast.LENGTH_LONG).show();
				}
				// A manure with the same name as one already chosen is rejected. Returning here
				// skips the add and addFarmLast, leaving the list unchanged.
				boolean hasThisFert = FertOperate.hasEqualNameFert(farmFerts, b.getString("name"));
				if (hasThisFert) {
					CustomToast.makeText_2(getApplicationContext(), "已选择该肥料，点击修改数量", Toast.LENGTH_SHORT).show();
					return;
				}
				//获取所选肥料的数量
				String weightStr = b.getString("count");
				//stirng 转化为float类型
				float weight = Float.valueOf(weightStr);
				FertilizerObject newObj = (FertilizerObject) b.getSerializable("fertilizer");
				//往db里面查询肥料名称的所在的信息
				Cursor fertCursor = db.queryFertilizerContain(newObj.getNAME());
				float N = fertCursor.getFloat(fertCursor.getColumnIndex("n"));
				float P = fertCursor.getFloat(fertCursor.getColumnIndex("p"));
				float K = fertCursor.getFloat(fertCursor.getColumnIndex("k"));
				fertCursor.close();
				newObj.setN(N);
				newObj.setP(P);
				newObj.setK(K);
				newObj.setWeight(weight);
				// New manures go to the front, so the placeholder stays last.
				farmFerts.add(0, newObj);
				addFarmLast();
			}
			break;
			
			default:
				break;
			}
		}
		
		if (requestCode == MODIFY_CODE) {
			if (resultCode == RESULT_OK) {
				// The field now points to the edited list from PrecorpModifyActivity, while
				// farmFertAdapter still holds the old list. The onResume that follows rebinds the
				// grid to this new list.
				farmFerts = (ArrayList<FertilizerObject>) data.getExtras().getSerializable("list");
				addFarmLast();
			}
		}

	}

	/** 设置监听，各个区域的按钮单撃时间 */
	private void setListener() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		farmFertGv.setOnItemClickListener(new FarmFertItemClick());
		farmFertGv.setOnItemLongClickListener(new FarmFertItemLongClick());
		
		chemicalFertGv.setOnItemClickListener(new ChemFertItemClick());
		chemicalFertGv.setOnItemLongClickListener(new ChemFertItemLongClick());
		
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
		nextBtn.setOnClickListener(new CalManurSchemeClick());
	}
	/** 选择/添加化肥，grid view 条目的点击时间 */
	class ChemFertItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FertilizerObject chemFart = (FertilizerObject) parent
					.getItemAtPosition(position);
			// Only the placeholder opens the chooser. Tapping a fertilizer that is already chosen
			// does nothing.
			if (chemFart.getNAME().contains(NewConstant.AddChemFert)) {
				Intent intent = new Intent(NewFertChoiceActivity.this,
						FertilizerListActivity.class);
				// A fertilizerFlag of 0 asks the list screen for chemical fertilizers; the farm
				// grid sends 1.
				intent.putExtra("fertilizerFlag", 0);
				intent.putExtra("isVisible", 0);
				startActivityForResult(intent, GET_CODE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}

	}
	
	/** 选择/添加化肥，长按事件 */
	class ChemFertItemLongClick implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			FertilizerObject chemFert = (FertilizerObject) parent.getItemAtPosition(position);
			// The placeholder cannot be deleted. Returning true consumes the long press, so no
			// click event follows it.
			if (!chemFert.getNAME().contains(NewConstant.AddChemFert)) {
				deleteFertilizer(chemFerts,chemFertAdapter,position);
			}
			return true;
		}

	}
	
	/** 选择/添加农家肥，单击事件 */
	class FarmFertItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FertilizerObject farmFert = (FertilizerObject) parent
					.getItemAtPosition(position);
			// Tapping the placeholder opens the manure chooser. Tapping any chosen manure opens
			// the editor for the whole list instead.
			if (farmFert.getNAME().contains(NewConstant.AddFarmFert)) {
				Intent intent = new Intent(NewFertChoiceActivity.this,
						FertilizerListActivity.class);
				intent.putExtra("isVisible", 0);
				intent.putExtra("fertilizerFlag", 1);
				startActivityForResult(intent, GET_CODE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}else{
				Bundle bundle = new Bundle();
				// The placeholder is removed so the editor receives only real manures. If the
				// editor returns without RESULT_OK, onResume puts the placeholder back.
				farmFerts.remove(farmFerts.size()-1);
				bundle.putSerializable("list",farmFerts);
				Intent intent = new Intent(NewFertChoiceActivity.this,PrecorpModifyActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, MODIFY_CODE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}

	}
	
	/** 选择/添加农家肥，长按事件 */
	class FarmFertItemLongClick implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			FertilizerObject farmFert = (FertilizerObject) parent.getItemAtPosition(position);
			// The placeholder is excluded from deletion, as in the chemical grid.
			if (!farmFert.getNAME().contains(NewConstant.AddFarmFert)) {
				deleteFertilizer(farmFerts,farmFertAdapter,position);
			}
			return true;
		}

	}
	
	/** 计算专属配方 */
	class CalManurSchemeClick implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			//将化肥用量清零
			for (FertilizerObject chemFert : chemFerts) {
				if (chemFert.getWeight()>0) {
					chemFert.setWeight(0);
				}
			}
			// This assumes each list still ends with its placeholder, which
			// addFarmLast/addChemLast maintain. The removed placeholders are added again by
			// onResume when the user comes back.
			farmFerts.remove(farmFerts.size()-1);
			chemFerts.remove(chemFerts.size()-1);
			CalItemManager.replaceFarmFerts(farmFerts);
			CalItemManager.replaceChemFerts(chemFerts);
			// CalManurSchemeTask calls getScheme with the computed result bundle, which is
			// forwarded to NewManurSchemeActivity.
			new CalManurSchemeTask(NewFertChoiceActivity.this).execute(new ManurScheme() {
				@Override
				public void getScheme(Bundle bundle) {
					Intent intent = new Intent(NewFertChoiceActivity.this, NewManurSchemeActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
		}
		
	}
}
