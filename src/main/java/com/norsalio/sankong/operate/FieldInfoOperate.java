/*
 * Converts between field records and database rows. It builds ContentValues for the field, for its
 * previous crop and for the fertilizers recorded on it, and it reads a Field back from a cursor.
 */
package com.norsalio.sankong.operate;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsalio.sankong.bean.Field;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.PreCropsObject;

/***
 * 
 * 对田块信息操作
 */
public class FieldInfoOperate {
	
	/***
	 * 解析前茬值
	 * @param fieldId
	 * @param preCrop
	 * @return
	 */
	public static ContentValues parsePreCropValues(Long fieldId, PreCropsObject preCrop) {
		ContentValues cv = new ContentValues();
		cv.put("crop_id", preCrop.getCropNo());
		cv.put("field_id", fieldId);
		int backInt = 0;
		// Booleans are stored as integers: a returned-to-field crop gives back_field 1, otherwise
		// 0, and fertilize follows the same rule.
		if (preCrop.getIsReturnFied()) {
			backInt = 1;
		}
		cv.put("back_field", backInt);
		cv.put("back_amount", preCrop.getReturnFieldAmount());
		int isFer = 0;
		if (preCrop.getIsFertilizing()) {
			isFer = 1;
		}
		cv.put("fertilize", isFer);
		return cv;
	}
	
	
	/***
	 * 对田块信息的更新
	 * 
	 * @param field
	 * @return
	 */
	public static ContentValues parseFieldValues(Field field) {
		// Only the editable columns are put here; the field id is not among the values.
		ContentValues cv = new ContentValues();
		cv.put("name", field.getName());// 将该字段名称的最新修改值插入
		cv.put("plant_manner_id", field.getPlantMannerId());
		cv.put("lackN", field.getLackNOutput());
		cv.put("lackP", field.getLackPOutput());
		cv.put("lackK", field.getLackKOutput());
		cv.put("size", field.getSize());
		return cv;
	}

	
	/***
	 * 这里解析的是一组化肥插入信息操作
	 * @param fieldId
	 * @param fert
	 * @return
	 */
	public static ContentValues parsePreFertValues(long fieldId,
			FertilizerObject fert) {
		ContentValues cv = new ContentValues();
		cv.put("field_id", fieldId);
		cv.put("fertilizer_id", fert.getFERTILIZER_ID());
		// The weight goes in alongside the ids, so each row records one fertilizer amount for one
		// field.
		cv.put("weight", fert.getWeight());
		return cv;
	}
	
	
	
	/***
	 * 解析田块信息
	 * 
	 * @param c
	 *            查询得到的游标
	 * @return
	 */
	public static Field formatField(Cursor c) {
		Field field = null;
		// Only the first row is read. An empty cursor gives null, and the cursor is closed in
		// either case, so the caller must not use it afterwards.
		if (c.moveToFirst()) {
			String fieldId = c.getString(c.getColumnIndex("_id"));
			String fieldName = c.getString(c
					.getColumnIndex("name"));
			int plantMannerId = c.getInt(c
					.getColumnIndex("plant_manner_id"));
			float lackN = c.getFloat(c.getColumnIndex("lackN"));
			float lackP = c.getFloat(c.getColumnIndex("lackP"));
			float lackK = c.getFloat(c.getColumnIndex("lackK"));
			float size = c.getFloat(c.getColumnIndex("size"));
			// The id is read as a string and passed to the Field constructor in this argument
			// order.
			field = new Field(fieldId, fieldName, size, plantMannerId, lackN,
					lackP, lackK);
		}
		c.close();
		return field;
	}

}
