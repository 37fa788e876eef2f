/*
 * Lists the locally stored fields. Tapping a field opens screens about it, and a long press
 * deletes it. A deletion passes through a confirmation dialog and then a background thread. When
 * online, that thread asks the server to delete the field, and it reports back through the handler
 * with a what code: GET_CODE (0) for server success, -1 for server failure, -2 for no network.
 * Codes 0 and -2 delete the row from the local "field" table and requery the managed cursor, so
 * the list redraws. The adapter alternates row backgrounds.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

public class FieldManageActivity extends ListActivity {
	private CustomProgressDialog dialog = null;
	/**
	 * Serves as the "server deleted" message code in the handler and as the request code checked
	 * in onActivityResult.
	 */
	private static final int GET_CODE = 0;
	private Cursor cor;
	private DBOperate db;
	private Button left_btn,right_btn,addFieldBtn;
	private OverwriteListViewAdapter adapter;
	private ListView listview;
	/**
	 * Created while the activity is built on the main thread, so messages posted from the delete
	 * thread are handled on the UI thread, where views and toasts may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every code, including unknown ones, before the
			// result is acted on.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// obj carries the field id for codes 0 and -2. The -1 message is sent empty, so id is
			// null there, but that branch does not use it.
			String id = (String)msg.obj;
			int result = msg.what;
			switch (result) {
			case GET_CODE: //服务器删除成功
				deleteLocal(id);
				Toast.makeText(FieldManageActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
			case -1: //服务器错误 
				Toast.makeText(FieldManageActivity.this, R.string.server_back_error, Toast.LENGTH_SHORT).show();
				break;
			case -2: //无网络，删除本地数据
				deleteLocal(id);
				Toast.makeText(FieldManageActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Suppresses the warnings from the deprecated cursor calls, such as startManagingCursor.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fields_manage);
		db = DBOperate.getInstance(new DatabaseContext(this));
		initView();
		setListener();
        initListView();
	}
	
	private void initView(){
		CustomToast.makeText_2(getApplicationContext(), "长按删除某一田块", Toast.LENGTH_LONG).show();
		((TextView)findViewById(R.id.tv_title)).setText(R.string.filed_list);
		listview = (ListView)findViewById(android.R.id.list);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		left_btn=(Button)findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn=(Button)findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);
		
		addFieldBtn=(Button)findViewById(R.id.addField);
		addFieldBtn.setVisibility(View.GONE);
	}
	
    private void initListView() {
        cor = db.getFieldListCursor();
        // The managed cursor follows the activity lifecycle. deleteLocal and onActivityResult
        // refresh the list by requerying this same cursor.
        startManagingCursor(cor);
        // Binds the "name" column to fieldName and "plant_manner_name" to fieldSeason. Each row
        // cursor also carries "_id", which the click handlers read.
        adapter = new OverwriteListViewAdapter(this, 
                R.layout.adapter_field_list_item, 
                cor, 
                new String[] { "name","plant_manner_name"},
                new int[] { R.id.fieldName,R.id.fieldSeason});
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        adapter.notifyDataSetChanged();
        
        // For a cursor adapter, getItemAtPosition returns the list cursor already moved to the
        // tapped row.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        String fieldID = cursor.getString(cursor.getColumnIndex("_id"));
        Intent inter=new Intent(FieldManageActivity.this, FieldDetailActivity.class);
        inter.putExtra("fieldID", fieldID);
        startActivity(inter);
    }
	private void setListener(){
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//长按时删除
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Reads the row's "_id" and only opens the confirmation dialog. Nothing is deleted
				// until the dialog's positive button is pressed.
				Cursor cursor = (Cursor)arg0.getItemAtPosition(arg2);
	            int idColumnsIndex = cursor.getColumnIndex("_id");
	            String id = cursor.getString(idColumnsIndex);
	            deleteDialog(id);
	            adapter.notifyDataSetChanged();
				// Returning true consumes the long press, so a normal item click is not also
				// delivered.
				return true;
			}
		});
		// Opens the fertilization schedule list when the field has at least one schedule row
		// (moveToFirst succeeds). Otherwise it shows a toast. The schedule cursor is closed on
		// both branches.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				DBOperate db=DBOperate.getInstance(new DatabaseContext(FieldManageActivity.this));
				Cursor cursor=(Cursor)parent.getItemAtPosition(position);
				String fieldID=cursor.getString(cursor.getColumnIndex("_id"));
				Cursor schemeCursor=db.queryFertiliScheduleInfo(fieldID);
				if(schemeCursor.moveToFirst()){
					schemeCursor.close();
					Intent itent=new Intent(FieldManageActivity.this, FertilizeProListActivity.class);
					itent.putExtra("fieldID", fieldID);
					startActivity(itent);
				}else{
					schemeCursor.close();
					Toast.makeText(FieldManageActivity.this, "此田块没有施肥方案！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
    private void deleteDialog(final String id){
    	AlertDialog.Builder builder= new AlertDialog.Builder(this);
    	builder.setTitle(R.string.delete_ok);
    	builder.setPositiveButton(R.string.delete, new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onlineOperate(id);
			}
		});
    	builder.setNegativeButton(R.string.cancel,new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	builder.create().show();
    }
    
	private void onlineOperate(final String id) {
		final SKApplication skapp = (SKApplication)getApplicationContext();
		// Online but not logged in, the delete is refused with a toast. Online and logged in, the
		// server is asked first. Offline, the delete goes ahead locally whatever the login state.
		if (Verify.isHaveInternet(this)==1  && !skapp.isLogin()) { //有网络但未登录
			Toast.makeText(this, R.string.no_logged, Toast.LENGTH_SHORT).show();
		} else {
			dialog = CustomProgressDialog.createDialog(FieldManageActivity.this);
			dialog.show();
			// The network call runs off the main thread. Its result reaches the UI only through
			// the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.obj = id; //条目id
					// Connectivity is checked again inside the thread, so it may differ from the
					// check made before the dialog was shown.
					if (Verify.isHaveInternet(FieldManageActivity.this)==1) {
						String uid = String.valueOf(skapp.getUser_2().getId());
						String state = ServerMutual.deleteinfo(id, uid,"deleteField");
						// Only the literal reply "true" counts as success. A null reply or any
						// other text becomes code -1, and the local row is kept.
						if (state!=null && state.equals("true")) {
							msg.what = GET_CODE; //删除成功
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(-1);//服务器错误
						}
					} else {
						msg.what = -2; //无网络，本地数据删除
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	private void deleteLocal(String id) {
		// deleteDateById returns the number of rows removed. A value above zero requeries the
		// list. Zero, for example when the row is already gone, shows a failure toast instead.
		int num = db.deleteDateById("field", id);
		if (num>0) {
			cor.requery();
		} else {
			Toast.makeText(FieldManageActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public class OverwriteListViewAdapter extends SimpleCursorAdapter{

		public OverwriteListViewAdapter(Context context, int layout,
				Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			// Even positions get field_list_bg and odd ones white, so rows 0, 2, 4 are tinted. The
			// background is set on every call because recycled row views keep their old
			// background.
			if (position%2==0) {
				view.setBackgroundResource(R.color.field_list_bg);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			return view;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is refreshed only for the GET_CODE request, when the result is RESULT_CANCELED
		// and data is non-null. Any other result leaves the cursor as it was.
		if (requestCode == GET_CODE) {
			if (resultCode == RESULT_CANCELED && data!=null) {
				cor.requery();
                adapter.notifyDataSetChanged();
			}
		}
	}
}
