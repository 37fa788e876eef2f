/*
 * Lists the rice varieties stored in the local database and lets the user add, edit or delete
 * them. A database cursor backs MyAdapter, which binds each row and wires its edit and delete
 * buttons. The cursor and adapter are rebuilt in onCreate and on every onResume, so changes made
 * in AddRiceActivity show on return. Deleting goes through a confirmation dialog and a local
 * delete. A second delete path runs a server call on a worker thread and reports a result code to
 * the handler, which then deletes the row locally.
 */
package com.norsalio.sankong.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.bean.Rice;
import com.norsalio.sankong.operate.RiceOperate;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.DatabaseContext;

public class RiceManageActivity extends ListActivity{
	private OverwriteListViewAdapter adapter;
	private ListView listview;
	private CustomProgressDialog dialog = null;
	private DBOperate db;
	private Cursor cor;
	private Button left_btn,right_btn,replace_btn,delete_btn;
	private TextView fieldName,fieldProvince,fieldCity,fieldSeason;
	private Button addFieldBtn;
	private static final int GET_CODE = 0;
	private MyAdapter myAdapter;
	
	// 0: deleted on the server, -2: no network, delete locally only, -1: server error
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			String id = (String)msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(RiceManageActivity.this,
						R.string.server_back_error, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				deleteLocal(id);
				Toast.makeText(RiceManageActivity.this, R.string.delete_success, Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				deleteLocal(id);
				Toast.makeText(RiceManageActivity.this, R.string.delete_success, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fields_manage);
		db = DBOperate.getInstance(new DatabaseContext(this));
		initView();
		setListener();
		// onResume runs right after onCreate, so the list is built twice at startup; initListView
		// closes the first cursor before opening the next.
		initListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initListView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("常用品种列表");// 标题定义
		listview = (ListView) findViewById(android.R.id.list);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		// The right title button is hidden, which leaves only the back button.
		right_btn.setVisibility(View.INVISIBLE);
		addFieldBtn = (Button) findViewById(R.id.addField);
	}
	
	private void initListView() {
		// The list this one replaces, and its cursor, are no longer shown.
		if (cor != null) {
			stopManagingCursor(cor);
			cor.close();
		}
		cor = db.getRiceListCursor();
		// The activity manages this cursor, deactivating and requerying it with its own lifecycle
		// until it is replaced.
		startManagingCursor(cor);
		myAdapter = new MyAdapter();
		setListAdapter(myAdapter);
	}
	
	private void fillRiceDataView(Rice selectedRice) {
		
	}
	
	private void setListener() {
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RiceManageActivity.this.finish();				
			}
		});
		
		addFieldBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RiceManageActivity.this,AddRiceActivity.class);
				// Only this boolean extra is sent here; the edit path instead sends the selected
				// Rice under REPLACE_RICE.
				intent.putExtra("updateLayout_gone", true);
				startActivity(intent);
			}
		});
	}    
	
	private void deleteDialog(final String id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_ok);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// deleteLocal already requeries the cursor; initListView then also swaps
						// in a fresh cursor and adapter.
						deleteLocal(id);
						initListView();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void onlineOperate(final String id) {
		final SKApplication skapp = (SKApplication) getApplicationContext();
		// With a network, a user who is not logged in gets a toast and nothing is deleted. Without
		// a network the login check is skipped, and the worker falls through to the local-only
		// code -2.
		if (1 == Verify.isHaveInternet(RiceManageActivity.this)){
			if (!skapp.isLogin()) {
				Toast.makeText(RiceManageActivity.this, R.string.no_logged,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		dialog = CustomProgressDialog.createDialog(RiceManageActivity.this);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = id;
				// The network is checked again on the worker thread, since its state can change
				// after the check above.
				if (Verify.isHaveInternet(RiceManageActivity.this) == 1) {
					String uid = String.valueOf(skapp.getUser_2().getId());
					String state = ServerMutual.deleteinfo(id, uid, "deleteField");
					// Any answer other than the exact string "true", including null, is treated as
					// a server error and the row is kept.
					if (state == null || !state.equals("true")) {
						handler.sendEmptyMessage(-1);
						return;
					} else {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = -2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void deleteLocal(String id) {
		// The returned count is the number of rows removed; zero means no row had this id, so the
		// list stays as it is and a failure toast is shown.
		int num = db.deleteDateById("rice", id);
		if (num > 0) {
			// Refreshes the cursor in place, so getCount returns the new row total on the next
			// redraw.
			cor.requery();
		} else {
			Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_CODE && resultCode==GET_CODE && data != null){
			cor.requery();
			adapter.notifyDataSetChanged();
		}
	}
	

	public class OverwriteListViewAdapter extends SimpleCursorAdapter {

		public OverwriteListViewAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Alternates row shades by position: even rows such as 0 and 2 get field_list_bg, and
			// odd rows get white.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.field_list_bg);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			return view;
		}
	}
	
	/**
	 * Reads straight from the activity's cursor. getItem and getItemId return placeholders, so
	 * rows are identified only by their cursor position.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cor.getCount();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A recycled row keeps its inflated layout; only its background, text and
				// listeners are reset below.
				convertView = View.inflate(RiceManageActivity.this, R.layout.adapter_rice_list_item, null);					
			}
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.field_list_bg);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}
			// These views go into activity fields that every call overwrites, so they hold the row
			// being bound now, and the listeners below are attached to them at once.
			fieldName = (TextView) convertView.findViewById(R.id.fieldName);
			fieldProvince = (TextView) convertView.findViewById(R.id.fieldProvince);
			fieldCity = (TextView) convertView.findViewById(R.id.fieldCity);
			fieldSeason = (TextView) convertView.findViewById(R.id.fieldSeason);
			replace_btn = (Button) convertView.findViewById(R.id.replace_btn);
			delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
			// If the position is out of range, a recycled row keeps its previous text.
			if (cor.moveToPosition(position)){
				int fieldNameIndex = cor.getColumnIndex("name");
				int fieldProvinceNameIndex = cor.getColumnIndex("province_name");
				int fieldCityNameIndex = cor.getColumnIndex("city_name");
				int fieldSeasonIndex = cor.getColumnIndex("plant_stage_name");
				fieldName.setText(cor.getString(fieldNameIndex));
				fieldProvince.setText(cor.getString(fieldProvinceNameIndex));
				fieldCity.setText(cor.getString(fieldCityNameIndex));
				fieldSeason.setText(cor.getString(fieldSeasonIndex));
			}
			replace_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Binding other rows moves the shared cursor, so each click first moves it
					// back to the captured position before reading _id.
					cor.moveToPosition(position);
					int idIndex = cor.getColumnIndex("_id");
					String id = cor.getString(idIndex);
					// The full record is queried again by _id and parsed into a Rice, which is
					// passed serialized to AddRiceActivity.
					Cursor riceCursor = db.queryDataById("rice",id);
					Rice selectedRice = RiceOperate.parseRiceCursor(riceCursor);
					Intent intent = new Intent(RiceManageActivity.this,AddRiceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("REPLACE_RICE", selectedRice);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			delete_btn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					cor.moveToPosition(position);
					int idIndex = cor.getColumnIndex("_id");
					String id = cor.getString(idIndex);
					deleteDialog(id);
				}
			});
			return convertView;
		}
		
	}
	
}
