/*
 * Converts rice varieties between cursor rows and ContentValues using one shared set of column
 * names, so a value written by parseRiceValues is read back by parseRiceCursor.
 */
package com.norsalio.sankong.operate;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsalio.sankong.bean.Rice;

/***
 * 涉及对水稻信息的操作在这里完成
 */
public class RiceOperate {
	/**
	 * 解析获得Rice对象
	 * 
	 * @param c
	 * @return
	 */
	public static Rice parseRiceCursor(Cursor c) {
		Rice rice = null;
		// Only the first row is read. An empty cursor gives null, and the cursor is closed either
		// way.
		if (c.moveToFirst()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("name"));
			// Column names such as provinde_id must match the table exactly; parseRiceValues
			// writes under the same spelling.
			String provinceId = c.getString(c.getColumnIndex("provinde_id"));
			String cityId = c.getString(c.getColumnIndex("city_id"));
			int plantStageId = c
					.getInt(c.getColumnIndex("plant_stage_id"));
			int period = c.getInt(c.getColumnIndex("period")); //以下是整型数据
			int hybirdization = c
					.getInt(c.getColumnIndex("hybridization"));
			int seedDay = c.getInt(c.getColumnIndex("seedlingday"));
			int branchDay = c.getInt(c.getColumnIndex("branchingday"));
			String sowDate = c.getString(c.getColumnIndex("sow_date")); //以下是字符串数据
			String transDate = c.getString(c.getColumnIndex("trans_date"));
			String tasselDate = c.getString(c.getColumnIndex("tassel_date"));
			String reapDate = c.getString(c.getColumnIndex("reap_date"));
			// The constructor takes its arguments in this order, so moving a column read means
			// moving its argument too.
			rice = new Rice(id, name, provinceId, cityId, plantStageId, period,
					hybirdization, seedDay, branchDay, sowDate, transDate,
					tasselDate, reapDate);
		}
		c.close();
		return rice;
	}

	/***
	 * 将Rice转换成ContentValues
	 * @param rice
	 * @return
	 */
	public static ContentValues parseRiceValues(Rice rice) {
		// _id is left out, so these values carry no row id.
		ContentValues cv = new ContentValues();
		cv.put("provinde_id", rice.getProvinceId());
		cv.put("city_id", rice.getCityId());
		cv.put("name", rice.getName());
		cv.put("plant_stage_id", rice.getPlantStageId());
		cv.put("hybridization", rice.getHybirdization());
		// Dates are stored as the strings held on the Rice, with no conversion.
		cv.put("sow_date", rice.getSowDate()); //对于日期数据 直接插入字符串
		cv.put("trans_date", rice.getTransDate());
		cv.put("tassel_date", rice.getTasselDate());
		cv.put("reap_date", rice.getReapDate());
		cv.put("period", rice.getPeriod());
		cv.put("seedlingday", rice.getSeedDay());
		cv.put("branchingday", rice.getBranchDay());
		return cv;
	}
}
