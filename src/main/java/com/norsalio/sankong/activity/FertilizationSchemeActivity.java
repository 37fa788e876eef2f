/*
 * Shows one fertilization plan for a field. The field and plan ids arrive as intent extras, and
 * initData runs three database queries with them. It writes each value it finds into that value's
 * text view and hides the enclosing layout of any section that has no value. The order in onCreate
 * matters: getPreData must fill the ids before initData queries, and initView must find the views
 * before initData writes to them. A Handler turns status codes in msg.what into toast messages.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.R;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

public class FertilizationSchemeActivity extends Activity {
	private Button left_btn;
	private Button right_btn;
	private SKApplication skapp;
	private TextView jfContent;// 基肥的textView
	private TextView mfContent;// 苗肥的textView
	private TextView sfContent;// 首肥的textView
	private TextView lfContent;// 中肥的textView
	private TextView fnfContent;// 预留地膜肥的textView
	private TextView preBackContent;// 茬口归还的textView
	private TextView prefertContent;// 茬口减去肥料的textView
	private TextView nongjContent;// 农家肥的textView
	private LinearLayout jfLayout;
	private LinearLayout nongjLayout;
	private LinearLayout mfLayout;
	private LinearLayout sfLayout;
	private LinearLayout lfLayout;
	private LinearLayout bnfLayout;
	private LinearLayout preFertLayout;
	private LinearLayout preBackLayout;
	private String fieldID;
	private String add_id;
	private DBOperate db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilization_scheme);
		// Every query in initData goes through this DBOperate, obtained with a DatabaseContext
		// that wraps this activity.
		db = DBOperate.getInstance(new DatabaseContext(this));
		skapp = (SKApplication) getApplicationContext();
		getPreData();
		initView();
		initData();
		setListener();
	}

	/**
	 * getStringExtra returns null for a missing key, so either id may be null when initData passes
	 * it to the queries.
	 */
	private void getPreData() {
		Intent intent = this.getIntent();
		fieldID = intent.getStringExtra("field_id");
		add_id = intent.getStringExtra("add_id");
	}

	/**
	 * Finds each section's text view and the layout that wraps it. initData hides the layout, not
	 * the text view, so an empty section takes no space. The bnf column's layout is the one with
	 * the fnfLayout id.
	 */
	private void initView() {
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(R.string.fertilize_project_detail);
		jfContent = (TextView) findViewById(R.id.jfContent);
		mfContent = (TextView) findViewById(R.id.mfContent);
		sfContent = (TextView) findViewById(R.id.sfContent);
		lfContent = (TextView) findViewById(R.id.lfContent);
		fnfContent = (TextView) findViewById(R.id.fnfContent);
		mfLayout = (LinearLayout) findViewById(R.id.mfLayout);
		jfLayout = (LinearLayout) findViewById(R.id.jfLayout);
		bnfLayout = (LinearLayout) findViewById(R.id.fnfLayout);
		sfLayout = (LinearLayout) findViewById(R.id.sfLayout);
		lfLayout = (LinearLayout) findViewById(R.id.lfLayout);
		preFertLayout = (LinearLayout) findViewById(R.id.preFertLayout);
		nongjLayout = (LinearLayout) findViewById(R.id.nongjLayout);
		preBackLayout = (LinearLayout) findViewById(R.id.preBackLayout);
		prefertContent = (TextView) findViewById((R.id.prefertContent));
		nongjContent = (TextView) findViewById((R.id.nongjContent));
		preBackContent = (TextView) findViewById((R.id.preBackContent));

		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.GONE);
	}

	private void setListener() {
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only the first row of the plan cursor and the previous-crop cursor is read. When either
	 * cursor has no row, its sections keep their layout defaults and stay visible. The
	 * previous-fertilizer cursor is read in full.
	 */
	private void initData() {
		Cursor cursor = db.queryFertiliScheduleInfos(fieldID, add_id);
		String nonjf = "";
		String mf = "";
		String bnf = "";
		String sf = "";
		String lf = "";
		String jfStr = "";
		if (cursor.moveToFirst()) {
			nonjf = cursor.getString(cursor.getColumnIndex("njf"));
			jfStr = cursor.getString(cursor.getColumnIndex("jf"));
			// mf is the only column checked first: getColumnIndex gives -1 when the result has no
			// such column, and the guard then leaves mf empty so its section hides.
			if (cursor.getColumnIndex("mf") != -1) {
				mf = cursor.getString(cursor.getColumnIndex("mf"));
			}
			bnf = cursor.getString(cursor.getColumnIndex("bnf"));
			sf = cursor.getString(cursor.getColumnIndex("sf"));
			lf = cursor.getString(cursor.getColumnIndex("lf"));
			// TextUtils.isEmpty is true for both null and "", so a NULL column hides its section
			// just as an empty string does.
			if (TextUtils.isEmpty(nonjf)) {
				nongjLayout.setVisibility(View.GONE);
			} else {
				nongjContent.setText(nonjf);
			}
			if (TextUtils.isEmpty(jfStr)) {
				jfLayout.setVisibility(View.GONE);
			} else {
				jfContent.setText(jfStr);
			}
			if (TextUtils.isEmpty(mf)) {
				mfLayout.setVisibility(View.GONE);
			} else {
				mfContent.setText(mf);
			}
			if (TextUtils.isEmpty(bnf)) {
				bnfLayout.setVisibility(View.GONE);
			} else {
				fnfContent.setText(bnf);
			}
			if (TextUtils.isEmpty(sf)) {
				sfLayout.setVisibility(View.GONE);
			} else {
				sfContent.setText(sf);
			}
			if (TextUtils.isEmpty(lf)) {
				lfLayout.setVisibility(View.GONE);
			} else {
				lfContent.setText(lf);
			}
		}
		cursor.close();
		Cursor preCurosr = db.queryPreCorpInfos(fieldID);
		if (preCurosr.moveToFirst()) {
			int index = preCurosr.getColumnIndex("back_amount");
			// The amount is stored as a float, e.g. name X with 12.5 shows "X 12.5kg/亩".
			float backAmount = preCurosr.getFloat(index);
			String name = preCurosr.getString(preCurosr
					.getColumnIndex("crop_name"));
			// The row shows only when there is a crop name and an amount above zero; an amount of
			// 0 or below hides it.
			if (name == null || backAmount <= 0) {
				preBackLayout.setVisibility(View.GONE);
			} else {
				preBackContent.setText(name + " " + backAmount + "kg/亩");
			}
		}
		preCurosr.close();
		Cursor preFertCursor = db.queryPreFertInfo(fieldID);
		StringBuffer buf = new StringBuffer();
		// A fresh cursor sits before the first row, so moveToNext visits every row starting from
		// the first.
		while (preFertCursor.moveToNext()) {
			String fertName = preFertCursor.getString(preFertCursor
					.getColumnIndex("name"));
			String weight = preFertCursor.getString(preFertCursor
					.getColumnIndex("weight"));
			// Name and weight are joined with no space, and each entry ends with one; for example,
			// rows (A, "20") and (B, "5") give "A20公斤/亩 B5公斤/亩 ".
			buf.append(fertName).append(weight).append("公斤/亩").append(" ");
		}
		preFertCursor.close();
		// An empty buffer means the query returned no rows, so the section hides.
		if (buf.length() > 0) {
			prefertContent.setText(buf.toString());
		} else {
			preFertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps msg.what to a toast: -3 asks the user to log in, -2 says the network is busy, -1 asks
	 * to check the network and 0 reports success; any other code shows nothing. Codes -3 and -1
	 * use CustomToast, and the others use the platform Toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				CustomToast.makeText(getApplicationContext(),
						R.string.logged_please,
						Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(getApplicationContext(),
						R.string.network_busy,
						Toast.LENGTH_LONG).show();
				break;
			case -1:
				CustomToast.makeText(getApplicationContext(),
						R.string.check_network_please,
						Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(),
						R.string.select_success, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};
}
