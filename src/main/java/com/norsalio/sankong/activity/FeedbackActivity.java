/*
 * Lets the user record harvest feedback for one field and manage the list of saved feedback. The
 * form in a sliding drawer is read by getFeedBack and written by localDatabase to the local
 * feedback table, one row per field name. When the device is online the feedback is also sent to
 * the server on a worker thread. Deletes follow the same split between local and server work.
 * Worker threads report back only through handler, which dismisses the progress dialog, shows a
 * toast, requeries the shared list cursor cor and closes the drawer. Tapping a row opens the
 * detail screen, and a long press asks whether to delete it.
 */
package com.norsalio.sankong.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.CustomSlidingDrawer;
import com.norsalio.sankong.widget.DatabaseContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FeedbackActivity extends ListActivity {

	private CustomSlidingDrawer drawer;
	private Button handleBtn, btnOK;
	private TextView titleBar;
	private Spinner fieldSpinner;
	private RadioGroup lodgRpGroup, reduceRpGroup;
	private ListView listview;
	private EditText actualYield, fertilizerCost, lastyearCost,
			sprayInsecticide, lastyearReduce;
	private Button left_btn, right_btn;
	/**
	 * Radio choices as stored: 0 when the "yes" button is checked, 1 otherwise. Both start at 0,
	 * so a group the user never touches is saved as 0.
	 */
	private int isDState = 0, isReduceState = 0;
	DBOperate db;
	OverwriteListViewAdapter adapter;
	private CustomProgressDialog dialog = null;
	private SKApplication skapp;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Runs on the main thread and receives results from the worker threads. Codes: -3 is an
	 * offline local delete, 1 is a server delete followed by a local delete, 0 is a save reported
	 * by the server, -2 is a save the server refused or returned null for, and -1 means no network
	 * or a failed server delete.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only the -3 and 1 messages carry an id; sendEmptyMessage leaves obj null, and the
			// other cases never read it.
			String id = (String) msg.obj;
			switch (msg.what) {

			case -3:
				deleteLocal(id);
				Toast.makeText(FeedbackActivity.this, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(FeedbackActivity.this, R.string.server_back_error,Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(FeedbackActivity.this, R.string.net_error_data,Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(FeedbackActivity.this, R.string.save_success,Toast.LENGTH_SHORT).show();
				break;
			case 1:
				deleteLocal(id);
				Toast.makeText(FeedbackActivity.this, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Every result requeries the list so a save or delete shows at once; cor is set in
			// initListView before any button can start a worker thread.
			cor.requery();
			adapter.notifyDataSetChanged();
			drawer.close();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		db = DBOperate.getInstance(new DatabaseContext(this));
		skapp = (SKApplication) getApplicationContext();
		initView();
		initListView();
		setListener();
	}

	/*
	 * 初始化界面控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.feedback_manager);
		drawer = (CustomSlidingDrawer) findViewById(R.id.slidingDrawer);
		handleBtn = (Button) findViewById(R.id.handle);
		fieldSpinner = (Spinner) findViewById(R.id.fieldNameSpinner);
		actualYield = (EditText) findViewById(R.id.realityOpEd);
		fertilizerCost = (EditText) findViewById(R.id.fertilizerCostEd);
		lastyearCost = (EditText) findViewById(R.id.lastyearCostEd);
		sprayInsecticide = (EditText) findViewById(R.id.sprayInsecticideEd);
		lastyearReduce = (EditText) findViewById(R.id.lastyearReduceEd);
		lodgRpGroup = (RadioGroup) findViewById(R.id.lodgRp);
		reduceRpGroup = (RadioGroup) findViewById(R.id.reduceRp);
		btnOK = (Button) findViewById(R.id.subMit);
		listview = (ListView) findViewById(android.R.id.list);
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setBackgroundResource(R.drawable.refresh);
	}

	/**
	 * The feedback list cursor, shared by the adapter, the handler and deleteLocal; requery
	 * refreshes the list in place.
	 */
	private Cursor cor;

	private void initListView() {
		// The spinner rows are the field cursor's "name" column, so the selected item later read
		// by getFeedBack is this cursor positioned on the chosen field.
		Cursor cursor = db.getFieldListCursor();
		SimpleCursorAdapter simAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		startManagingCursor(cursor);
		simAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fieldSpinner.setAdapter(simAdapter);

		cor = db.getFeedbackListCursor();
		startManagingCursor(cor);
		// Each list row shows the feedback's field_name and date.
		adapter = new OverwriteListViewAdapter(this,R.layout.adapter_field_list_item, cor,
				new String[] { "field_name", "date" }, new int[] { R.id.fieldName, R.id.fieldSeason });
		setListAdapter(adapter);

	}

	public class OverwriteListViewAdapter extends SimpleCursorAdapter {
		public OverwriteListViewAdapter(Context context, int layout, Cursor c,String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Rows alternate colours: positions 0, 2, 4 get field_list_bg and the rest get white.
			// The colour is set on every call, so a recycled view or the touch highlight never
			// keeps a stale colour.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.field_list_bg);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			return view;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item at a position is the list cursor moved to that row, so its _id identifies the
		// feedback to show.
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		String feedbackID = cursor.getString(cursor.getColumnIndex("_id"));

		Intent inter = new Intent(this, FeedbackDetailActivity.class);
		inter.putExtra("feedbackID", feedbackID);
		startActivity(inter);
	}
	
	/**
	 * 从界面内容获取反馈数据
	 */
	@SuppressWarnings("deprecation")
	private ContentValues getFeedBack() {
		// Blank inputs are stored as 0. Non-blank text is parsed, so non-numeric text throws
		// NumberFormatException, which the submit button reports. The two pesticide counts must be
		// whole numbers.
		ContentValues values = new ContentValues();
		// The selected spinner item is the field cursor positioned on the chosen row, so "name" is
		// that field's name.
		android.database.Cursor cur = (android.database.Cursor) fieldSpinner
				.getSelectedItem();
		String fieldName = cur.getString(cur
				.getColumnIndex("name"));
		values.put("field_name", fieldName);
		startManagingCursor(cur);
		// Example: yield " 350.5 " is trimmed and stored as 350.5f, a blank field stores 0, and
		// "abc" throws.
		float output = 0;
		if (!actualYield.getText().toString().trim().equals("")) {
			output = (Float.parseFloat(actualYield.getText().toString().trim()));
		}
		values.put("output", output);
		if (!fertilizerCost.getText().toString().trim().equals("")) {
			values.put("cost", Float.parseFloat(fertilizerCost.getText().toString().trim()));
		} else {
			values.put("cost", 0);
		}
		if (!lastyearCost.getText().toString().trim().equals("")) {
			values.put("spare", Float.parseFloat(lastyearCost.getText().toString().trim()));
		} else {
			values.put("spare", 0);
		}
		if (!sprayInsecticide.getText().toString().trim().equals("")) {
			// Integer parsing means "2.5" throws NumberFormatException here even though it is a
			// valid number for the float fields.
			values.put("pesticide_number", Integer.parseInt(sprayInsecticide.getText().toString()
							.trim()));
		} else {
			values.put("pesticide_number", 0);
		}
		if (!lastyearReduce.getText().toString().trim().equals("")) {
			values.put("pesticide_reduce", Integer.parseInt(lastyearReduce.getText().toString()
							.trim()));
		} else {
			values.put("pesticide_reduce", 0);
		}
		values.put("lodging",isDState);
		values.put("lodging_reduce", isReduceState);
		// 格式化日期
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The date is always today's, formatted like 2024-05-01, so re-saving a field's feedback
		// replaces its date.
		String date = sDateFormat.format(new Date());
		values.put("date", date);

		return values;
	}

	/**
	 * 本地数据库修改一条反馈数据。 若是本地数据库不存在这个田户的反馈就插入，否则就修改
	 * 
	 * @param values
	 * @return 处理结果
	 */
	private long localDatabase(ContentValues values) {
		// One row is kept per field: the trimmed field name is looked up first to choose between
		// an update and an insert.
		long id = 0;
		// 此处查询的语句
		String fieldName = values.getAsString("field_name");
		Cursor curs = db.getFeedBackInfoByFieldName(fieldName.trim());

		// 有的话则表明该田块已经上传过反馈，则该生成更新的语句
		if (curs.getCount() > 0) {
			// Column 0 of the found row is taken as the row id; it is used for the update and
			// parsed into the returned long.
			String feedID = curs.getString(0);
			db.updateDataById("feedback", feedID, values);
			id = Long.parseLong(feedID);
			curs.close();
			Log.v("Log.v", "成功修改一条反馈信息：ID为" + feedID);
		}
		// 没有就说明该田块是第一次上传反馈，则该生成插入的语句
		else {
			// For a new field, the id returned by insertData becomes the result.
			id = db.insertData("feedback", values);
			curs.close();
			Log.v("Log.v", "成功插入一条反馈信息：ID为" + id);
		}
		return id;
	}

	/**
	 * 线上或线下本地删除一条反馈
	 * 
	 * @param id
	 */
	private void onlineOperate(final String id) {
		// Login is demanded only when online; an offline delete goes ahead without it. The network
		// is checked again inside the thread, so the path is chosen by the state at that moment.
		if (Verify.isHaveInternet(this) == 1 && !skapp.isLogin()) {
			Toast.makeText(this, R.string.no_logged, Toast.LENGTH_SHORT).show();
		} else {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.obj = id;

					if (Verify.isHaveInternet(FeedbackActivity.this) == 1) {
						// The server delete needs the logged-in user's id. The local row is
						// removed only after the server answers "true", through message 1.
						String uid = String.valueOf(skapp.getUser_2().getId());
						String state = ServerMutual.deleteinfo(id, uid,"deleteFeedback");
						if (state != null && state.equals("true")) {
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							// On a server failure the local row is kept and the user sees the
							// network-error toast.
							handler.sendEmptyMessage(-1);
						}
					} else {
						// Offline, only the local row is deleted, through message -3.
						msg.what = -3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 线上或线下本地保存结果
	 */
	private void onlineCalculateResult() {
		// Parsing happens here on the UI thread before any dialog or thread starts, so a
		// NumberFormatException reaches the submit button's catch.
		final ContentValues values = getFeedBack();
		// Unlike delete, saving requires login even when offline.
		if (!skapp.isLogin()) {
			Toast.makeText(this, R.string.no_logged, Toast.LENGTH_SHORT).show();
		} else {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					if (Verify.isHaveInternet(FeedbackActivity.this) == 1) {
						// state 0 marks feedback sent while online. localDatabase runs before the
						// server call so its row id can be sent as "id"; userID and id are added
						// after the local write, so only the server request carries them.
						values.put("state", 0);
						long id = localDatabase(values);
						values.put("userID", skapp.getUser_2().getId());
						values.put("id", id);
						String result = ServerMutual.addFeedback(values);
						if (result != null && result.equals("true")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-2);
						}
					} else {
						// Offline, the row is still saved locally with state 1, and the user gets
						// the network-error toast.
						values.put("state", 1);
						localDatabase(values);
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}

	}

	private void setListener() {
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refresh reruns onCreate, which reloads the layout, views, cursors and listeners.
				onCreate(null);
			}
		});
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onDrawerClosed() {
				handleBtn.setBackgroundDrawable(FeedbackActivity.this
						.getResources().getDrawable(R.drawable.handle_bg_up));
			}
		});
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onDrawerOpened() {
				handleBtn.setBackgroundDrawable(FeedbackActivity.this
						.getResources().getDrawable(R.drawable.handle_bg_down));
			}
		});
		lodgRpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same rule as isDState: 0 for the "yes" button, 1 for any other.
				isDState = checkedId == R.id.lodgYes ? 0 : 1;
			}
		});

		reduceRpGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				isReduceState = checkId == R.id.reduceYes ? 0 : 1;
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The feedback is for the chosen field, so there must be one.
				if (fieldSpinner.getSelectedItem() == null) {
					Toast.makeText(FeedbackActivity.this, "请先添加田块！", Toast.LENGTH_SHORT).show();
				} else {
					// Only getFeedBack's parsing can throw here, because it runs before the worker
					// thread starts.
					try {
						onlineCalculateResult();
					} catch (NumberFormatException e) {
						Toast.makeText(FeedbackActivity.this, "请输入正确的数字！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		/** 列表按下时高亮被触摸的条目 */
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取触摸点处的Item索引
				int x = (int) event.getX();
				int y = (int) event.getY();
				// pointToPosition gives a negative value when the touch is not over a row, hence
				// the check. getChildAt needs the index among visible children, e.g. position 12
				// with first visible 10 is child 2. Returning false lets click and long-click
				// handling continue.
				int position = listview.pointToPosition(x, y);
				if (position >= 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
					int firstPosition = listview.getFirstVisiblePosition();
					listview.getChildAt(position - firstPosition).setBackgroundResource(R.color.field_list_green_color);
				}
				return false;
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Returning true consumes the long press, so onListItemClick does not also open
				// the detail screen.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				deleteDialog(id);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	/*
	 * 删除对话框
	 */
	private void deleteDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要删除么？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion starts only from the positive button; onlineOperate decides between
				// server and local-only delete.
				onlineOperate(id);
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
	 * 删除本地信息
	 */
	private void deleteLocal(String id) {
		// deleteDateById returns how many rows were removed; 0 means the id matched nothing, and
		// delete_fail is shown.
		int num = db.deleteDateById("feedback", id);
		if (num > 0) {
			/* 刷新列表 */
			cor.requery();
		} else {
			Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
		}
	}

}
