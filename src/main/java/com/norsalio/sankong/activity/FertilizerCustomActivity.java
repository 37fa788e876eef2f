/*
 * Lets the user define a fertilizer by name and N, P and K percentages, and saves it as a row of
 * the fertilizer table. The state extra picks the mode. "1" gives an inorganic form, whose fixed
 * four-type spinner locks or clears the nutrient inputs; any other value gives an organic form,
 * whose types come from the database. On OK, the mode's check method returns ContentValues, or
 * null after a toast. Non-null values are inserted, and on success the activity finishes with
 * result code 20. Each nutrient input has a watcher that clears values above 100.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

public class FertilizerCustomActivity extends Activity {
	private DBOperate db;
	private TableRow tr_fertilizer;
	private EditText ev_N;
	private EditText ev_P;
	private EditText ev_K;
	private EditText ev_name;
	private Button btn_OK;
	// 区分是无机化肥还是有机化肥
	private String state = "";
	private Spinner sp_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilize_custom);
		db = DBOperate.getInstance(new DatabaseContext(this));
		initView();
	}

	private void initView() {
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tr_fertilizer = (TableRow) findViewById(R.id.tr_fertilizer);
		tr_fertilizer.setVisibility(View.GONE);
		sp_type = (Spinner) findViewById(R.id.fertilizer_type);
		ev_N = (EditText) findViewById(R.id.et_N);
		ev_P = (EditText) findViewById(R.id.et_P);
		ev_K = (EditText) findViewById(R.id.et_K);
		ev_name = (EditText) findViewById(R.id.et_name);
		btn_OK = (Button) findViewById(R.id.add_fertilizer);
		// 限定输入框最配值为100
		ev_N.addTextChangedListener(new MyTextWatcher(ev_N));
		ev_P.addTextChangedListener(new MyTextWatcher(ev_P));
		ev_K.addTextChangedListener(new MyTextWatcher(ev_K));

		// The trimmed extra decides the mode here and again in the OK handler: "1" means
		// inorganic, and anything else means organic.
		state = getIntent().getStringExtra("state");
		if (state.trim().equals("1")) {
			tv_type.setText(R.string.fertilizer_type_name);
			tv_name.setText(R.string.tv_fertilizer_name);
			// 要显示的内容
			String cates[] = { "氮肥", "磷肥", "钾肥", "复合肥" };
			// The order of cates fixes the positions that spinnerItemChange switches on. It also
			// fixes the fer_type value saved, which is the position plus one.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, cates);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_type.setAdapter(adapter);
			sp_type.setOnItemSelectedListener(new spinnerItemChange());
			// Starts on 复合肥, whose listener case clears all three inputs and enables them.
			sp_type.setSelection(3, true);
		} else {
			tv_type.setText(R.string.fertilizer_type_organic);
			tv_name.setText(R.string.tv_organic_name);
			// The SimpleCursorAdapter needs an _id column in this cursor, and getOrganicInputCheck
			// later reads that _id as type_id.
			Cursor cursor = db.queryFertilizerType();
			// 将cursor中每行的name域映射到下面数组指定的Id上，并显示到Spinner中
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item,// 该条目格式已定义
					cursor, new String[] { "name" }, new int[] { android.R.id.text1 });
			// The activity manages this cursor's lifecycle, so it is not closed here.
			startManagingCursor(cursor);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_type.setAdapter(adapter);
		}

		btn_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// values is null whenever the check method has already shown a toast, so nothing
				// is saved in that case.
				ContentValues values = null;
				if (state.trim().equals("1")) {
					values = inputFertilizerCheck();
				} else {
					values = getOrganicInputCheck();
				}
				if (values != null) {
					// The insert happens only when the max-id query returns a row with a non-blank
					// _id. Otherwise rowId stays 0 and the save-failed toast shows.
					Cursor cursor = db.getMaxID("fertilizer");
					String id = "";
					if (cursor.getCount() > 0) {
						id = cursor.getString(cursor.getColumnIndex("_id"));
					}
					cursor.close();
					long rowId = 0;
					if(!id.trim().equals("")){
						rowId = db.insertData("fertilizer", values);
					}
					// The caller gets result code 20 with the saved fer_type. In organic mode
					// fer_type is never put, so that extra is null.
					if (rowId > 0) {
						Toast.makeText(FertilizerCustomActivity.this,
								R.string.save_success, Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						data.putExtra("type", values.getAsString("fer_type"));
				        setResult(20, data);
						finish();
					} else {
						Toast.makeText(FertilizerCustomActivity.this,
								R.string.save_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Checks the inorganic form in order and stops at the first failure, showing a toast and
	 * returning null. A name is required, then the nutrient or nutrients the selected type needs.
	 * Blank inputs that the type doesn't need are saved as 0.
	 */
	private ContentValues inputFertilizerCheck() {
		ContentValues values = new ContentValues();
		String N = ev_N.getText().toString().trim();
		String P = ev_P.getText().toString().trim();
		String K = ev_K.getText().toString().trim();
		String typeName = sp_type.getSelectedItem().toString().trim();
		// ArrayAdapter ids equal positions, so fer_type runs from 1 for 氮肥 to 4 for 复合肥.
		long type = sp_type.getSelectedItemId() + 1;
		if (ev_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.input_fertilizer_name, Toast.LENGTH_SHORT).show();
			values = null;
		} else if (typeName.equals("氮肥") && N.equals("")) {
			Toast.makeText(this, R.string.input_N, Toast.LENGTH_SHORT).show();
			values = null;
		} else if (typeName.equals("磷肥") && P.equals("")) {
			Toast.makeText(this, R.string.input_P, Toast.LENGTH_SHORT).show();
			values = null;
		} else if (typeName.equals("钾肥") && K.equals("")) {
			Toast.makeText(this, R.string.input_K, Toast.LENGTH_SHORT).show();
			values = null;
		} else if (typeName.equals("复合肥") && (K.equals("") || P.equals("") || N.equals(""))) {
			Toast.makeText(this, R.string.input_fhf, Toast.LENGTH_SHORT).show();
			values = null;
		} else {
			String fer_N = "0";
			String fer_P = "0";
			String fer_K = "0";
			float percentN = 0;
			float percentK = 0;
			float percentP = 0;
			if (!N.equals("")) {
				fer_N = N;
			}
			if (!P.equals("")) {
				fer_P = P;
			}
			if (!K.equals("")) {
				fer_K = K;
			}
			// Inputs are percentages stored as fractions: 46 becomes 0.46.
			percentN = Float.valueOf(fer_N) / 100f;
			percentK = Float.valueOf(fer_K) / 100f;
			percentP = Float.valueOf(fer_P) / 100f;
			values.put("N", percentN);
			values.put("K", percentK);
			values.put("P", percentP);
			values.put("type_id", 1);//无机化肥时，默认的type_id为1
			values.put("fer_type", (int) type);
			// The saved name adds the raw entries on a second line; for example, name C with 15,
			// 15 and 15 gives "C\n(15-15-15)".
			values.put("name", ev_name.getText().toString() + "\n" + "(" + N
					+ "-" + P + "-" + K + ")");
		}
		return values;
	}

	/**
	 * Checks the organic form: a name and all three nutrients are required, otherwise it shows a
	 * toast and returns null. type_id is the _id of the chosen type row, and no fer_type is put.
	 */
	private ContentValues getOrganicInputCheck() {
		ContentValues values = new ContentValues();
		String N = ev_N.getText().toString().trim();
		String P = ev_P.getText().toString().trim();
		String K = ev_K.getText().toString().trim();
		// A SimpleCursorAdapter's selected item is its cursor moved to the chosen row, so the _id
		// read here is that row's id.
		Cursor cur = (Cursor) sp_type.getSelectedItem();
		String typeId = cur.getString(cur.getColumnIndex("_id"));
		startManagingCursor(cur);
		if (ev_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.input_fertilizer_name, Toast.LENGTH_SHORT).show();
			values = null;
		} else if (K.equals("") || P.equals("") || N.equals("")) {
			Toast.makeText(this, R.string.toast_organic, Toast.LENGTH_SHORT).show();
			values = null;
		} else {
			String fer_N = "0";
			String fer_P = "0";
			String fer_K = "0";
			float percentN = 0;
			float percentK = 0;
			float percentP = 0;
			if (!N.equals("")) {
				fer_N = N;
			}
			if (!P.equals("")) {
				fer_P = P;
			}
			if (!K.equals("")) {
				fer_K = K;
			}
			percentN = Float.valueOf(fer_N) / 100f;
			percentK = Float.valueOf(fer_K) / 100f;
			percentP = Float.valueOf(fer_P) / 100f;
			values.put("N", percentN);
			values.put("K", percentK);
			values.put("P", percentP);
			values.put("type_id", typeId);
			values.put("name", ev_name.getText().toString());
		}
		return values;
	}

	/**
	 * For the three single-nutrient types, the needed input is enabled and the unused inputs are
	 * set to 0 and disabled; position 3 clears and enables all three. Setting "0" runs the
	 * MyTextWatcher, which leaves it as it is because it is not over 100.
	 */
	class spinnerItemChange implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (position) {
			case 0:
				ev_N.setEnabled(true);
				ev_P.setText("0");
				ev_P.setEnabled(false);
				ev_K.setText("0");
				ev_K.setEnabled(false);
				break;
			case 1:
				ev_N.setText("0");
				ev_N.setEnabled(false);
				ev_P.setEnabled(true);
				ev_K.setText("0");
				ev_K.setEnabled(false);
				break;
			case 2:
				ev_K.setEnabled(true);
				ev_N.setText("0");
				ev_N.setEnabled(false);
				ev_P.setText("0");
				ev_P.setEnabled(false);
				break;
			default:
				ev_P.setText("");
				ev_N.setText("");
				ev_K.setText("");
				ev_N.setEnabled(true);
				ev_P.setEnabled(true);
				ev_K.setEnabled(true);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * One watcher per nutrient input. text keeps the latest content, captured in onTextChanged,
	 * for afterTextChanged to check.
	 */
	class MyTextWatcher implements TextWatcher {
		private String text;
		private EditText mEditText;

		public MyTextWatcher(EditText mEditText) {
			this.mEditText = mEditText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// text is set in onTextChanged, which runs first. The setText("") below re-enters this
			// watcher with empty text, which this check skips. A lone decimal point becomes "0.",
			// which parses, so typing ".5" goes on as "0.5".
			if (!text.isEmpty()) {
				if (text.equals(".")) {
					mEditText.setText("0.");
					mEditText.setSelection(2);
				} else if (Float.valueOf(text) > 100f) {
					mEditText.setText("");
					CustomToast.makeText_2(getApplicationContext(),
							"请输入0~100之间的数!", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			this.text = s.toString();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
