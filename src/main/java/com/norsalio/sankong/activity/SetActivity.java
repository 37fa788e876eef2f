/*
 * Settings screen that shows the app version, checks the server for a newer build and synchronises
 * data in both directions. A click on the sync row turns four local tables into one JSON string. A
 * background thread posts it with the logged-in user's id, and the server's reply is merged by id
 * into five local reference tables. Every worker thread reports back only by sending an integer
 * code to the shared handler, which closes the shared progress dialog and then shows a toast,
 * offers a download, opens the installer or marks local rows as synced. The download URL is stored
 * by the version thread and read later by the download thread, so a download only follows a
 * completed check.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norsalio.sankong.R;
import com.norsalio.sankong.action.AppVersionUtil;
import com.norsalio.sankong.action.ConfigObject;
import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.action.ProtocolMgr;
import com.norsalio.sankong.action.ServerMutual;
import com.norsalio.sankong.action.Verify;
import com.norsalio.sankong.application.SKApplication;
import com.norsalio.sankong.model.AppUpdateObject;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.FertilizerTypeObject;
import com.norsalio.sankong.model.PlantMannerObject;
import com.norsalio.sankong.model.RiceVerietyObject;
import com.norsalio.sankong.widget.CustomProgressDialog;
import com.norsalio.sankong.widget.DatabaseContext;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 *  系统设置
 *  1.当前版本
 *  2.本地数据更新到服务器
 *  3.服务器数据更新本地
 */
public class SetActivity extends Activity implements View.OnClickListener{

	/**
	 * Database wrapper used by every read and write on this screen; it is assigned in onCreate
	 * before any click can arrive.
	 */
	private DBOperate db;
	private LinearLayout local_to_server;
	private LinearLayout server_to_local;
	/**
	 * The single progress dialog; each new operation replaces it, and the handler dismisses
	 * whichever one is current when any message arrives.
	 */
	private CustomProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseContext dbContext = new DatabaseContext(this);
		db = DBOperate.getInstance(dbContext);
		setContentView(R.layout.activity_set);
		initView();
	}
	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.system_setting));
		TextView current_version = (TextView) findViewById(R.id.version);
		String versionName = AppVersionUtil.getVerName(SetActivity.this);
		current_version.setText(getResources().getString(R.string.current_version)+versionName);
		// A click on the version text starts the server version check.
		current_version.setOnClickListener(this);
		Button right_btn = (Button) findViewById(R.id.titlebar_right_btn);
		right_btn.setVisibility(View.GONE);
		Button left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		left_btn.setOnClickListener(this);
		local_to_server = (LinearLayout) findViewById(R.id.LocalToServer);
		server_to_local = (LinearLayout) findViewById(R.id.ServerToLocal);
		local_to_server.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String result = null;
		switch (v.getId()) {
		case R.id.version:
			updateVersion();
			break;
		case R.id.titlebar_left_btn:
				finish();
			break;
		case R.id.LocalToServer:
			// The JSON built here only decides which branch runs; onlineOperate builds it again
			// before uploading.
			result = localToServer();
			if (result == null) {
				Toast.makeText(SetActivity.this, R.string.local_new, Toast.LENGTH_SHORT).show();
			}else{
				onlineOperate();
			}
			break;
		default:
			break;
		}
		
	}
	
	/*定义更新上传数据方法*/
	
	private String localToServer(){
		// Each non-empty table becomes one key of the outer object, and empty tables are left out
		// entirely, e.g. {"field":[{"0":{"_id":"5",...}},{"1":{...}}]}. Every column is read with
		// getString, so numbers are sent as strings.
		String[] tableName ={"feedback","fertilization_schedule","pre_crop","field"};
		JSONObject jisonObj = new JSONObject();
		try {
			for(String name:tableName){
				Cursor cur= db.queryData(name);
				if(cur.getCount()>0){
					int i =0;
					JSONArray jsarray = new JSONArray();
					
					cur.moveToFirst();
					while(!cur.isAfterLast()){
						JSONObject jsonRows = new JSONObject();//定义一行
						String[] columnName = cur.getColumnNames();
						JSONObject jsonColumns = new JSONObject();
						for(String columan:columnName){
							jsonColumns.put(columan, cur.getString(cur.getColumnIndex(columan)));
						}
						// Each row is wrapped in an object keyed by its zero-based position, so
						// the third row becomes {"2":{...}}.
						jsonRows.put( String.valueOf(i), jsonColumns);
						jsarray.put(jsonRows);
						i++;
						cur.moveToNext();
					}
					jisonObj.put(name, jsarray);
				}
				cur.close();
			}
		} catch (Exception e) {
			// An exception stops the loop, and the tables already added are still returned.
			e.printStackTrace();
		}
		return jisonObj.toString();
	}
	
	/**
	 * Expects a top-level object whose keys are upper-cased table names, each holding an object of
	 * row objects under any keys. Each row is upserted: looked up by its id, then updated if
	 * found, otherwise inserted. Returns 1 when the whole reply is processed and 0 if parsing or a
	 * database call throws; rows written before the failure stay written.
	 */
	private int serverToLocal(String jsonStr){
		String[] table ={"fertilizer_type","fertilizer","plant_stage","plant_manner","rice"};
		try {
			JSONTokener jsonTokener = new JSONTokener(jsonStr);
			// The cast throws if the reply is an array or a plain value; the catch below then
			// returns 0.
			JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
			for(int j = 0;j < table.length;j++){
				String name = table[j].toUpperCase();
				if(jsonObject.has(name)){
					JSONObject array = jsonObject.getJSONObject(name);
					Iterator<String> iterator = array.keys();
				    if(name.equals("FERTILIZER")){
				    	while(iterator.hasNext()){
				    		String key = iterator.next();
				    		JSONObject json = array.getJSONObject(key);
				    		Gson gson = new Gson();
				    		FertilizerObject fertilizer = gson.fromJson(json.toString(), FertilizerObject.class);
				    		// Rows that cannot be mapped or whose id is 0 are skipped and never
				    		// written.
				    		if(fertilizer == null || fertilizer.getFERTILIZER_ID() == 0){
				    			continue;
				    		}
				    		ContentValues values = new ContentValues();
				    		values.put("_id", fertilizer.getFERTILIZER_ID());
				    		values.put("name", fertilizer.getNAME());
				    		values.put("type_id", fertilizer.getTYPE_ID());
				    		values.put("n", fertilizer.getN());
				    		values.put("p", fertilizer.getP());
				    		values.put("k", fertilizer.getK());
				    		values.put("fer_type", fertilizer.getFER_TYPE());
				    		// Every fertilizer row written from the server gets state 0.
				    		values.put("state", 0);
				    		// The upper-cased key is turned back into the table name, e.g.
				    		// "FERTILIZER" becomes "fertilizer".
				    		Cursor c = db.queryDataById(name.toLowerCase(), String.valueOf(fertilizer.getFERTILIZER_ID()));
				    		if(c.getCount()>0){
				    			db.updateDataById(name.toLowerCase(), String.valueOf(fertilizer.getFERTILIZER_ID()), values);
				    		}else{
				    			db.insertData(name.toLowerCase(), values);
				    		}
				    		c.close();
				    	}
				    }else if(name.equals("FERTILIZER_TYPE")){
				    	while(iterator.hasNext()){
				    		String key = iterator.next();
				    		JSONObject json = array.getJSONObject(key);
				    		Gson gson = new Gson();
				    		FertilizerTypeObject fer_type = gson.fromJson(json.toString(), FertilizerTypeObject.class);
				    		if(fer_type == null || fer_type.getFERTYPE_ID() == 0){
				    			continue;
				    		}
				    		Cursor c = db.queryDataById(name.toLowerCase(), String.valueOf(fer_type.getFERTYPE_ID()));
				    		ContentValues values = new ContentValues();
				    		values.put("name", fer_type.getNAME());
				    		values.put("_id", fer_type.getFERTYPE_ID());
				    		if(c.getCount()>0){
				    			db.updateDataById(name.toLowerCase(), String.valueOf(fer_type.getFERTYPE_ID()), values);
				    		}else{
				    			db.insertData(name.toLowerCase(),values);
				    		}
				    		c.close();
				    	}
				    }else if(name.equals("PLANT_MANNER")){
				    	while(iterator.hasNext()){
				    		String key = iterator.next();
				    		JSONObject json = array.getJSONObject(key);
				    		Gson gson = new Gson();
				    		PlantMannerObject plantManner = gson.fromJson(json.toString(),PlantMannerObject.class);
				    		if(plantManner == null || plantManner.getPLANT_ID() == 0){
				    			continue;
				    		}
				    		Cursor c = db.queryDataById(name.toLowerCase(), String.valueOf(plantManner.getPLANT_ID()));
				    		ContentValues values = new ContentValues();
				    		values.put("name", plantManner.getNAME());
				    		values.put("_id", plantManner.getPLANT_ID());
				    		if(c.getCount()>0){
				    			db.updateDataById(name.toLowerCase(), String.valueOf(plantManner.getPLANT_ID()), values);
				    		}else{
				    			db.insertData(name.toLowerCase(),values);
				    		}
				    		c.close();
				    	}
				    }else if(name.equals("RICE")){
				    	while(iterator.hasNext()){
				    		String key = iterator.next();
				    		JSONObject json = array.getJSONObject(key);
				    		Gson gson = new Gson();
				    		RiceVerietyObject rice = gson.fromJson(json.toString(), RiceVerietyObject.class);
				    		if(rice == null || rice.getRICE_ID() == 0){
				    			continue;
				    		}
				    		Cursor c = db.queryDataById(name.toLowerCase(), String.valueOf(rice.getRICE_ID()));
				    		ContentValues values = new ContentValues();
				    		values.put("name", rice.getNAME());
				    		values.put("_id", rice.getRICE_ID());
				    		values.put("adrress", rice.getADDRESS());
				    		values.put("plant_stage_id", rice.getPLANT_STAGE_ID());
				    		values.put("period", rice.getPERIOD());
				    		values.put("hybridization", rice.getHYBRIDIZATION());
				    		if(c.getCount()>0){
				    			db.updateDataById(name.toLowerCase(), String.valueOf(rice.getRICE_ID()), values);
				    		}else{
				    			db.insertData(name.toLowerCase(),values);
				    		}
				    		c.close();
				    	}
				    }else if(name.equals("PLANT_STAGE")){
				    	while(iterator.hasNext()){
				    		String key = iterator.next();
				    		JSONObject json = array.getJSONObject(key);
				    		Gson gson = new Gson();
				    		// Plant stage rows are read with the same mapping as plant manner
				    		// rows, so only their name and PLANT_ID, stored as _id, are written.
				    		PlantMannerObject plantManner = gson.fromJson(json.toString(),PlantMannerObject.class);
				    		if(plantManner == null || plantManner.getPLANT_ID() == 0){
				    			continue;
				    		}
				    		Cursor c = db.queryDataById(name.toLowerCase(), String.valueOf(plantManner.getPLANT_ID()));
				    		ContentValues values = new ContentValues();
				    		values.put("name", plantManner.getNAME());
				    		values.put("_id", plantManner.getPLANT_ID());
				    		if(c.getCount()>0){
				    			db.updateDataById(name.toLowerCase(), String.valueOf(plantManner.getPLANT_ID()), values);
				    		}else{
				    			db.insertData(name.toLowerCase(), values);
				    		}
				    		c.close();
				    	}
				    }
				}
			}
			// Also returns 1 when the reply holds none of the five table keys.
			return 1;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Runs on the main thread from handler code 3 after a successful sync and calls
	 * updateStateById for every row of the four uploaded tables. Rows added between the upload and
	 * this call are marked too. The returned 1 or 0 is ignored by the caller.
	 */
	public int updatelocal(){
		try {
			String[] tableName ={"feedback","fertilization_schedule","pre_crop","field"};
			for(String name:tableName){
				Cursor cur = db.queryData(name);
				if(cur.getCount() > 0){
					cur.moveToFirst();
					while(!cur.isAfterLast()){
						String id = cur.getString(cur.getColumnIndex("_id"));
						db.updateStateById(name, id);//更新同步状态
						cur.moveToNext();
					}
				}
				cur.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/*
	 * 上下传数据操作
	 */
	private void onlineOperate(){
		final SKApplication skapp = (SKApplication)getApplicationContext();
		// Login is required only when the network state is 1. Otherwise the upload still starts,
		// and the worker reports -1.
		if (Verify.isHaveInternet(SetActivity.this)==1&&!skapp.isLogin()) {
			Toast.makeText(SetActivity.this, R.string.no_logged, Toast.LENGTH_SHORT).show();
		}else {
			final String jsion = localToServer();
			
			dialog =CustomProgressDialog.createDialog(SetActivity.this);
			dialog.show();
			Thread thread = new Thread(new Runnable() {	
				@Override
				public void run() {
					if (Verify.isHaveInternet(SetActivity.this)==1) {
						// A reply of "2000" counts as accepted with nothing to merge. Any other
						// non-null reply is parsed as table data, and null gives -5.
						String result = ServerMutual.localToServer(jsion, String.valueOf(skapp.getUser_2().getId()));
						if (result!=null) {
							int i=0;
							if (!result.equals("2000")) {//服务器返回2000时不写入本地数据
								i = serverToLocal(result);
							}
							// Example: a reply that merges fully gives i = 1 and sends 3. A reply
							// that fails to parse gives i = 0 and sends -5.
							if (i==1||result.equals("2000")) {
								handler.sendEmptyMessage(3);
							}else {
								handler.sendEmptyMessage(-5);
							}
						}else {
							handler.sendEmptyMessage(-5);
						}
					}else {
						handler.sendEmptyMessage(-1);
					}
				}
			});
			thread.start();
		
		}
	}
	/*
	 * 更新版本
	 */
	private String appUrl;//     App下载URL
	private void updateVersion(){
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					int stateCode = Verify.isHaveInternet(SetActivity.this);
					if (stateCode == 1) {
						AppUpdateObject appUpdate = ServerMutual.serverVersionCode();
						int localVersionCode = AppVersionUtil.getVerCode(SetActivity.this);
						appUrl = appUpdate.getAppPath();
						// A non-numeric code or a null appUpdate throws, and the catch sends -2. A
						// code of -1 also gives -2. For example, server 12 against local 11 sends
						// 1, which opens the download prompt.
						int serverVersionCode = Integer.valueOf(appUpdate.getVersionCode());
						/* 版本判断 */
						if (serverVersionCode != -1) {
							if (serverVersionCode > localVersionCode) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-3);
							}
						} else {
							handler.sendEmptyMessage(-2);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
					Log.d("Log", "------------------------------------版本信息获取比较失败");
				}
			}
		};
		thread.start();
	}
	private void downApp() {
		// Called on the main thread for handler code 1. The positive button downloads to
		// ConfigObject.APPURL on a new thread, which then sends 2 to open the installer or -4 to
		// report failure.
		new AlertDialog.Builder(SetActivity.this).setTitle(R.string.prompt)
				.setMessage(R.string.check_version)
				.setPositiveButton(R.string.download_update, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {	
							@Override
							public void run() {
								Boolean downFlag = ProtocolMgr.downApp(appUrl,ConfigObject.APPURL,SetActivity.this);
								if (downFlag) {
									handler.sendEmptyMessage(2);
								}else {
									handler.sendEmptyMessage(-4);
								}
							}
						}).start();					
					}
				}).setNegativeButton(R.string.alert_button_No, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				}).show();
	}
	
	//定义 Handler
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every code dismisses the dialog first, including code 1, which then opens the
			// download prompt.
			if(dialog !=null){
				dialog.dismiss();
				}
			switch (msg.what) {
			case -1://网络问题
				Toast.makeText(SetActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case -2://版本问题
				Toast.makeText(SetActivity.this, R.string.version_fail, Toast.LENGTH_SHORT).show();
				break;
			case -3://已经为最新版本
				Toast.makeText(SetActivity.this, R.string.newVersion, Toast.LENGTH_SHORT).show();
				break;
			case -4://下载APP失败
				Toast.makeText(SetActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
				break;
			case -5:
				Toast.makeText(SetActivity.this, R.string.syn_fail, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				downApp();
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the file just downloaded to ConfigObject.APPURL with the package-archive
				// type, which hands it to the system installer.
				File file = new File(ConfigObject.APPURL);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 3:
				// After marking rows as synced and showing the toast, control falls through to
				// default, which only breaks.
				updatelocal();
				Toast.makeText(SetActivity.this, R.string.synic_success, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
}
