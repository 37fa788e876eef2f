/*
 * Holds in static fields the field, the rice variety, and the farm and chemical fertilizer lists
 * that one scheme calculation collects, so that separate screens and CalManurSchemeTask share one
 * copy. Callers store values with the replace methods and read them with the getters.
 * CalManurSchemeTask reads the field, the rice and both lists, so these must be set before that
 * task runs. The getters return the stored references themselves, so a change made to a returned
 * list shows up here too.
 */
package com.norsalio.sankong.operate;

import com.norsalio.sankong.bean.Field;
import com.norsalio.sankong.bean.Rice;
import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;
import java.util.List;

/***
 * 点击主表格计算施肥需两次完计算需收集的数据
 * 将集中管理
 * 
 * 
 */
public class CalItemManager {
	public static Field mField = null;
	public static Rice mRice = null;

	public static ArrayList<FertilizerObject> farmFerts = new ArrayList<FertilizerObject>();
	public static ArrayList<FertilizerObject> chemFerts = new ArrayList<FertilizerObject>();
	public static FertilizerObject totalNeed = null;

	
	/**
	 * Stays null until clearUseFerts is called.
	 */
	public static List<FertilizerObject> usedFertsWeight;
	
	/***
	 * 获取已被使用的肥料，这里被使用的肥料不包含农家肥
	 * @return
	 */
	public static List<FertilizerObject> getUsedFerts() {
		return usedFertsWeight;
	}

	public static void removeField() {
		if (mField != null)
			mField = null;
	}

	public static void removeRice() {
		if (mRice != null)
			mRice = null;
	}

	
	public static void clearUseFerts(){
		// Points at the same list object as chemFerts rather than at a copy, so a later edit
		// through either reference is seen through both.
		usedFertsWeight = chemFerts;
	}
	
	public static FertilizerObject getTotalNeed() {
		return totalNeed;
	}

	public static Field getField() {
		return mField;
	}

	public static Rice getRice() {
		return mRice;
	}

	public static ArrayList<FertilizerObject> getFarmFerts() {
		return farmFerts;
	}

	public static ArrayList<FertilizerObject> getChemFerts() {
		return chemFerts;
	}

	public static void replaceTotalNeed(FertilizerObject param_totalNeed) {
		totalNeed = param_totalNeed;
	}

	public static void replaceField(Field param_field) {
		if (param_field == null)
			mField = null;
		mField = param_field;
	}

	public static void replaceRice(Rice param_rice) {
		if (param_rice == null)
			mRice = null;
		mRice = param_rice;
	}

	public static void replaceFarmFerts(ArrayList<FertilizerObject> param_farmFerts) {
		if (param_farmFerts == null)
			farmFerts = null;
		farmFerts = param_farmFerts;
	}

	public static void replaceChemFerts(ArrayList<FertilizerObject> param_chemFerts) {
		if (param_chemFerts == null)
			chemFerts = null;
		chemFerts = param_chemFerts;
	}

}
