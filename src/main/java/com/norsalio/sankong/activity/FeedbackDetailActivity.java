/*
 * Shows one saved feedback record, read from the local feedback table by the id passed in the
 * "feedbackID" extra. Each value gets its unit appended, and the two yes/no columns are turned
 * into text. The left title-bar button closes the screen, and the right one reloads it by running
 * onCreate again.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.widget.DatabaseContext;

public class FeedbackDetailActivity extends Activity {
	private Button leftButton, rightButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		init();
		setListener();
	}
	/*初始化界面并显示反馈详情*/
	private void init() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.feedback_detail);
		
		leftButton = (Button) findViewById(R.id.titlebar_left_btn);
		leftButton.setBackgroundResource(R.drawable.backbutton);
		rightButton = (Button) findViewById(R.id.titlebar_right_btn);
		rightButton.setBackgroundResource(R.drawable.refresh);
		TextView actualOutput = (TextView) findViewById(R.id.realityOpEd);
		TextView fertilizerCost = (TextView) findViewById(R.id.fertilizerCostEd);
		TextView yearCostSaving = (TextView) findViewById(R.id.lastyearCostEd);
		TextView pesticideCount = (TextView) findViewById(R.id.sprayInsecticideEd);
		TextView yearPesticideCount = (TextView) findViewById(R.id.lastyearReduceEd);
		TextView isInverted = (TextView) findViewById(R.id.lodgRp);
		TextView isPesticideInverted = (TextView) findViewById(R.id.reduceRp);
		TextView date = (TextView) findViewById(R.id.feedbackDate);
		TextView name = (TextView) findViewById(R.id.fieldNameSpinner);
		
		Intent intent = getIntent();
		String feedbackID = intent.getStringExtra("feedbackID");
		DBOperate db = DBOperate.getInstance(new DatabaseContext(this));
		// The cursor is read straight away with getString, so queryDataById must return it
		// positioned on the matching row.
		Cursor cursor = db.queryDataById("feedback", feedbackID);
		
		/**赋值*/
		/**实际产量*/
		String output = cursor.getString(cursor.getColumnIndex("output"));
		// Numbers are shown as stored text plus a unit string, e.g. output 350.5 followed by the
		// kilo_banbo string.
		actualOutput.setText(output+this.getResources().getString(R.string.kilo_banbo));
		/** 化肥费用 */
		if(cursor.getString(cursor.getColumnIndex("cost"))!=null){
			fertilizerCost.setText(cursor.getString(cursor.getColumnIndex("cost"))+this.getResources().getString(R.string.yuan_banbo));
		}else{
			fertilizerCost.setText(0+this.getResources().getString(R.string.yuan_banbo));
		}
		/** 较去年节约费用 */
		if(cursor.getString(cursor.getColumnIndex("spare"))!=null){
			yearCostSaving.setText(cursor.getString(cursor.getColumnIndex("spare"))+this.getResources().getString(R.string.yuan_banbo));
		}else{
			yearCostSaving.setText(0+this.getResources().getString(R.string.yuan_banbo));
		}
		/**喷洒农药次数*/
		if(cursor.getString(cursor.getColumnIndex("pesticide_number"))!=null){
			pesticideCount.setText(cursor.getString(cursor.getColumnIndex("pesticide_number"))+this.getResources().getString(R.string.times));
		}else{
			pesticideCount.setText(0+this.getResources().getString(R.string.times));
		}
		/**较去年农药次数减量*/
		if(cursor.getString(cursor.getColumnIndex("pesticide_reduce"))!=null){
			yearPesticideCount.setText(cursor.getString(cursor.getColumnIndex("pesticide_reduce"))+this.getResources().getString(R.string.times));
		}else{
			yearPesticideCount.setText(0+this.getResources().getString(R.string.times));
		}
		
		/**倒伏现象*/
		int inverted = cursor.getInt(cursor.getColumnIndex("lodging"));
		// lodging 0 is what the form stores when its "yes" radio button is checked, so 0 selects
		// lodging_text.
		isInverted.setText(inverted==0?this.getResources().getString(R.string.lodging_text):this.getResources().getString(R.string.no_reduce_lodging));
		
		/** 较去年农药减量控害效果 */
		int pesticideInverted = cursor.getInt(cursor.getColumnIndex("lodging_reduce"));
		// lodging_reduce uses the same 0-for-"yes" encoding as the form.
		isPesticideInverted.setText(pesticideInverted==0?this.getResources().getString(R.string.reduce_lodging_text):this.getResources().getString(R.string.no_reduce_lodging_text));
		
		/**日期*/
		date.setText(cursor.getString(cursor.getColumnIndex("date")));
		
		/**田块名称*/
		name.setText(cursor.getString(cursor.getColumnIndex("field_name")));
		
		// The cursor is closed only after every column has been read.
		cursor.close();
	}

	private void setListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rerunning onCreate reloads the layout and queries the same row again, using the
				// same intent extra.
				onCreate(null);
			}
		});
	};

}
