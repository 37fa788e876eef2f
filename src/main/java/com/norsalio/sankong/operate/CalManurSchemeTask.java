/*
 * Runs the fertilizing scheme calculation off the main thread and delivers the result as a Bundle.
 * It takes its inputs from the static state in CalItemManager, and the ManurScheme passed to
 * execute receives the finished Bundle. A progress dialog opens before the work and closes after
 * it. The background step works out the goal output, the total N/P/K need, the nutrient already
 * supplied by the previous crop and farm manure, and the manuring dates, and then builds the
 * scheme from them.
 */
package com.norsalio.sankong.operate;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norsalio.sankong.action.DataProcess;
import com.norsalio.sankong.action.HelperUtil;
import com.norsalio.sankong.bean.Field;
import com.norsalio.sankong.bean.Rice;
import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.LackFertilizerOutputObject;
import com.norsalio.sankong.model.ManuringDateObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.model.PreDeductObject;

import java.util.ArrayList;
import java.util.List;

/***
 * 计算施肥方案，单独成一个类
 */
public class CalManurSchemeTask extends AsyncTask<ManurScheme, Void, Bundle> {
	
	private Context mContext;
	private ManurScheme mManurScheme;
	
	public CalManurSchemeTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		NoticeManager.showProDialog(mContext, "正在努力计算施肥方案...");
	}

	@Override
	protected Bundle doInBackground(ManurScheme... manurSchemes) {
		// Only the first callback is used, so execute must be given at least one or this line
		// throws.
		mManurScheme = manurSchemes[0];
		
		// Field and rice are dereferenced below without checks, so a null here ends the task with
		// an exception.
		Field field = CalItemManager.getField();// 田块
		Rice rice = CalItemManager.getRice();// 水稻种类
		ArrayList<FertilizerObject> farmFerts = CalItemManager.getFarmFerts();// 农家肥
		ArrayList<FertilizerObject> chemFerts = CalItemManager.getChemFerts();// 化学肥料

		// Packs the field's lack-of-N/P/K outputs and its original output into the object used to
		// derive the goal output and the total need.
		LackFertilizerOutputObject lackFertilizerOutputObject = new LackFertilizerOutputObject();
		lackFertilizerOutputObject.setLackNOutput(field.getLackNOutput());
		lackFertilizerOutputObject.setLackPOutput(field.getLackPOutput());
		lackFertilizerOutputObject.setLackKOutput(field
				.getLackKOutput());
		lackFertilizerOutputObject.setAnnualOutpu(field.getOrigOutput());

		float goalOutput = HelperUtil.calGoalOutput(lackFertilizerOutputObject,
				field.getOrderOutput());

		FertilizerObject totalNeed = HelperUtil.calTotalNeeds(
				lackFertilizerOutputObject, goalOutput,
				rice.getPlantStageId(), rice.getHybirdization());

		new FertilizerObject();
		// fertSum is the same object as totalNeed, so anything calUseNutrient changes on it also
		// shows in totalNeed and in the fertilizerSum text built below.
		FertilizerObject fertSum = totalNeed;

		String nongJiafei = HelperUtil
				.parseNongJiaFert((List<FertilizerObject>) farmFerts);

		FertilizerObject nongJiaFert = HelperUtil
				.calNongJiaFert(farmFerts);
		PreDeductObject preNutrient = HelperUtil.calPreNutrient(
				field.getPreCrop(), nongJiaFert, false);
		HelperUtil.calUseNutrient(fertSum, preNutrient);

		ManuringDateObject manuringDate = HelperUtil.calManuringDate(
				field.getPlantMannerId(), rice.getPlantStageId(),
				(int) rice.getPeriod(), (int) rice.getSeedDay(),
				(int) rice.getBranchDay());

		ManuringSchemeObject manuringScheme = HelperUtil.myCalManuringNum(
				field.getPlantMannerId(), totalNeed, preNutrient,
				manuringDate);
		
		// These keys are what the ManurScheme receiver reads. The ids go in as strings, "map"
		// carries the chemical fertilizer list, and "season" carries the plant stage id.
		Bundle schemeBundle = new Bundle();
		schemeBundle.putString(
				"fertilizerSum",
				"总氮："
						+ DataProcess.subFloat(totalNeed.getN())
						+ " 公斤/亩;    总磷："
						+ DataProcess.subFloat(totalNeed.getP())
						+ "公斤/亩;   总钾："
						+ DataProcess.subFloat(totalNeed.getK())
						+ "公斤/亩");
		
		schemeBundle.putSerializable("manuringScheme", manuringScheme);
		schemeBundle.putSerializable("fieldID", String.valueOf(field.getId()));
		schemeBundle.putSerializable("rice_id", String.valueOf(rice.getId()));
		schemeBundle.putString("riceType", rice.getName());
		schemeBundle.putSerializable("map", chemFerts);

		schemeBundle.putString("nongjiafei", nongJiafei);
		schemeBundle.putInt("season", rice.getPlantStageId());
		schemeBundle.putString("goalOutput", DataProcess.delFlotStr(DataProcess
				.TruncFloat(goalOutput)));

		return schemeBundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		
		NoticeManager.closeProDialog();
		// mManurScheme was set in doInBackground, and AsyncTask runs this method after that step,
		// on the main thread.
		mManurScheme.getScheme(result);
	}

	
	
	
	
}
