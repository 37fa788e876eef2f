/*
 * A form for entering or reusing a rice field's details: name, size, planting manner, N/P/K lack
 * outputs, yearly and target output, and the preceding crop with its fertilizers and returned
 * straw. It checks the input, can save it to the field, pre_crop and pre_fertilizer tables, and
 * then passes the field to CalItemManager and opens NewRiceDetailActivity. onCreate builds the
 * views, the crop spinner and the listeners, and onResume rebuilds the fertilizer grid and the
 * name suggestions. Choosing a suggested name loads that stored field into CalItemManager and onto
 * the screen. The add button builds a Field from the screen and compares it with
 * CalItemManager.mField to pick the save dialog's style. preFertList is shared by the grid
 * adapter, the dialogs and getScreenField, and addLast keeps a placeholder "add" item at its end.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.NewConstant;
import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.action.JsonUtil;
import com.norsalio.sankong.adapter.FertAdapter;
import com.norsalio.sankong.adapter.SearchAdapter;
import com.norsalio.sankong.bean.Field;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.PreCropsObject;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.operate.FieldInfoOperate;
import com.norsalio.sankong.operate.PreCropOperate;
import com.norsalio.sankong.widget.CustomGrid;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;
import com.norsalio.sankong.widget.SaveDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFieldDetailActivity extends Activity {
	private Button backBtn, addFieldBtn;
	private AutoCompleteTextView fieldNameEt;
	private EditText fieldSizeEt, origProEt, orderProEt, lackNOutputEt,
			lackPOutputEt, lackKOutputEt, backFieldAmountEt;
	private RadioButton transRbtn, directRbtn, preFertNoRbtn, preFertYesRbtn,
			backFieldNoRbtn, backFieldYesRbtn;
	private CustomGrid preFertGv;
	private LinearLayout preCropInfoLayout, backFieldLayout;
	private Spinner preCropSp;
	private RadioGroup preFertRg,preBackFieldRg;
	
	private DBOperate db;
	/**
	 * Id/name pairs of every stored field, rebuilt on each onResume so that names saved here show
	 * up as suggestions.
	 */
	private List<Map<String,String>> fieldMaps;
	/**
	 * Crop rows with the keys id, name, n, p, k; list index equals spinner position, which
	 * getSelectedCropPos and getScreenField depend on.
	 */
	private List<Map<String, String>> preCropMaps;
	/**
	 * The grid adapter holds this same list, so it must be changed in place (clear/addAll/remove)
	 * and not reassigned; its last entry is the "add" placeholder.
	 */
	private ArrayList<FertilizerObject> preFertList = new ArrayList<FertilizerObject>();
	private FertAdapter preFertAdapter;
	/**
	 * Request code for the fertilizer picker; onActivityResult tests only the result code, not
	 * this value.
	 */
	private static final int GET_CODE = 0;
	private static final int MODIFY_CODE = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_field_detail);
		db = DBOperate.getInstance(new DatabaseContext(this));
		
		CalItemManager.removeField();
		
		// initView must run first, because initPreCropSp and setListener use the view fields it
		// assigns.
		initView();
		initPreCropSp();
		
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on return from the fertilizer picker; a new adapter is
		// built over the same preFertList, so chosen fertilizers are kept.
		initPreFertGv();
		initFieldAutoComplete();
	}

	private void initPreFertGv() {
		preFertAdapter = new FertAdapter(this, NewConstant.AddFert, preFertList, NewConstant.WeightFlag);
		preFertGv.setAdapter(preFertAdapter);
		addLast();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果状态码，判断处理
		if (resultCode == 110) {
			Bundle b = data.getExtras(); // data为B中回传的Intent
			if (b != null) {
				FertilizerObject newObj = (FertilizerObject) b.getSerializable("fertilizer"); // 获取肥料对象
				// The fertilizer is looked up again by name, and its database id and n/p/k values
				// replace those on the returned object.
				Cursor fertCursor = db.queryFertilizerContain(newObj.getNAME());
				int fertId = fertCursor.getInt(fertCursor
						.getColumnIndex("_id"));
				float N = fertCursor.getFloat(fertCursor
						.getColumnIndex("n"));
				float P = fertCursor.getFloat(fertCursor
						.getColumnIndex("p"));
				float K = fertCursor.getFloat(fertCursor
						.getColumnIndex("k"));
				fertCursor.close();
				newObj.setFERTILIZER_ID(fertId);
				newObj.setN(N);
				newObj.setP(P);
				newObj.setK(K);
				// Inserting at index 0 keeps the placeholder last, so addLast only refreshes the
				// grid; e.g. [A, +] becomes [B, A, +].
				preFertList.add(0, newObj);
				addLast();
			}
		}
	}

	/**
	 * Appends a placeholder with amount 0 when the list is empty or doesn't already end with one,
	 * then refreshes the grid; e.g. after clear() the list becomes [+].
	 */
	private void addLast() {
		if (preFertList.size() == 0
				|| !preFertList.get(preFertList.size() - 1).getNAME()
						.equals(NewConstant.AddFert)) {
			FertilizerObject lastFert = new FertilizerObject(
					NewConstant.AddFert, 0.0F);
			preFertList.add(lastFert);
		}
		preFertAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NewFieldDetailActivity.this, HomeActivity.class));
			}
		});

		preFertRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is not used; the grid is shown only while the "yes" button is checked.
				if (preFertNoRbtn.isChecked()) {
					preFertGv.setVisibility(View.GONE);
				}
				if (preFertYesRbtn.isChecked()) {
					preFertGv.setVisibility(View.VISIBLE);
				}
			}
		});
		preBackFieldRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The straw-return amount row is shown only while "yes" is checked; hiding it
				// keeps its text, which getScreenField still reads.
				if (backFieldNoRbtn.isChecked()) {
					backFieldLayout.setVisibility(View.GONE);
				}
				if (backFieldYesRbtn.isChecked()) {
					backFieldLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		origProEt.addTextChangedListener(new RegularOutputWatcher());
		orderProEt.addTextChangedListener(new OrderOutputWatcher());
		preFertGv.setOnItemClickListener(new PreFertItemClick());
		preFertGv.setOnItemLongClickListener(new PreFertItemLongClick());
		fieldEtItemClick();
		preCropItemSelected();
		managerFieldInfo();
	}

	private void managerFieldInfo() {
		addFieldBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getScreenField returns null after showing a toast when validation fails, and
				// then nothing else happens.
				final Field screenField = getScreenField();
				if (screenField != null) {
					// 1: no current field, 2: unchanged current field, 3: changed current field
					if (CalItemManager.mField == null) {
						showSaveDialog(screenField,1);
					}else if (CalItemManager.mField.equals(screenField)) {
						showSaveDialog(screenField,2);
					}else{
						showSaveDialog(screenField,3);
					}
				}
			}
		});
	}
	
	/**
	 * In style 1 the update row is hidden and the insert button reads as save; style 3 offers
	 * cancel, update and insert. Cancel uses the field without writing it, update replaces the
	 * current field's stored rows, and insert saves a new row under the name typed in the dialog.
	 */
	private void showSaveDialog(final Field screenField,int showStyle) {
		// Style 2 means the screen matches the current field, so nothing is saved. Only the yearly
		// and target outputs, which are not stored, are copied onto it; origProEt is known to be
		// non-empty because getScreenField already passed validation.
		if (showStyle == 2) {
			float origOutput = Float.valueOf(origProEt.getText().toString());
			CalItemManager.getField().setOrigOutput(origOutput);
			CalItemManager.getField().setOrderOutput(screenField.getOrderOutput());
			startActivity(new Intent(NewFieldDetailActivity.this, NewRiceDetailActivity.class));
		}else{
			final SaveDialog saveDialog = SaveDialog.getInstance(this,R.layout.dialog_save_item_layout);
			saveDialog.itemNameTv.setText("田块名称");
			saveDialog.itemName.setText(screenField.getName());
			if (showStyle == 1) {
				saveDialog.updateLayout.setVisibility(View.GONE);
				saveDialog.insertBtn.setText("  保　存  ");
			}
			saveDialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel still makes the unsaved screen field current and goes on to the rice
					// screen.
					CalItemManager.replaceField(screenField);
					startActivity(new Intent(NewFieldDetailActivity.this, NewRiceDetailActivity.class));
					saveDialog.dismiss();
				}
			});
			saveDialog.updateBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// updateField deletes the old rows and inserts new ones, so screenField ends
					// up with the new row's id, not the old one.
					updateField(screenField);
					CalItemManager.replaceField(screenField);
					
					startActivity(new Intent(NewFieldDetailActivity.this, NewRiceDetailActivity.class));
					saveDialog.dismiss();
				}
			});
			saveDialog.insertBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog's name can differ from the one in the form and replaces it; an
					// empty name keeps the dialog open.
					if (TextUtils.isEmpty(saveDialog.itemName.getText())) {
						CustomToast.makeText_2(NewFieldDetailActivity.this,"请输入田块名称!",Toast.LENGTH_SHORT).show();
					} else {
						screenField.setName(saveDialog.itemName.getText().toString());
						// A name already stored shows a notice and keeps the dialog open, so
						// insert never adds a second field with the same name.
						if (!hasThisName(screenField.getName())){
							localField(screenField);
							CalItemManager.replaceField(screenField);
							startActivity(new Intent(NewFieldDetailActivity.this, NewRiceDetailActivity.class));
							saveDialog.dismiss();
						}else{
							saveDialog.noticeTv.setVisibility(View.VISIBLE);
							saveDialog.noticeTv.setText(R.string.have_this_name);
						}
					}
				}
			});
			// Touching outside doesn't close the dialog, so the user must pick one of its buttons.
			saveDialog.isCancelableOnTouchOutside(false).show();
		}
	}

	/**
	 * Scans every row of the field table for an exact, case-sensitive name match and stops at the
	 * first hit; an empty table gives false.
	 */
	private boolean hasThisName(String newName) {
		boolean isHas = false;
		Cursor cursor = db.queryDataByTableName("field");
		while (cursor.moveToNext()) {
			String oldName = cursor.getString(cursor
					.getColumnIndex("name"));
			if (oldName.equals(newName)) {
				isHas = true;
				break;
			}
		}
		cursor.close();
		return isHas;
	}

	/**
	 * Deletes the current field's rows from pre_crop, pre_fertilizer, field and
	 * fertilization_schedule by its old id, then inserts the screen field as a new row through
	 * localField.
	 */
	private void updateField(Field screenField) {
		Field field = CalItemManager.getField();
		db.deleteDataByFieldId("pre_crop", field.getId());
		db.deleteDataByFieldId("pre_fertilizer", field.getId());
		db.deleteDateById("field", field.getId());
		db.deleteDataByFieldId("fertilization_schedule",
				field.getId());
		localField(screenField);
	}

	/**
	 * The field row goes in first, because its returned row id becomes the key of the pre_crop row
	 * and of one pre_fertilizer row per fertilizer; an empty fertilizer list writes no
	 * pre_fertilizer rows.
	 */
	private void localField(Field field) {
		ContentValues fieldValues = FieldInfoOperate.parseFieldValues(field);
		long fieldId = db.insertData("field",
				fieldValues);
		// The id is stored as text, and replaceField is given the field only after it has its id.
		field.setId(String.valueOf(fieldId));
		CalItemManager.replaceField(field);
		PreCropsObject preCrop = field.getPreCrop();
		ContentValues preCropValues = FieldInfoOperate.parsePreCropValues(
				fieldId, preCrop);
		db.insertData("pre_crop", preCropValues);

		List<FertilizerObject> ferts = preCrop.getFertilizingAmount();
		for (FertilizerObject fert : ferts) {
			ContentValues preFertValus = FieldInfoOperate.parsePreFertValues(
					fieldId, fert);
			db.insertData("pre_fertilizer", preFertValus);
		}
	}

	private Field getScreenField() {
		boolean isScreenField = checkScreenFieldInput();
		if (isScreenField) {
			Field field = new Field();
			field.setName(fieldNameEt.getText().toString());
			field.setSize(Float.valueOf(fieldSizeEt.getText().toString()));
			// Any state other than "direct" is saved as transplanting, including when neither
			// button is checked.
			if (directRbtn.isChecked()) {
				field.setPlantMannerId(HelperUtil.PLANTING_PATTERN_ZBD);
			} else {
				field.setPlantMannerId(HelperUtil.PLANTING_PATTERN_YZD);
			}
			// Blank optional fields, or a lone decimal point, are stored as 0. fillFieldDataView shows
			// a 0 lack value as empty text, so loading a field and saving it again gives the same
			// values.
			float lackNOutput = 0;
			float lackPOutput = 0;
			float lackKOutput = 0;
			if (!TextUtils.isEmpty(lackNOutputEt.getText()) && !".".equals(lackNOutputEt.getText().toString())) {
				lackNOutput = Float.valueOf(lackNOutputEt.getText().toString());
			}
			if (!TextUtils.isEmpty(lackPOutputEt.getText()) && !".".equals(lackPOutputEt.getText().toString())) {
				lackPOutput = Float.valueOf(lackPOutputEt.getText().toString());
			}
			if (!TextUtils.isEmpty(lackKOutputEt.getText()) && !".".equals(lackKOutputEt.getText().toString())) {
				lackKOutput = Float.valueOf(lackKOutputEt.getText().toString());
			}

			field.setLackNOutput(lackNOutput);
			field.setLackPOutput(lackPOutput);
			field.setLackKOutput(lackKOutput);
			field.setOrigOutput(Float.valueOf(origProEt.getText().toString()));
			// Target output is optional; empty text is stored as 0.
			float gaolOutput = 0;
			if (!TextUtils.isEmpty(orderProEt.getText())) {
				gaolOutput = Float.valueOf(orderProEt.getText().toString());
			}
			field.setOrderOutput(gaolOutput);

			// Each spinner item is one preCropMaps entry, so its id and n/p/k text are parsed from
			// it, even at position 0.
			Map<String, String> preCropMap = (Map<String, String>) preCropSp
					.getSelectedItem();
			PreCropsObject preCrop = new PreCropsObject();
			preCrop.setCropNo(Integer.valueOf(preCropMap.get("id")));
			preCrop.setCropName(preCropMap.get("name"));
			float cropN = Float.valueOf(preCropMap
					.get("n"));
			float cropP = Float.valueOf(preCropMap
					.get("p"));
			float cropK = Float.valueOf(preCropMap
					.get("k"));
			FertilizerObject preCropNurt = new FertilizerObject(cropN, cropP,
					cropK);
			preCrop.setCropNutrient(preCropNurt);
			// The grid's fertilizers are copied even when "no" is checked; isFertilizing keeps
			// that choice.
			preCrop.setIsFertilizing(preFertYesRbtn.isChecked());
			List<FertilizerObject> selFerts = new ArrayList<FertilizerObject>();
			// the last grid item is the "add fertilizer" placeholder
			for (int i = 0; i < preFertList.size() - 1; i++) {
				selFerts.add(preFertList.get(i));
			}
			preCrop.setFertilizingAmount(selFerts);
			preCrop.setIsReturnFied(backFieldYesRbtn.isChecked());
			// As with the lack outputs, a blank or lone "." return amount becomes 0.
			float backFieldAmount = 0;
			if (!TextUtils.isEmpty(backFieldAmountEt.getText()) && !".".equals(backFieldAmountEt.getText().toString())) {
				backFieldAmount = Float.valueOf(backFieldAmountEt.getText()
						.toString());
			}
			preCrop.setReturnFieldAmount(backFieldAmount);
			field.setPreCrop(preCrop);
			return field;
		} else {
			return null;
		}
	}

	/**
	 * Runs the checks in order and returns false after the first failure's toast; when spinner
	 * position 0 is selected, the preceding-crop checks are skipped.
	 */
	private boolean checkScreenFieldInput() {
		if (TextUtils.isEmpty(fieldNameEt.getText())) {
			Toast.makeText(this, "请输入田块名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(fieldSizeEt.getText()) || ".".equals(fieldSizeEt.getText().toString())) {
			Toast.makeText(this, "请输入田块大小", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(origProEt.getText())) {
			Toast.makeText(this, "请输入常年产量", Toast.LENGTH_SHORT).show();
		} else if (preCropSp.getSelectedItemPosition() == 0) {
			return true;
		}
		   else {
				// Size 1 means only the placeholder is left, so "yes" with no fertilizer chosen is
				// rejected.
				if (preFertYesRbtn.isChecked() && preFertList.size() <= 1) {
					Toast.makeText(this, "请完善前作施肥情况", Toast.LENGTH_SHORT).show();
				} else if (backFieldYesRbtn.isChecked() && (TextUtils.isEmpty(backFieldAmountEt.getText().toString())
						|| ".".equals(backFieldAmountEt.getText().toString()))) {
					Toast.makeText(this, "请输入前作还田数量", Toast.LENGTH_SHORT).show();
				}else{
					return true;
				}
		}
		return false;
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.new_field_info);
		Button rightBtn = (Button) findViewById(R.id.titlebar_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		backBtn = (Button) findViewById(R.id.titlebar_left_btn);
		backBtn.setBackgroundResource(R.drawable.backbutton);
		addFieldBtn = (Button) findViewById(R.id.select_add_rict_btn);
		fieldNameEt = (AutoCompleteTextView) findViewById(R.id.field_name_et);
		fieldSizeEt = (EditText) findViewById(R.id.field_size_et);
		transRbtn = (RadioButton) findViewById(R.id.trans_rbtn);
		directRbtn = (RadioButton) findViewById(R.id.direct_rbtn);
		origProEt = (EditText) findViewById(R.id.original_produce_et);
		
		orderProEt = (EditText) findViewById(R.id.order_produce_et);

		lackNOutputEt = (EditText) findViewById(R.id.lack_n_output_et);
		lackPOutputEt = (EditText) findViewById(R.id.lack_p_output_et);
		lackKOutputEt = (EditText) findViewById(R.id.lack_k_output_et);
		preCropInfoLayout = (LinearLayout) findViewById(R.id.pre_crop_info_layout);
		preCropSp = (Spinner) findViewById(R.id.pre_crop_item);
		preFertRg = (RadioGroup) findViewById(R.id.pre_fert_rg);
		preFertNoRbtn = (RadioButton) findViewById(R.id.pre_fert_no_rbtn);
		preFertYesRbtn = (RadioButton) findViewById(R.id.pre_fert_yes_rbtn);
		preFertGv = (CustomGrid) findViewById(R.id.pre_fert_gridview);
		
		preBackFieldRg = (RadioGroup) findViewById(R.id.pre_backfield_rg);
		
		backFieldLayout = (LinearLayout) findViewById(R.id.back_field_layout);
		backFieldNoRbtn = (RadioButton) findViewById(R.id.pre_backfield_no_rbtn);
		backFieldYesRbtn = (RadioButton) findViewById(R.id.pre_backfield_yes_rbtn);
		backFieldAmountEt = (EditText) findViewById(R.id.pre_backfield_amount_et);
	}

	private void initFieldAutoComplete() {
		fieldMaps = new ArrayList<Map<String,String>>();
		Cursor cursor = db.queryDataByTableName("field");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				Map<String,String> fieldMap = new HashMap<String, String>();
				fieldMap.put("id", String.valueOf(id));
				fieldMap.put("name", name);
				fieldMaps.add(fieldMap);
			}
			cursor.close();
			SearchAdapter<Map<String,String>> adapter = new SearchAdapter<Map<String, String>>(this, R.layout.adapter_search_item, fieldMaps, -1);
			// The full stored list is passed, and the threshold lets suggestions appear after very
			// little typing.
			fieldNameEt.setThreshold(0);
			fieldNameEt.setAdapter(adapter);
		}
	}

	private void fieldEtItemClick() {
		fieldNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is a fieldMaps entry; its "id" text keys each of the queries below.
				Map<String,String> fieldMap = (Map<String, String>) parent.getItemAtPosition(position);
				Cursor preCropCursor = db.queryPreCorpInfo(fieldMap.get("id"));
				PreCropsObject preCrop = PreCropOperate.formatPreCrop(preCropCursor);
				// When formatPreCrop returns null, no field is loaded and the form keeps what was
				// typed.
				if (preCrop != null) {
					Cursor preFertCursor = db.queryPreFertInfo(fieldMap.get("id"));
					List<FertilizerObject> storagePreFerts = PreCropOperate.formatPreFert(preFertCursor);
					preCrop.setFertilizingAmount(storagePreFerts);
					Cursor fieldCursor = db.queryDataById("field", fieldMap.get("id"));
					Field selectedField = FieldInfoOperate.formatField(fieldCursor);
					selectedField.setPreCrop(preCrop);
					// Making it current means the next add press compares the screen against it,
					// which gives style 2 or 3.
					CalItemManager.replaceField(selectedField);
					fillFieldDataView(selectedField);
				}
			}
		});
	}

	/**
	 * Yearly and target outputs are not set here; they stay as typed, because they are not stored
	 * with the field.
	 */
	private void fillFieldDataView(Field field) {
		fieldNameEt.setText(field.getName());
		fieldSizeEt.setText(String.valueOf(field.getSize()));
		if (field.getPlantMannerId() == HelperUtil.PLANTING_PATTERN_ZBD) {
			directRbtn.setChecked(true);
		} else {
			transRbtn.setChecked(true);
		}
		// A 0 lack value is shown as empty text, the reverse of getScreenField's blank-to-0 rule.
		if (field.getLackNOutput() == 0) {
			lackNOutputEt.setText("");
		} else {
			lackNOutputEt.setText(String.valueOf(field.getLackNOutput()));
		}
		if (field.getLackPOutput() == 0) {
			lackPOutputEt.setText("");
		} else {
			lackPOutputEt.setText(String.valueOf(field.getLackPOutput()));
		}
		if (field.getLackKOutput() == 0) {
			lackKOutputEt.setText("");
		} else {
			lackKOutputEt.setText(String.valueOf(field.getLackKOutput()));
		}
		PreCropsObject preCrop = field.getPreCrop();
		if (preCrop != null) {
			int cropNo = preCrop.getCropNo();
			int selectCropPos = getSelectedCropPos(preCrop.getCropNo());
			preCropSp.setSelection(selectCropPos);
			// Crop number 0 hides the preceding-crop section and leaves its controls unchanged.
			if (cropNo == 0) {
				preCropInfoLayout.setVisibility(View.GONE);
			}else{
				preCropInfoLayout.setVisibility(View.VISIBLE);
				if (preCrop.getIsFertilizing()) {
					preFertYesRbtn.setChecked(true);
					// The list is refilled in place, because the grid adapter holds the same list
					// object.
					preFertList.clear();
					preFertList.addAll(preCrop.getFertilizingAmount());
					addLast();
				}else{
					preFertNoRbtn.setChecked(true);
				}
				if (preCrop.getIsReturnFied()) {
					backFieldYesRbtn.setChecked(true);
					backFieldAmountEt.setText(String.valueOf(preCrop.getReturnFieldAmount()));
				} else {
					backFieldNoRbtn.setChecked(true);
				}
			}
		}
	}

	/**
	 * Linear search that returns the index of the entry whose id equals cropId; e.g. ids 0, 12, 7
	 * and cropId 7 give 2. The Integer is unboxed, so values are compared, not references.
	 */
	private int getSelectedCropPos(int cropId) {
		int selectPos = 0;
		if (preCropMaps != null) {
			for (Map<String, String> map : preCropMaps) {
				if (Integer.valueOf(map.get("id")) == cropId) {
					break;
				}
				selectPos++;
			}
		}
		return selectPos;
	}

	private void initPreCropSp() {
		// These type codes are passed as they are to getManureNameCursor to pick which rows fill
		// the spinner.
		String[] type = {"0","4","5"}; 
		Cursor cursor = db.getManureNameCursor(type);
		preCropMaps = JsonUtil.filterString(cursor);
		cursor.close();
		// The spinner shows only each map's "name" value.
		SimpleAdapter sa = new SimpleAdapter(this, preCropMaps,
				android.R.layout.simple_spinner_item,
				new String[] { "name" }, new int[] { android.R.id.text1 });
		sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preCropSp.setAdapter(sa);
	}

	private void preCropItemSelected() {
		preCropSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 resets the section: both radio groups go to "no", the fertilizers are
				// cleared, the amount is emptied, and the grid is rebuilt with only the
				// placeholder.
				if (position == 0) {
					preCropInfoLayout.setVisibility(View.GONE);
					preFertNoRbtn.setChecked(true);
					backFieldNoRbtn.setChecked(true);
					preFertList.clear();
					backFieldAmountEt.setText("");
					initPreFertGv();
				} else {
					preCropInfoLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The list is changed only when "删除" is pressed; addLast then refreshes the grid, and the
	 * placeholder stays last.
	 */
	private void deleteFertilizer(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要删除么？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				preFertList.remove(position);
				addLast();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Yearly output must have exactly three characters and lie between 300 and 800; input that is
	 * longer or out of range is cleared with a toast. Once it is valid, an entered target must lie
	 * in [yearly, 1.2 × yearly]: for 500 that is 500 to 600, so 610 is cleared.
	 */
	class RegularOutputWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String regularStr = origProEt.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();

			if (text.length() > 3) {
				CustomToast.makeText(getApplicationContext(),
						R.string.pelase_input_output, Toast.LENGTH_LONG)
						.show();
				// Clearing the text calls this watcher again with empty text, which skips every
				// check.
				origProEt.setText("");
			}
			if (!text.isEmpty()) {
				if (text.length() == 3) {
					float avgOutput = Float.valueOf(text);
					if (avgOutput < 300 || avgOutput > 800) {
						CustomToast.makeText(getApplicationContext(),R.string.pelase_input_output, Toast.LENGTH_LONG)
						.show();
						origProEt.setText("");
					}
				}
			}
			// The isEmpty test on origProEt skips the comparison when the lines above have just
			// cleared it.
			if (!text.isEmpty() && !TextUtils.isEmpty(orderProEt.getText())
					&& !TextUtils.isEmpty(origProEt.getText())
					&& text.length() == 3) {
				float orderOutput = Float.valueOf(orderProEt.getText().toString());
				float perenOutput = Float.valueOf(origProEt.getText().toString());
				if (orderOutput < perenOutput) {
					Toast.makeText(NewFieldDetailActivity.this, "目标产量过低", Toast.LENGTH_SHORT).show();
					orderProEt.setText("");
				} else if (orderOutput > perenOutput * 1.2) {
					Toast.makeText(NewFieldDetailActivity.this, "目标产量过高",Toast.LENGTH_SHORT).show();
					orderProEt.setText("");
				}
			}
		}
	}

	/**
	 * Checks the target only once it has at least three characters and the yearly output is set.
	 * For a yearly output of 400, 399 is cleared as too low and 481 as too high, since the limit
	 * is 480.
	 */
	class OrderOutputWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String orderStr = orderProEt.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(orderProEt.getText()) && !TextUtils.isEmpty(origProEt.getText())) {
				String text = s.toString();
				if (text.length() >= 3) {
					float orderOutput = Float.valueOf(orderProEt.getText().toString());
					float perenOutput = Float.valueOf(origProEt.getText().toString());
					if (orderOutput < perenOutput) {
						Toast.makeText(NewFieldDetailActivity.this, "目标产量过低", Toast.LENGTH_SHORT).show();
						orderProEt.setText("");
					} else if (orderOutput > perenOutput * 1.2) {
						Toast.makeText(NewFieldDetailActivity.this, "目标产量过高",Toast.LENGTH_SHORT).show();
						orderProEt.setText("");
					}
				}
			}
		}
	}

	class PreFertItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the last cell, the placeholder, opens the fertilizer picker for a result; taps
			// on chosen fertilizers do nothing.
			if (position == preFertList.size() - 1) {
				Intent intent = new Intent(NewFieldDetailActivity.this,
						FertilizerListActivity.class);
				intent.putExtra("isVisible", 1);
				intent.putExtra("fertilizerFlag", 1);
				intent.putExtra("fertilizerFlag", 0);
				startActivityForResult(intent, GET_CODE);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}

	class PreFertItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on the placeholder deletes nothing but is still consumed, since true is
			// returned.
			if (position < preFertList.size() - 1) {
				deleteFertilizer(position);
			}
			return true;
		}
	}
}
