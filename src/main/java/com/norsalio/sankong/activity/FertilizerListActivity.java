/*
 * Shows fertilizer entries from the local database in grids and an autocomplete field, and hands
 * the user's choice back to the calling activity as a result. onCreate binds the views and
 * listeners, then initData reads the mode extras, and fertilizerShow fills every grid and the
 * suggestions from DBOperate cursors. In the chemical mode, taps toggle picks kept in NferList,
 * PferMap, KferMap, FHferMap and names, and confirmAdd merges them into ferList for RESULT_OK. In
 * the organic mode, or when isVisible is 1, a tap asks for an amount, and getFertilizer reads N, P
 * and K for that row, builds a FertilizerObject and finishes the screen. A long press on the FH
 * grid deletes an entry, and adding a custom entry in FertilizerCustomActivity re-runs onCreate,
 * so the grids are rebuilt.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.adapter.SearchAdapter;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FertilizerListActivity extends Activity {
	/**
	 * Grids bound by initFertilizerView: fertilizerGrid gets the getManureNameCursor rows for a
	 * type list, and grid_N, grid_P, grid_K and grid_FH get getFerNameCursor rows for categories 1
	 * to 4.
	 */
	private CustomGrid fertilizerGrid;
	private CustomGrid grid_N;
	private CustomGrid grid_P;
	private CustomGrid grid_K;
	private CustomGrid grid_FH;
	
	

	/**
	 * Section containers; initFertilizerView hides nLayout, pLayout or kLayout when its category
	 * query returns no rows.
	 */
	private LinearLayout kLayout;
	private LinearLayout pLayout;
	private LinearLayout nLayout;
	private LinearLayout fhLayout;
	private LinearLayout fertilizerCountLayout;
	private LinearLayout fertilizerLayout;
	private LinearLayout orangicFertilizerLayout;

	private Button left_btn;
	private Button right_btn;
	private Button  addFH_btn;
	private Button  confirmAdd;
	
	TextView title;
	/**
	 * When 1, fertilizerShow uses the combined view whatever fertilizerFlag is, and every tap or
	 * suggestion asks for an amount through a dialog.
	 */
	private int isVisible=0;// 普通拜访身份或施肥状态

	DBOperate db;
	/**
	 * Result list sent by confirmAdd; initFerList appends the current picks to it, and
	 * getFertilizer appends one map when the count is 0.
	 */
	private ArrayList<Map<String, String>> ferList = new ArrayList<Map<String, String>>();
	/**
	 * Nitrogen (type "1") picks, which may hold several entries, each a map with name, id,
	 * fer_Type and position.
	 */
	private ArrayList<Map<String, String>> NferList = new ArrayList<Map<String, String>>();
	/**
	 * PferMap, KferMap and FHferMap each hold at most one pick; an empty map means nothing is
	 * chosen, and changePferMap refills the same object in place.
	 */
	Map<String, String> PferMap = new HashMap<String, String>();
	Map<String, String> KferMap = new HashMap<String, String>();
	Map<String, String> FHferMap = new HashMap<String, String>();
	/**
	 * Names of the highlighted chemical cells; ItemClickListener treats a tap on a name already
	 * here as a deselect.
	 */
	private List<String> names = new ArrayList<String>();
	AutoCompleteTextView autoCompleteTextView;
	/**
	 * Read from the intent by initData, with 0 when the extra is missing.
	 */
	private int fertilizerFlag;// 1有机肥页面，0化肥

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilizer_list);
		// DBOperate is obtained once per onCreate through a DatabaseContext wrapping this
		// activity.
		db = DBOperate.getInstance(new DatabaseContext(this));	
		// Views are looked up first because setListener and initData both use the fields set in
		// initView.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		
		fertilizerGrid = (CustomGrid) findViewById(R.id.fertilizer_gridview);
		fertilizerCountLayout=(LinearLayout)findViewById(R.id.fertilizerCount);
		fertilizerLayout=(LinearLayout)findViewById(R.id.gridview_fertilizer_layout);
		orangicFertilizerLayout=(LinearLayout)findViewById(R.id.orangicFertilizerLayout);
		
		grid_K = (CustomGrid) findViewById(R.id.fertilizerK_gridview);
		grid_P = (CustomGrid) findViewById(R.id.fertilizerP_gridview);
		grid_N = (CustomGrid) findViewById(R.id.fertilizerN_gridview);
		grid_FH = (CustomGrid) findViewById(R.id.fertilizerFH_gridview);
		
		
		nLayout = (LinearLayout) findViewById(R.id.N_layout);
		kLayout = (LinearLayout) findViewById(R.id.K_Layout);
		pLayout = (LinearLayout) findViewById(R.id.P_Layout);
		fhLayout = (LinearLayout) findViewById(R.id.FH_Layout);
		
		autoCompleteTextView=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		// The left title button acts as back, and the right one is hidden but keeps its space.
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);
		addFH_btn = (Button) findViewById(R.id.btn_addFH);
		confirmAdd = (Button) findViewById(R.id.confirmAdd);
	}

	private void setListener() {
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing by back sets no result, so the caller gets RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		
		addFH_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(FertilizerListActivity.this,FertilizerCustomActivity.class);
				// The state extra is inverted relative to fertilizerFlag: "0" means organic and "1" means
				// chemical.
				if(fertilizerFlag==1){
					intent.putExtra("state", "0");//有机肥
				}else{
					intent.putExtra("state", "1");//化肥
				}				
				// Request code 100; onActivityResult reacts only to result code 20 and does not
				// check the request code.
				startActivityForResult(intent, 100);
			}
		});
		
		confirmAdd.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();	
		      
		        // The current picks are merged into ferList just before packaging, in the order
		        // nitrogen, P, K, FH.
		        initFerList();
		        System.out.println(ferList.size());
		        // ferList is an ArrayList of HashMaps, both Serializable, so it can travel in the
		        // Bundle.
		        bundle.putSerializable("fertilizerList", ferList);
		        intent.putExtras(bundle);		
		        setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		
		// Only the FH grid gets long-press deletion; the other grids only use ItemClickListener.
		grid_FH.setOnItemLongClickListener(new FertLongClick());

	}
	
	//化肥选项长按删除化肥种类
	class FertLongClick implements AdapterView.OnItemLongClickListener{

		/**
		 * Deletes the fertilizer row behind a long-pressed FH cell after a confirmation dialog.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {	
			// The grid is backed by a SimpleCursorAdapter, so the item is its cursor moved to the
			// pressed row, and "_id" is that row's key.
			Cursor cursor=(Cursor) parent.getItemAtPosition(position);
			final int fertId = cursor.getInt(cursor.getColumnIndex("_id"));
			deleteFert(fertId,position);
			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}
		
	}
	
	//删除化肥
	private void deleteFert(final int fertId,final int position){
		// Shows a confirm dialog; only the positive button touches the database.
		AlertDialog.Builder builder = new AlertDialog.Builder(FertilizerListActivity.this);
		builder.setTitle("确定删除此种肥料？");	
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			   // Removes the row from the fertilizer table, then fertilizerShow rebuilds all
			   // grids, which also clears every current pick.
			   db.deleteDateById("fertilizer", String.valueOf(fertId));
			   fertilizerShow(fertilizerFlag);
			
				          
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			         dialog.dismiss();
			           
			         }
			   });
	    builder.create().show();
		
	}
	

	//添加化肥到列表中
	private void initFerList() {
		// 氮肥有尿素或硫铵时，添加进ferList
		if (NferList.size() > 0) {
			ferList.addAll(NferList);
		}
		// Empty single-choice maps are skipped; for example two nitrogen picks and one P pick give
		// three new ferList entries.
		if (!PferMap.isEmpty()) {
			ferList.add(PferMap);
		}
		if (!KferMap.isEmpty()) {
			ferList.add(KferMap);
		}
		if (!FHferMap.isEmpty()) {
			ferList.add(FHferMap);
		}

	}
	
	//监听自定义化肥添加
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==20){
			// Result code 20 from FertilizerCustomActivity re-runs onCreate. This inflates the
			// layout again and reloads the grids from the database, and fertilizerShow drops the
			// selection, whose highlights the new cells no longer show.
			FertilizerListActivity.this.onCreate(null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 界面初始状况
	private void initData() {
		Intent intent = getIntent();
		// Without extras both values are 0, which selects the chemical-only view.
		fertilizerFlag = intent.getIntExtra("fertilizerFlag", 0);
		isVisible=intent.getIntExtra("isVisible", 0);		
		fertilizerShow(fertilizerFlag);
	}

	private void fertilizerShow(int fertilizerFlag) {
		// The grids are rebuilt below with unmarked cells, so the selection starts again with them.
		names.clear();
		NferList.clear();
		PferMap.clear();
		KferMap.clear();
		FHferMap.clear();
		// There are three modes. Chemical fertilizer only (type "1"), organic only (types 2, 6, 5,
		// 4), or, when isVisible is 1 or fertilizerFlag is any other value, both grids, with the confirm
		// button hidden.
		if (isVisible!=1&&fertilizerFlag==0) {
			autoCompleteTextView.setVisibility(View.GONE); //不显示自动填充
			orangicFertilizerLayout.setVisibility(View.GONE);//有机肥gridview不显示
			title.setText(R.string.textView_fertilizer);
			// The type array is ignored for categories 1 to 4, which query by category number; it
			// only feeds autoComplete here.
			String[] type={"1"};
			initFertilizerView(grid_N, type, 1);
			initFertilizerView(grid_P, type, 2);
			initFertilizerView(grid_K, type, 3);
			initFertilizerView(grid_FH, type, 4);
			autoComplete(type);
		} else if (isVisible!=1&&fertilizerFlag==1){
			// Organic-only mode: the chemical sections are hidden, and only fertilizerGrid, filled
			// for types 2, 6, 5 and 4, stays visible.
			fertilizerCountLayout.setVisibility(View.GONE);//化肥gridview,自定义化肥不显示
			fertilizerLayout.setVisibility(View.GONE);
			orangicFertilizerLayout.setVisibility(View.VISIBLE);
			fertilizerGrid.setVisibility(View.VISIBLE);			
			String[] type={"2","6","5","4"};
			title.setText(R.string.textView_organicFertilizer);
			// Category 0 falls to the default branch of initFertilizerView, which queries by the
			// type list.
			initFertilizerView(fertilizerGrid, type, 0);
			autoComplete(type);
			
		}else{			
			// Combined mode: every grid is filled, and because the confirm button is gone, picks
			// leave only through the amount dialog.
			confirmAdd.setVisibility(View.GONE);
			title.setText(R.string.textView_fertilizer);
			String[] type={"1"};	
			initFertilizerView(grid_N, type, 1);
			initFertilizerView(grid_P, type, 2);
			initFertilizerView(grid_K, type, 3);
			initFertilizerView(grid_FH, type, 4);
			String[] typeGrid={"2","3"};//化肥，以及有机肥	
			initFertilizerView(fertilizerGrid, typeGrid, 0);
			String[] typeAuto={"1","2","3"};//化肥，以及有机肥	
			autoComplete(typeAuto);
			
		}

	}
	
	//方案中选择化肥，显示DB中化肥种类自动填充
	private void autoComplete(String[] type) {
		// Builds suggestion maps keyed id, name and fer_Type from the rows of getManureNameCursor
		// for the given types.
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		Cursor cursor = db.getManureNameCursor(type);
		int nameColumnIndex = cursor.getColumnIndex("name");
		int idColumnIndex = cursor.getColumnIndex("_id");
		while(cursor.moveToNext()){
			String id = cursor.getString(idColumnIndex);
			String name = cursor.getString(nameColumnIndex);
			String fer_Type=cursor.getString(cursor.getColumnIndex("fer_type"));
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("id", id);
			map.put("name", name);
			map.put("fer_Type", fer_Type);
			list.add(map);
		}
		// The activity takes over the cursor's lifecycle once its rows have been copied into the
		// list.
		startManagingCursor(cursor);
		
		SearchAdapter<Map<String,String>> adapter = new SearchAdapter<Map<String, String>>(this, R.layout.adapter_search_item, list, -1);
		// Suggestions appear after a single typed character.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	       
	        // Items of the SearchAdapter are the maps built above, so the fields are read by those
	        // same keys.
	        Map<String,String> map=(Map<String, String>) arg0.getItemAtPosition(arg2);
	        String name=map.get("name");
	        String id=map.get("id");
	        String fer_Type=map.get("fer_Type");
	        
	        // In combined or organic mode the amount is asked for; in chemical mode the pick is
	        // returned at once with count 0.
	        if(isVisible==1){
	        	showDialogInfo(name,id,fer_Type);
	        }else if(fertilizerFlag==1){//有机肥
	        	showDialogInfo(name,id,fer_Type);
	        }else{//化肥
	        	// getFertilizer calls finish, so the grid refreshes that follow run on a closing
	        	// activity.
	        	getFertilizer(id,name,fer_Type,0);
				fertilizerShow(fertilizerFlag);
	        }	
	      // The typed text is cleared after any pick, so the field is empty again.
	      autoCompleteTextView.setText("");//item选后清空
	      fertilizerShow(fertilizerFlag);
	    }
		});
		
	}
	
	//添加自定义化肥量
	private void showDialogInfo(final String name,final String id,final String fer_Type) {
		// Amount dialog for an autocomplete pick; its id and type come from the suggestion map
		// instead of a cursor.
		final Dialog dialog = new Dialog(FertilizerListActivity.this,R.style.CustomFertilizerDialog);
		dialog.setContentView(R.layout.dialog_fertilizer_num);
		final TextView fertilizerName = (TextView) dialog.findViewById(R.id.fertilizerName);
		final EditText fertilizerCount = (EditText) dialog.findViewById(R.id.fertilizerCountNum);
		Button okButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
		final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);

		fertilizerName.setText(name);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ferCountStr = fertilizerCount.getText().toString().trim();
				// Empty text or a lone "." shows a toast; other text that Float.parseFloat cannot
				// read throws NumberFormatException.
				if (!ferCountStr.equals("") && !ferCountStr.equals(".") && ferCountStr != null) {
					float count = Float.parseFloat(ferCountStr);
					// Unlike showDialog, an amount of 0 is accepted here, and getFertilizer then
					// takes its RESULT_OK path with a one-item list.
					getFertilizer(id,name,fer_Type,count);	
					dialog.dismiss();
					fertilizerShow(fertilizerFlag);
				} else {
					CustomToast.makeText_2(getApplicationContext(),"请输入施肥数量", Toast.LENGTH_SHORT).show();
					
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
		
	}

	// 根据不同种类化肥在相应GridView里显示选项
	private void initFertilizerView(GridView grid,String[] type,int fertilizerType) {
		SimpleCursorAdapter sa = null;
		Cursor cursor = null;
		// Categories 1 to 4 query by category number; an empty result is closed and, for 1 to 3,
		// its section is hidden.
		switch (fertilizerType) {			
		case 1:
			cursor= db.getFerNameCursor(String.valueOf(fertilizerType));
			if(cursor.getCount()<=0){
				cursor.close();
				nLayout.setVisibility(View.GONE);
			}else{
				startManagingCursor(cursor);
			}
			
			break;
		case 2:
			cursor= db.getFerNameCursor(String.valueOf(fertilizerType));
			if(cursor.getCount()<=0){
				cursor.close();
				pLayout.setVisibility(View.GONE);
			}else{
				startManagingCursor(cursor);
			}
			break;
		case 3:
			cursor= db.getFerNameCursor(String.valueOf(fertilizerType));
			if(cursor.getCount()<=0){
				cursor.close();
				kLayout.setVisibility(View.GONE);
			}else{
				startManagingCursor(cursor);
			}
			
			break;
		// FH has no layout hidden when empty; the closed cursor still goes to the adapter below.
		case 4:
			cursor= db.getFerNameCursor(String.valueOf(fertilizerType));
			if(cursor.getCount()<=0){
				cursor.close();
			}else{
				startManagingCursor(cursor);
			}
			break;
		default:
			// Any other category number, 0 as called here, uses the manure query for the whole
			// type list.
			cursor=db.getManureNameCursor(type);
			startManagingCursor(cursor);
			break;
		}
		// Each cell shows the "name" column; SimpleCursorAdapter also needs an "_id" column in the
		// cursor.
		sa = new SimpleCursorAdapter(this,
				R.layout.adapter_fertilizerpro_item,
				cursor, new String[] {"name" }, new int[] {
						R.id.fertilizeName});
		grid.setAdapter(sa);
		// Each grid gets its own ItemClickListener, which reads the row's "fer_type" to decide
		// which selection to change.
		grid.setOnItemClickListener(new ItemClickListener());
		
	}
	
	//向NferList添加新化肥
	private void addNFerMap(Cursor cursor,int position){
		// Stores the adapter position with the pick so the cell can later be found with getChildAt
		// and unhighlighted.
		Map<String,String> newMap =new HashMap<String,String>();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int id=cursor.getInt(cursor.getColumnIndex("_id"));
		int fer_Type=cursor.getInt(cursor.getColumnIndex("fer_type"));
		newMap.put("name", name);
		newMap.put("id", String.valueOf(id));
		newMap.put("fer_Type", String.valueOf(fer_Type));	
		newMap.put("position", String.valueOf(position));
		NferList.add(newMap);
		
	}
	
	/**
	 * Removes a nitrogen pick by building an equal map; HashMap equality compares entries, so
	 * tapping cell 2 again rebuilds {name, id, fer_Type, position "2"} and removes the stored
	 * match.
	 */
	private void delNFerMap(Cursor cursor,int position){
		Map<String,String> newMap =new HashMap<String,String>();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int id=cursor.getInt(cursor.getColumnIndex("_id"));
		int fer_Type=cursor.getInt(cursor.getColumnIndex("fer_type"));
		newMap.put("name", name);
		newMap.put("id", String.valueOf(id));
		newMap.put("fer_Type", String.valueOf(fer_Type));
		newMap.put("position", String.valueOf(position));
		NferList.remove(newMap);
	}
	
	
	
	private void changePferMap(Map<String,String> newMap,Cursor cursor,int position){
		// Clears and refills the given map in place, so PferMap, KferMap or FHferMap keep the same
		// object.
		newMap.clear();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int id=cursor.getInt(cursor.getColumnIndex("_id"));
		int fer_Type=cursor.getInt(cursor.getColumnIndex("fer_type"));
		newMap.put("name", name);
		newMap.put("id", String.valueOf(id));
		newMap.put("fer_Type", String.valueOf(fer_Type));
		newMap.put("position", String.valueOf(position));
	}

	// 选择化肥并返回结果
	private void selectFertilizer(Cursor cursor) {
		int nameColumnIndex = cursor.getColumnIndex("name");
		String name = cursor.getString(nameColumnIndex);
		int idColumnIndex = cursor.getColumnIndex("_id");
		String id = cursor.getString(idColumnIndex);
		int ferTypeColumnIndex = cursor.getColumnIndex("fer_type");
		String fer_Type="";
		if (ferTypeColumnIndex != -1)
		{
			fer_Type = cursor.getString(cursor.getColumnIndex("fer_type"));
		} 
		// The row's values are copied before closing, because getFertilizer only needs the id,
		// name and type.
		cursor.close();
		getFertilizer(id,name,fer_Type,0);
		fertilizerShow(fertilizerFlag);
	}
	
	// 点击有机肥GridView，弹窗修改施肥量
	private void showDialog(Cursor cursor) {
		final Dialog dialog = new Dialog(FertilizerListActivity.this,R.style.CustomFertilizerDialog);
		dialog.setContentView(R.layout.dialog_fertilizer_num);
		final TextView fertilizerName = (TextView) dialog.findViewById(R.id.fertilizerName);
		final EditText fertilizerCount = (EditText) dialog.findViewById(R.id.fertilizerCountNum);
		Button okButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
		final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);

		int nameColumnIndex = cursor.getColumnIndex("name");
		final String name = cursor.getString(nameColumnIndex);
		// The row is saved so the OK handler can move the cursor back to the tapped entry.
		final int row = cursor.getPosition();
		fertilizerName.setText(name);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ferCountStr = fertilizerCount.getText().toString().trim();
				if (!ferCountStr.equals("") && !ferCountStr.equals(".") && ferCountStr != null) {
					float count = Float.parseFloat(ferCountStr);
					// Zero is rejected here with a toast and the field is cleared, so this dialog
					// always returns a nonzero amount with code 110.
					if (count == 0) {
						CustomToast.makeText_2(getApplicationContext(),"施肥数量不正确", Toast.LENGTH_SHORT).show();
						
						fertilizerCount.setText("");
					} else {
						// The adapter shares this cursor and may have moved it since the tap.
						cursor.moveToPosition(row);
						int idColumnIndex = cursor.getColumnIndex("_id");
						String id = cursor.getString(idColumnIndex);
						int ferTypeColumnIndex = cursor.getColumnIndex("fer_type");
						String fer_Type="";
						if (ferTypeColumnIndex != -1)
						{
							fer_Type = cursor.getString(cursor.getColumnIndex("fer_type"));
						}

						// The values are read before closing; getFertilizer opens its own cursor
						// by id.
						cursor.close();

						getFertilizer(id,name,fer_Type,count);	
						fertilizerShow(fertilizerFlag);
						dialog.dismiss();
					}

				} else {
					CustomToast.makeText_2(getApplicationContext(),"请输入施肥数量", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void getFertilizer(String id,String name,String fer_Type, float count) {
		FertilizerObject fertilizer = new FertilizerObject();
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        // Count is stored as text, for example 12.5f becomes "12.5".
        bundle.putString("count",String.valueOf(count));
        // Reads the n, p and k columns of the fertilizer row with this id into the object's unit
        // values.
        Cursor cur = db.queryDataById("fertilizer", id);
        FertilizerObject.UnitNPK unitNPK = fertilizer.getUnitNPK();
		unitNPK.setN(cur.getFloat(cur.getColumnIndex("n")));
		unitNPK.setP(cur.getFloat(cur.getColumnIndex("p")));
	    unitNPK.setK(cur.getFloat(cur.getColumnIndex("k")));
	    
	    // caculateNPK runs after all three unit values are set; name and weight are set
	    // afterwards.
	    fertilizer.caculateNPK();
        fertilizer.setNAME(name);
        fertilizer.setWeight(count);
        cur.close();
        bundle.putSerializable("fertilizer", fertilizer);	
		bundle.putString("name", name);
		bundle.putString("id", id);
		bundle.putString("fer_Type", fer_Type);
        
        intent.putExtras(bundle);
        // A count of 0 means the item was picked without an amount, and the result is RESULT_OK
        // with a "fertilizerList" of this one fertilizer, as confirmAdd returns its selection.
        // Any other amount gives result code 110. The count is sent as String.valueOf(float), so
        // 25 becomes "25.0" and 0 becomes "0.0".
        if(count==0){
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("id", id);
        	map.put("name", name);
        	map.put("fer_Type", fer_Type);
        	ferList.add(map);
        	intent.putExtra("fertilizerList", ferList);
            setResult(Activity.RESULT_OK, intent);
        }else{
        	setResult(110, intent);
        }
        	
		// Every pick through this method closes the screen. The caller receives this one
		// fertilizer, not a selection built by confirmAdd.
		finish();
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
		
//点击GridView选中或取消化肥，已选中的再次点击则取消并恢复背景，
//硫铵与尿素、碳铵不能同时选中，
//有机肥或isVisible为1时弹窗填写施肥量
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The tapped cell's cursor row gives the name and "fer_type" that choose the branch
			// below.
			Cursor cursor=(Cursor) parent.getItemAtPosition(position);
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String fer_Type=cursor.getString(cursor.getColumnIndex("fer_type"));
			
			if(isVisible==1||fertilizerFlag==1){			
				showDialog(cursor);
			}else{
				// A tap on a highlighted name deselects it: the border comes back, and its list
				// entry or single map is cleared.
				if (names.contains(name)) {
					if(fer_Type.equals("1")){
						view.setBackgroundResource(R.drawable.field_border);
						// Nitrogen may hold several picks, so only the matching entry is removed,
						// not the whole list.
						delNFerMap(cursor,position);
					}else if(fer_Type.equals("2")){
						view.setBackgroundResource(R.drawable.field_border);
						PferMap.clear();
					}else if(fer_Type.equals("3")){
						view.setBackgroundResource(R.drawable.field_border);
						KferMap.clear();
					}else if(fer_Type.equals("4")){
						view.setBackgroundResource(R.drawable.field_border);
						FHferMap.clear();
					}
					names.remove(name);
				} else {
					if(fer_Type.equals("1")){//尿素和硫铵不能同时出现
						// Choosing 碳铵 or 尿素 drops an earlier 硫铵 pick and restores its cell, then
						// leaves the loop at once.
						if(name.equals("碳铵")||name.equals("尿素")){
							for(Map<String,String> map:NferList){
								if(map.containsValue("硫铵")){
									String oldPosition=map.get("position");									
									// The stored position picks the grid's child view for the old
									// cell.
									View oldView=grid_N.getChildAt(Integer.valueOf(oldPosition));
									oldView.setBackgroundResource(R.drawable.field_border);
									names.remove(map.get("name"));
									NferList.remove(map);								
									break;
								}
							}
						}
						if(name.equals("硫铵")){
							for(Map<String,String> map:NferList){
								if(!map.containsValue("碳铵")){
									String oldPosition=map.get("position");									
									View oldView=grid_N.getChildAt(Integer.valueOf(oldPosition));
									oldView.setBackgroundResource(R.drawable.field_border);
									names.remove(map.get("name"));									
								}
								if(map.containsValue("碳铵")){
									String oldPosition=map.get("position");									
									View oldView=grid_N.getChildAt(Integer.valueOf(oldPosition));
									oldView.setBackgroundResource(R.drawable.field_border);
									names.remove(map.get("name"));									
								}
							}
							// This loop resets the cell and name of every earlier nitrogen choice (碳铵
							// in the second branch), and never removes from NferList while iterating.
							// The clear afterwards empties the whole nitrogen list.
							NferList.clear();	
						}
						addNFerMap(cursor, position);
						// Marks the cell as chosen with a semi-transparent green in #AARRGGBB
						// form.
						view.setBackgroundColor(Color.parseColor("#88008800"));
						names.add(name);	
						
					}else if(fer_Type.equals("2")){
						// Single-choice section: an earlier P pick is unhighlighted and its name
						// dropped before being replaced.
						if(!PferMap.isEmpty()){
							String oldPosition=PferMap.get("position");									
							View oldView=grid_P.getChildAt(Integer.valueOf(oldPosition));
							oldView.setBackgroundResource(R.drawable.field_border);
							names.remove(PferMap.get("name"));
							
						}
						changePferMap(PferMap,cursor,position);
						view.setBackgroundColor(Color.parseColor("#88008800"));
						names.add(name);
					}else if(fer_Type.equals("3")){
						// Same replace rule as P, for the K grid.
						if(!KferMap.isEmpty()){
							String oldPosition=KferMap.get("position");									
							View oldView=grid_K.getChildAt(Integer.valueOf(oldPosition));
							oldView.setBackgroundResource(R.drawable.field_border);
							names.remove(KferMap.get("name"));
							
						}
						changePferMap(KferMap,cursor,position);
						view.setBackgroundColor(Color.parseColor("#88008800"));
						names.add(name);
					}else if(fer_Type.equals("4")){
						// Same replace rule as P, for the FH grid.
						if(!FHferMap.isEmpty()){
							String oldPosition=FHferMap.get("position");									
							View oldView=grid_FH.getChildAt(Integer.valueOf(oldPosition));
							oldView.setBackgroundResource(R.drawable.field_border);
							names.remove(FHferMap.get("name"));
							
						}
						changePferMap(FHferMap,cursor,position);
						view.setBackgroundColor(Color.parseColor("#88008800"));
						names.add(name);
					}					
				}		
			}	
			
	}

}
}
