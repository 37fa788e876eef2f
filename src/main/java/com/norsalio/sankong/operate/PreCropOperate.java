/*
 * Rebuilds previous-crop details and recorded fertilizers from cursors so that saved field data
 * can be shown again.
 */
package com.norsalio.sankong.operate;

import android.database.Cursor;

import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.PreCropsObject;

import java.util.ArrayList;
import java.util.List;

/***
 * 前茬作物及其肥料的解析
 */
public class PreCropOperate {

	/***
	 * 从游标解析前茬作物信息
	 * 
	 * @param c
	 * @return
	 */
	public static PreCropsObject formatPreCrop(Cursor c) {
		PreCropsObject preCropsObj = null;

		// Only the first row is used. An empty cursor gives null, and the cursor is closed either
		// way.
		if (c.moveToFirst()) {
			preCropsObj = new PreCropsObject();
			int cropNum = c.getInt(c.getColumnIndex("crop_id"));
			String cropName = c.getString(c.getColumnIndex("crop_name"));
			float crop_n = c.getFloat(c.getColumnIndex("crop_n"));
			float crop_p = c.getFloat(c.getColumnIndex("crop_p"));
			float crop_k = c.getFloat(c.getColumnIndex("crop_k"));
			int backField = c.getInt(c.getColumnIndex("back_field"));
			// back_field counts as true only when it equals HelperUtil.BACK_Field, and any other
			// stored value gives false; fertilize is handled the same way against
			// HelperUtil.Fertilize.
			boolean isBackField = backField == HelperUtil.BACK_Field ? true : false;
			int fertiliz = c.getInt(c.getColumnIndex("fertilize"));
			boolean isFertilizing = fertiliz == HelperUtil.Fertilize ? true : false;
			float backFiledAmount = c.getFloat(c.getColumnIndex("back_amount"));

			preCropsObj.setCropNo(cropNum);
			preCropsObj.setCropName(cropName);
			// The crop's N, P and K are kept together as one FertilizerObject.
			FertilizerObject cropNutrient = new FertilizerObject(crop_n, crop_p, crop_k);
			preCropsObj.setCropNutrient(cropNutrient);
			preCropsObj.setIsFertilizing(isFertilizing);
			preCropsObj.setIsReturnFied(isBackField);
			preCropsObj.setReturnFieldAmount(backFiledAmount);
		}
		c.close();
		return preCropsObj;
	}

	/***
	 * 对之前记录过的化肥信息进行回显
	 * 
	 * @param c
	 * @return
	 */

	public static List<FertilizerObject> formatPreFert(Cursor c) {
		List<FertilizerObject> ferts = new ArrayList<FertilizerObject>();
		// Reads forward from the cursor's current position, so rows the cursor has already passed
		// are not included. An empty cursor gives an empty list. The cursor is not closed here, so
		// the caller still owns it and must close it.
		while (c.moveToNext()) {
			int fertId = c.getInt(c.getColumnIndex("fertilizer_id"));
			String fertName = c.getString(c.getColumnIndex("name"));
			float fertN = c.getFloat(c.getColumnIndex("n"));
			float fertP = c.getFloat(c.getColumnIndex("p"));
			float fertK = c.getFloat(c.getColumnIndex("k"));
			float weight = c.getFloat(c.getColumnIndex("weight"));
			FertilizerObject fert = new FertilizerObject(fertN, fertP, fertK); // 肥料对象
			fert.setFERTILIZER_ID(fertId);
			fert.setNAME(fertName);
			fert.setWeight(weight);
			ferts.add(fert);// 肥料信息添加到数组，便于后续的处理
		}
		return ferts;
	}

}
