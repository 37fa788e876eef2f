/*
 * Shows one field's stored details, read from the local database by the "fieldID" string extra of
 * the launching intent. onCreate first binds the views, then init runs two queries (field info,
 * then previous-crop info) and copies their columns into the text views, then listener wires the
 * buttons. The edit button passes the same id on to AddFieldActivity and closes this screen. The
 * fertilizer row opens FertilizeProListActivity only when a fertilization schedule exists for the
 * field.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.ConstantValue;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.widget.DatabaseContext;

public class FieldDetailActivity extends Activity {
	
	private TextView breedJijie,breedTime,fieldSize,riceType,plantWays,rice_jijie,rice_time;
	private TextView qzName,preFertCount,returnFieldCount,fieldName;
	private TableRow fertilizer;
	/**
	 * Starts as "" and is replaced in init by the intent extra. The click handlers read it later,
	 * so they see that value.
	 */
	private String fieldID="";
	private Button changeFieldBtn,left_btn,right_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_detail);
		// initView has to run before init, because init writes into the text views that initView
		// looks up.
		initView();
		init();
		listener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_title)).setText(R.string.field_detail);
		fieldName=(TextView)findViewById(R.id.fieldnameContent);
		fieldSize=(TextView)findViewById(R.id.fieldSize);
		riceType=(TextView)findViewById(R.id.riceBreedContent);
		plantWays=(TextView)findViewById(R.id.breedWayContent);
		rice_jijie=(TextView)findViewById(R.id.rice_jijie);
		rice_time=(TextView)findViewById(R.id.rice_time);
		breedJijie=(TextView)findViewById(R.id.breedJijieContent);
		breedTime=(TextView)findViewById(R.id.breedTimeContent);
		qzName=(TextView)findViewById(R.id.qzNameContent);
		fertilizer=(TableRow)findViewById(R.id.fertilizeProTableRow);
		returnFieldCount=(TextView)findViewById(R.id.ReturnCount);
		preFertCount=(TextView)findViewById(R.id.preFertCount);
		
		left_btn=(Button)findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn=(Button)findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);
		changeFieldBtn=(Button)findViewById(R.id.changeFieldBtn);
	}
	
	private void init(){
		DBOperate db=DBOperate.getInstance(new DatabaseContext(this));
		fieldID=getIntent().getStringExtra("fieldID");
		Cursor cursor=db.queryFieldInfo(fieldID);
		String fileName=cursor.getString(cursor.getColumnIndex("name"));
		fieldName.setText(fileName);
		String size=cursor.getString(cursor.getColumnIndex("size"));
		// The raw size string is shown with the field unit string appended, so "3" is shown as "3"
		// followed by the unit text.
		fieldSize.setText(size+getResources().getString(R.string.field_unit));
		String plant=cursor.getString(cursor.getColumnIndex("plant_manner_name"));
		plantWays.setText(plant);
		// The season and time labels depend on the planting manner. A value equal to
		// ConstantValue.zhibodao picks the w_zhongzhi labels, and any other value picks the
		// w_yizai labels.
		if(plant.equals(ConstantValue.zhibodao)){
			rice_jijie.setText(R.string.w_zhongzhi_jijie);
			rice_time.setText(R.string.w_zhongzhi_time);
		}else{
			rice_jijie.setText(R.string.w_yizai_jijie);
			rice_time.setText(R.string.w_yizai_time);
		}
		cursor.close();
		
		Cursor preCursor=db.queryPreCorpInfo(fieldID);
		// The previous-crop block is filled only when a row exists. With no row, the crop name,
		// return amount and residue views keep their layout text.
		if(preCursor.moveToFirst()){
			// The regex removes each listed substring from the crop name, so "玉米秸秆" becomes "玉米".
			String qname=preCursor.getString(preCursor.getColumnIndex("crop_name")).replaceAll("秸秆|藤|杆|茎叶|类|滕", "");
			String backCount=preCursor.getString(preCursor.getColumnIndex("back_amount"));
			qzName.setText(qname);
			int returnField=preCursor.getInt(preCursor.getColumnIndex("back_field"));
			// A back_field equal to HelperUtil.NOBACK_Field shows the no-return label. Any other
			// value shows back_amount followed by the kg unit string.
			if(returnField==HelperUtil.NOBACK_Field){
				returnFieldCount.setText(R.string.w_noBack);
			}else{
				returnFieldCount.setText(backCount+getResources().getString(R.string.kg_banbo));
			}
			int preFert=preCursor.getInt(preCursor.getColumnIndex("fertilize"));
			// preFertCount is set only when fertilize equals HelperUtil.NOFertilize. Any other
			// value leaves the view as laid out.
			if(preFert==HelperUtil.NOFertilize){
				preFertCount.setText("前作无残肥");
			}
		}
		preCursor.close();
	}
	
	private void listener(){
		changeFieldBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FieldDetailActivity.this, AddFieldActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("fieldID", fieldID);
				intent.putExtras(bundle);
				startActivity(intent);
				// finish removes this screen, so pressing back from AddFieldActivity does not
				// return here.
				finish();
			}
		});
		
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fertilizer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itent=new Intent(FieldDetailActivity.this, FertilizeProListActivity.class);
				DBOperate db=DBOperate.getInstance(new DatabaseContext(FieldDetailActivity.this));
				// The schedule cursor is only counted. It is closed on both branches before the
				// next screen starts or the toast is shown.
				Cursor cursor=db.queryFertiliScheduleInfo(fieldID);
				if(cursor.getCount()>0){
					cursor.close();
					itent.putExtra("fieldID", fieldID);
					startActivity(itent);
				}else{
					cursor.close();
					Toast.makeText(FieldDetailActivity.this, "此田块没有施肥方案！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
