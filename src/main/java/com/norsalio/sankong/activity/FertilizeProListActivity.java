/*
 * Lists a field's fertilization plans under a fixed header row and opens
 * FertilizationSchemeActivity for the plan that is tapped. The query cursor lives in a field for
 * the activity's lifetime: the adapter and the click listener both move it to the row they need,
 * and onDestroy closes it. List positions run one ahead of cursor positions because of the header.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.widget.DatabaseContext;

public class FertilizeProListActivity extends Activity {

	private ListView fertilizeProLv;
	private Cursor cursor;
	private Button leftBtn;
	private Button rightBtn;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilizepro_list);
		initView();
		initData();
		setListener();
	}

	/**
	 * The header reuses the row layout with fixed labels and the top background, and it is added
	 * before initData sets the adapter.
	 */
	private void initView() {
		fertilizeProLv = (ListView) findViewById(R.id.fertilizeProLv);
		leftBtn = (Button) findViewById(R.id.titlebar_left_btn);
		leftBtn.setBackgroundResource(R.drawable.backbutton);
		rightBtn = (Button) findViewById(R.id.titlebar_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("施肥方案列表");
		View view = View.inflate(getApplicationContext(),
				R.layout.fertilizepro_list_item, null);
		TextView fangAnName = (TextView) view.findViewById(R.id.fangAnName);
		TextView fangAnCost = (TextView) view.findViewById(R.id.fangAnCost);
		fangAnName.setText("方案名称");
		fangAnCost.setText("方案成本");
		view.setBackgroundResource(R.drawable.list_above_nor);
		fertilizeProLv.addHeaderView(view);
	}

	private void initData() {
		Intent intent = this.getIntent();
		String fieldID = intent.getExtras().getString("fieldID");
		DBOperate db = DBOperate.getInstance(new DatabaseContext(this));
		cursor = db.queryFertiliScheduleInfo(fieldID);
		MyAdapter myAdapter = new MyAdapter();
		fertilizeProLv.setAdapter(myAdapter);
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}

	private void setListener() {
		fertilizeProLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header row
				if (position != 0) {
					// The cursor row is the list position minus one: tapping list position 3 reads
					// cursor row 2.
					cursor.moveToPosition(position - 1);
					String field_id = cursor.getString(cursor
							.getColumnIndex("field_id"));
					String add_id = cursor.getString(cursor
							.getColumnIndex("add_id"));
					String costStr = cursor.getString(cursor
							.getColumnIndex("cost"));
					float cost = Float.valueOf(costStr);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// These keys match the ones getPreData reads in FertilizationSchemeActivity.
					bundle.putString("field_id", field_id);
					bundle.putString("add_id", add_id);
					bundle.putFloat("", cost);
					intent.putExtras(bundle);
					intent.setClass(FertilizeProListActivity.this,
							FertilizationSchemeActivity.class);
					FertilizeProListActivity.this.startActivity(intent);
					
				}
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * getCount equals the cursor's row count. The ListView adds the header on top by itself, so it
	 * shows one more row than that.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cursor.moveToPosition(position);
			View view = View.inflate(getApplicationContext(),
					R.layout.fertilizepro_list_item, null);
			TextView fangAnName = (TextView) view.findViewById(R.id.fangAnName);
			TextView fangAnCost = (TextView) view.findViewById(R.id.fangAnCost);

			// The plan's title is add_id after a prefix; for example, add_id "2" shows "方案2".
			String name = cursor.getString(cursor.getColumnIndex("add_id"));
			String cost = cursor.getString(cursor.getColumnIndex("cost"));
			fangAnName.setText("方案" + name);
			// Only the exact text "0" counts as not yet costed; any other text, such as "0.0",
			// shows as 成本:0.0元.
			if (cost.equals("0")) {
				fangAnCost.setText("该方案暂未计算成本");
			} else {
				fangAnCost.setText("成本:" + cost+"元");
			}
			// Only the last row gets the bottom background; the other rows keep the row layout's
			// default.
			if(position==cursor.getCount()-1){
				view.setBackgroundResource(R.drawable.list_below_nor);
			}
			return view;
		}
	}
}
