/*
 * Converts fertilizer data between JSON text and app objects. getJson and parseJson write and read
 * a single n/p/k triple, and createJsonArray builds a dated record with a fertilizer list that
 * parseJsonArray turns back into maps. filterString turns database cursor rows into string maps.
 * Every JSON method catches JSONException, prints it and returns whatever it has built so far, so
 * callers get partial or default results instead of an exception.
 */
package com.norsalio.sankong.action;

import android.database.Cursor;

import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

	/**
	 * The floats are widened to doubles. A NaN or infinite value makes put throw, which leaves the
	 * object holding only the keys written before it.
	 */
	public static String getJson(float n,float p,float k) {
		JSONObject json=new JSONObject();
		try {
			json.put("n", n);
			json.put("p", p);
			json.put("k", k);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return json.toString();
	}
	/**
	 * 
	 * 将施肥信息封装成JsonArray
	 * 
	 */
	public static String createJsonArray(List<FertilizerObject> ferts,
			String date, FertilizerObject fertilizer) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// Each list entry records only the name and the weight, under "count". The n/p/k
			// totals come from the separate fertilizer argument, not from the entries.
			for (int i = 0; i < ferts.size(); i++) {
				FertilizerObject fertObj = ferts.get(i);
				JSONObject json = new JSONObject();
				json.put("name", fertObj.getNAME());
				json.put("count", fertObj.getWeight());
				array.put(json);
			}
			jsonObject.put("date", date);
			jsonObject.put("n", fertilizer.getN());
			jsonObject.put("p", fertilizer.getP());
			jsonObject.put("k", fertilizer.getK());
			jsonObject.put("fertilizer", array);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 
	 * 解析将施肥信息封装成JsonArray
	 * 
	 */
	public static ArrayList<Map<Object, Object>> parseJsonArray(String json) {
		// The date map always sits at index 0, followed by one name/count map per array element.
		// For example, {"date":"d","fertilizer":[{"name":"A","count":2.5}]} yields
		// [{date=d},{name=A,count=2.5}]. Here count is the String "2.5", because getString turns
		// numbers into text. Empty input raises JSONException and returns an empty list.
		ArrayList<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
		JSONTokener jsonTokener = new JSONTokener(json);
		try {
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取的结果是JSONArray对象，则要强制类型转换为JSONArray。
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			String date = jsonObject.getString("date");
			// 将施肥的日期放进MAP集合
			Map<Object, Object> dateMap = new HashMap<Object, Object>();
			dateMap.put("date", date);
			list.add(dateMap);
			JSONArray array = jsonObject.getJSONArray("fertilizer");
			int size = array.length();
			// If an element lacks "name" or "count", the exception ends the loop, and the maps
			// added before it stay in the returned list.
			for (int i = 0; i < size; i++) {
				Map<Object, Object> map = new HashMap<Object, Object>();
				JSONObject object = array.getJSONObject(i);
				String name = object.getString("name");
				String count = object.getString("count");
				map.put("name", name);
				map.put("count", count);
				list.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 
	 * json解析
	 * 
	 */

	public static FertilizerObject parseJson(String jsonString) {
		// All three values are read before any setter runs. A missing or non-numeric key therefore
		// leaves the object with all of its default values, not a partial update.
		FertilizerObject fertilizer = new FertilizerObject();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			float N =(float) jsonObject.getDouble("n");
			float P =(float) jsonObject.getDouble("p");
			float K =(float) jsonObject.getDouble("k");
			fertilizer.setK(K);
			fertilizer.setN(N);
			fertilizer.setP(P);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return fertilizer;
	}

	/**
	 * Reads from the cursor's current position to the end and does not close the cursor. A null
	 * cursor gives an empty list. A missing column makes getColumnIndex return -1, and getString
	 * then throws.
	 */
	public static ArrayList filterString(Cursor cursor) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (cursor != null) {

			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				// replaceAll treats the pattern as a regex alternation, so every occurrence of any
				// listed piece is removed, not only a trailing one.
				String name = cursor.getString(cursor.getColumnIndex("name"))
						.replaceAll("秸秆|藤|杆|茎叶|类|滕", "");
				String n = cursor.getString(cursor.getColumnIndex("n"));
				String p = cursor.getString(cursor.getColumnIndex("p"));
				String k = cursor.getString(cursor.getColumnIndex("k"));
				map.put("id", id);
				map.put("name", name);
				map.put("n", n);
				map.put("p", p);
				map.put("k", k);
				list.add(map);
			}
			return list;
		}
		return list;
	}

}
