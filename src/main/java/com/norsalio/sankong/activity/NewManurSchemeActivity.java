/*
 * Shows the typical fertilizing scheme that arrives in the launching Intent, split by growth
 * stage, and saves it as a row of the fertilization_schedule table for the current field. onCreate
 * binds the views, fills them from the Intent extras and CalItemManager, and builds the shared
 * ContentValues that both save buttons later complete. The cost button opens CalculateCostActivity
 * for a result. The returned cost is kept in the cost field and shown when the activity resumes,
 * which also reveals the button that saves the scheme with that cost. Saves run on a worker thread
 * and report back through the handler, which closes the progress dialog and shows the outcome.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.model.PreCropsObject;
import com.norsalio.sankong.operate.CalItemManager;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.CustomToast;
import com.norsalio.sankong.widget.DatabaseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 典型施肥方案界面
 */
public class NewManurSchemeActivity extends Activity {

	private Button left_btn;
	private Button right_btn;
	private Button btnOK;
	private Button justRestoreSchema;
	private Button returnBtn;
	private Button nextBtn;
	private Button calculateCostBtn;

	private TableRow TabfanganCost;
	private LinearLayout no_calculate_ll;

	/**
	 * 存放返回的肥料量
	 */
	private ArrayList<Map<String, Object>> jfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> syqList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> fnfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> sfList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> lfList = new ArrayList<Map<String, Object>>();

	private String fieldId;
	private TextView totalfertilizerNum;
	private TextView breedContent;//品种类型
	private TextView outputContent;//预测产量
	private TextView breedSeasonContent;//产季
	private TextView nongjFertContent;//农家肥
	private TextView preFertContent;//传统施肥方案
	private TextView preBackContent;//还田措施
	private TextView feiniefeiContent;//分蘖肥
	private TextView seedfertilizerContent;//穗肥
	private TextView basefertilizerContent;//基肥
	private TextView huifeiContent;//灌浆肥
	private TextView lifeiContent;//粒肥
	private TextView title;
	private LinearLayout jfLayout;
	private LinearLayout mfLayout;
	private LinearLayout fnfLayout;
	private LinearLayout sfLayout;
	private LinearLayout lfLayout;
	private ContentValues values;

	private DBOperate db;
	private long id;
	private TextView fanganCost;//方案成本

	private CustomProgressDialog dialog = null;
	private Map<String, Object> allFertilizer;
	private float cost = 0.00f;

	/**
	 * Created with the main thread's looper when the activity is built, so handleMessage runs on
	 * the UI thread and may touch views even though the save threads send the messages. what is -1
	 * for the save with cost or 3 for the save without cost, and arg1 carries the localDatabase
	 * result.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			switch (msg.what) {
			case 0: // 保存成功
				Toast.makeText(NewManurSchemeActivity.this, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// Whatever the outcome, the button is greyed out and made unclickable;
				// onResumeCost makes it clickable again on a later resume when cost is above zero.
				btnOK.setBackgroundColor(Color.parseColor("#66000000"));
				btnOK.setClickable(false);
				// An arg1 of 0 is the value localDatabase returns when the field already has
				// five saved schemes, and -1 a failed insert.
				if (msg.arg1 == 0) { // 存储数据超出限制
					CustomToast.makeText(getApplicationContext(),
							R.string.storage_enough, Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == -1) {
					Toast.makeText(NewManurSchemeActivity.this, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					// Any other arg1 is the id returned by the insert, meaning the row was stored.
					Toast.makeText(NewManurSchemeActivity.this,
							R.string.storage_success_local, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case -2:
				Toast.makeText(NewManurSchemeActivity.this,
						R.string.server_back_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Same outcome handling as case -1, but for the save without cost, so only the
				// restore button is disabled.
				justRestoreSchema.setBackgroundColor(Color.parseColor("#66000000"));
				justRestoreSchema.setClickable(false);
				if (msg.arg1 == 0) { // 存储数据超出限制
					CustomToast.makeText(getApplicationContext(),
							R.string.storage_enough, Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == -1) {
					Toast.makeText(NewManurSchemeActivity.this, R.string.save_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewManurSchemeActivity.this,
							R.string.storage_success_local, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_result);
		db = DBOperate.getInstance(new DatabaseContext(this));
		allFertilizer = new HashMap<String, Object>();
		initView();
		// initView must run first, because initInentData writes into the views it looks up and
		// setListener needs the buttons.
		initInentData();
		setListener();
		onResumeCost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When CalculateCostActivity returns, onActivityResult runs before onResume, so the cost
		// it stores is shown here.
		onResumeCost();
		allFertilizer.clear();
	}

	private void onResumeCost() {
		// Only a positive cost reveals the cost row and the save button; at 0, the starting value,
		// they keep the layout's state. A cost of 12.5 shows as "12.5元".
		if (cost > 0.0f) {
			TabfanganCost.setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setClickable(true);
			fanganCost.setText(String.valueOf(cost) + "元");
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.calculate_title);
		breedContent = (TextView) findViewById(R.id.breedContent);
		outputContent = (TextView) findViewById(R.id.outputContent);
		breedSeasonContent = (TextView) findViewById(R.id.breedSeasonContent);
		totalfertilizerNum = (TextView) findViewById(R.id.totalfertilizerNum);
		preFertContent = (TextView) findViewById(R.id.preFertContent);
		nongjFertContent = (TextView) findViewById(R.id.nongjFertContent);
		preBackContent = (TextView) findViewById(R.id.preBackContent);
		basefertilizerContent = (TextView) findViewById(R.id.basefertilizerContent);
		seedfertilizerContent = (TextView) findViewById(R.id.seedfertilizerContent);
		feiniefeiContent = (TextView) findViewById(R.id.feiniefeiContent);
		huifeiContent = (TextView) findViewById(R.id.huifeiContent);
		lifeiContent = (TextView) findViewById(R.id.lifeiContent);
		jfLayout = (LinearLayout) findViewById(R.id.jfLayout);
		mfLayout = (LinearLayout) findViewById(R.id.mfLayout);
		fnfLayout = (LinearLayout) findViewById(R.id.fnfLayout);
		sfLayout = (LinearLayout) findViewById(R.id.sfLayout);
		lfLayout = (LinearLayout) findViewById(R.id.lfLayout);
		btnOK = (Button) findViewById(R.id.calculate_btnOK);
		TabfanganCost = (TableRow) findViewById(R.id.TabfanganCost);
		fanganCost = (TextView) findViewById(R.id.fanganCost);
		left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		no_calculate_ll = (LinearLayout) findViewById(R.id.no_calculate_ll);
		calculateCostBtn = (Button) findViewById(R.id.calculate_cost_btn);
		justRestoreSchema = (Button) findViewById(R.id.restore_this_schema);
		// The restore-only save is hidden unless CalItemManager has both a field id and a rice id
		// selected.
		if (TextUtils.isEmpty(CalItemManager.getField().getId())
				|| TextUtils.isEmpty(CalItemManager.getRice().getId())) { // 表示两者中有一个没有选择
			justRestoreSchema.setVisibility(View.GONE);
		}
		right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.INVISIBLE);
		returnBtn = (Button) findViewById(R.id.btn_return);
		nextBtn = (Button) findViewById(R.id.btn_next);
	}

	private ContentValues initInentData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is used without a null check, so the launching Intent must carry extras; the
		// season defaults to 1 when absent.
		fieldId = bundle.getString("fieldID");
		String riceId = bundle.getString("rice_id");
		String riceCropType = bundle.getString("riceType");
		String strFertilizerSum = bundle.getString("fertilizerSum");
		String nongjiafei = bundle.getString("nongjiafei");
		int riceSeasonId = bundle.getInt("season", 1);
		String goalOutputStr = bundle.getString("goalOutput");
		ManuringSchemeObject manuring = (ManuringSchemeObject) bundle
				.getSerializable("manuringScheme");
		List<FertilizerObject> ferts = (List<FertilizerObject>) bundle
				.getSerializable("map");

		int plantID = CalItemManager.getField().getPlantMannerId();
		PreCropsObject preCrop = CalItemManager.getField().getPreCrop();
		if (preCrop != null) {
			float backAmount = preCrop.getReturnFieldAmount();
			String cropName = preCrop.getCropName();
			preBackContent.setText(cropName + " " + backAmount + "kg/亩");
			String fertAmount = getPreLegacyFertInfo(preCrop
					.getFertilizingAmount());
			preFertContent.setText(fertAmount);
		}
		nongjFertContent.setText(nongjiafei);
		// The planting pattern hides one stage row before the scheme strings are checked, and the
		// later checks only ever hide rows, so a row hidden here stays hidden even if its string
		// is filled.
		if (plantID == HelperUtil.PLANTING_PATTERN_YZD) {
			mfLayout.setVisibility(View.GONE);
		} else {
			lfLayout.setVisibility(View.GONE);
		}
		breedContent.setText(riceCropType);
		switch (riceSeasonId) {
		case HelperUtil.SEASON_EARLY_RICE:// 早稻
			breedSeasonContent.setText("早稻");
			break;
		case HelperUtil.SEASON_LATE_RICE:// 晚稻
			breedSeasonContent.setText("晚稻");
			break;
		case HelperUtil.SEASON_MIDDLE_LATE_RICE:// 一季稻
			breedSeasonContent.setText("一季稻");
			break;
		default:
			break;
		}

		outputContent.setText(goalOutputStr
				+ getResources().getString(R.string.kg_banbo));

		totalfertilizerNum.setText(strFertilizerSum);
		// The returned map holds one text per stage under the keys jfscheme, mfscheme, nfscheme,
		// sfscheme and lfscheme; a missing key gives null, which TextUtils.isEmpty treats like an
		// empty string.
		Map<String, String> stageSchemes = HelperUtil.calStageManurSchemes(manuring, ferts,
				plantID);
		String jfInfo = stageSchemes.get("jfscheme");
		String mfInfo = stageSchemes.get("mfscheme");
		String nfInfo = stageSchemes.get("nfscheme");
		String sfInfo = stageSchemes.get("sfscheme");
		String lfInfo = stageSchemes.get("lfscheme");
		if (TextUtils.isEmpty(jfInfo)) {
			jfLayout.setVisibility(View.GONE);
		} else {
			basefertilizerContent.setText(jfInfo);
		}
		if (TextUtils.isEmpty(mfInfo)) {
			mfLayout.setVisibility(View.GONE);
		} else {
			seedfertilizerContent.setText(mfInfo);
		}
		if (TextUtils.isEmpty(nfInfo)) {
			fnfLayout.setVisibility(View.GONE);
		} else {
			feiniefeiContent.setText(nfInfo);
		}
		// The sf text goes to huifeiContent, just as the mf text went to seedfertilizerContent.
		if (TextUtils.isEmpty(sfInfo)) {
			sfLayout.setVisibility(View.GONE);
		} else {
			huifeiContent.setText(sfInfo);
		}
		if (TextUtils.isEmpty(lfInfo)) {
			lfLayout.setVisibility(View.GONE);
		} else {
			lifeiContent.setText(lfInfo);
		}
		// The field keeps these columns for both saves; state, cost and add_id are added later on
		// the same object before each insert.
		values = new ContentValues();
		values.put("field_id", fieldId);
		values.put("rice_id", riceId);
		values.put("njf", nongjiafei);
		values.put("jf", jfInfo);
		values.put("mf", mfInfo);
		values.put("bnf", nfInfo);
		values.put("sf", sfInfo);
		values.put("lf", lfInfo);
		return values;
	}

	/**
	 * 获取往年施肥信息
	 * 
	 * @param ferts
	 * @return
	 */
	private String getPreLegacyFertInfo(List<FertilizerObject> ferts) {
		// Each entry adds name, weight and "kg/亩 ", so weights 10.0 for A and 5.5 for B give
		// "A10.0kg/亩 B5.5kg/亩 " with a trailing space. A null list and an empty list both give an
		// empty string.
		if (ferts != null) {
			StringBuffer preFertBuf = new StringBuffer();
			for (FertilizerObject fert : ferts) {
				preFertBuf.append(fert.getNAME()).append(fert.getWeight())
						.append("kg/亩 ");
			}
			return preFertBuf.toString();
		}
		return "";
	}

	/**
	 * Each field can hold at most five schedule rows. The new add_id is the largest existing
	 * add_id plus one, so ids 1, 3 and 2 give 4, and an empty result gives 1. At five or more rows
	 * nothing is inserted and 0 is returned; a failed insert returns -1.
	 */
	private long localDatabase(final ContentValues values) {
		Cursor cu = db.queryFertiliScheduleInfo(fieldId); // add_id ，自增ID，每新添加一条记录，自增ID＋1
		int insert_id = 0;
		if (cu.getCount() < 5) {
			// Tracks the largest add_id seen; values below the running maximum are skipped.
			while (cu.moveToNext()) {
				int oldId = cu.getInt(cu.getColumnIndex("add_id"));
				if (insert_id > oldId) {
					continue;
				}
				insert_id = oldId;
			}
			// Pre-increment stores the maximum plus one. add_id is written into the shared values,
			// so each later save replaces it rather than removing it.
			values.put("add_id", ++insert_id);
			// The result is also kept in the id field. The cursor is closed on both branches once
			// its rows are no longer needed.
			id = db.insertData("fertilization_schedule", values); // ContentValues中存的是需要插入到表中的每一个列名及其对应的值
			cu.close();
			return id;
		} else {
			cu.close();
			return 0;
		}
	}

	private void onlineCalculateResult() {
		// The dialog is shown here on the UI thread and dismissed by the handler when the worker
		// thread's message arrives.
		dialog = CustomProgressDialog.createDialog(NewManurSchemeActivity.this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// state 1 and the current cost are written into the shared values before the
				// insert; the worker also reads fieldId and db.
				values.put("state", 1);
				values.put("cost", cost);
				long returnId = localDatabase(values); // 通过这个id可以看出是不是正常存入数据
				Message msg = Message.obtain();
				msg.what = -1;
				// The long result is narrowed to int for arg1; the handler tells apart only 0, -1
				// and any other value.
				msg.arg1 = (int) returnId;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void setListener() {
		calculateCostBtn.setOnClickListener(new View.OnClickListener() {//计算成本

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only fertilizers with a positive weight are passed, each under its name as the
				// key; two entries with the same name leave only the later weight.
				for (FertilizerObject fert : CalItemManager.getUsedFerts()) { // 遍历集合
					if (fert.getWeight() > 0.0f) {
						bundle.putFloat(fert.getNAME(), fert.getWeight());
					}
				}
				intent.putExtras(bundle);
				intent.setClass(NewManurSchemeActivity.this,
						CalculateCostActivity.class);
				// Request code 101 is the one onActivityResult checks for.
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 返回
				finish();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() { // 完成
			@Override
			public void onClick(View v) {
				// HomeActivity is started without finishing this screen, so this screen stays on
				// the back stack.
				Intent intent = new Intent(NewManurSchemeActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});
		justRestoreSchema.setOnClickListener(new View.OnClickListener() {//就原来的方案
			@Override
			public void onClick(View v) {
				dialog = CustomProgressDialog.createDialog(NewManurSchemeActivity.this);
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						values.put("state", 1);
						// The save without a calculated cost stores 0 and reports with what 3, so
						// the handler updates the restore button instead of btnOK.
						values.put("cost", 0);
						long returnId = localDatabase(values);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = (int) returnId;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() { // 将带成本的方案存入本地
			@Override
			public void onClick(View v) {
					onlineCalculateResult();
			}
		});
	}

	/**
	 * 接收成本计算结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any non-null result for request 101 hides the hint and
		// replaces cost. A missing "cost" extra reads as 0, which onResumeCost then does not
		// display.
		if (requestCode == 101 && data != null) {
			no_calculate_ll.setVisibility(View.GONE);
			cost = data.getExtras().getFloat("cost");
		}
	}

	private void clearList() {
		jfList.clear();
		syqList.clear();
		fnfList.clear();
		sfList.clear();
		lfList.clear();
	}
}
