/*
 * Turns id/name maps into FertilizerObject values whose N, P, K and type come from the fertilizer
 * table, and checks whether a list already holds a given name.
 */
package com.norsalio.sankong.operate;

import android.database.Cursor;
import android.text.TextUtils;

import com.norsalio.sankong.action.DBOperate;
import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FertOperate {

	/***
	 * List<Map<String, String>> 转化为 List<FertilizerObject>
	 * 
	 * @param maps
	 * @return
	 */
	public static List<FertilizerObject> formatFerts(
			List<Map<String, String>> maps, DBOperate dbOperate) {
		List<FertilizerObject> ferts = new ArrayList<FertilizerObject>();
		for (Map<String, String> map : maps) {
			String fertId = map.get("id");
			String fertName = map.get("name");
			// An entry with a missing or empty id or name is skipped, so it never reaches the
			// query.
			if (TextUtils.isEmpty(fertId) || TextUtils.isEmpty(fertName))
				continue;
			FertilizerObject tempFert = new FertilizerObject();
			// Integer.valueOf throws NumberFormatException if the id text is not numeric.
			tempFert.setFERTILIZER_ID(Integer.valueOf(fertId));
			tempFert.setNAME(fertName);
			Cursor c = dbOperate.queryDataById(
					"fertilizer", fertId); // 根据ID查询肥料信息，从生命周期上来说，执行该步骤时肥料的种类应该都存在的
			// A fertilizer is added only if its id is found in the table, so the result can be
			// shorter than maps.
			if (c.moveToFirst()) {
				float n = c.getFloat(c.getColumnIndex("n"));
				float p = c.getFloat(c.getColumnIndex("p"));
				float k = c.getFloat(c.getColumnIndex("k"));
				int ferType = c.getInt(c.getColumnIndex("fer_type"));
				tempFert.setN(n);
				tempFert.setP(p);
				tempFert.setK(k);
				tempFert.setFER_TYPE(ferType);
				ferts.add(tempFert);
			}
			// The cursor is closed whether or not a row matched.
			c.close();
		}
		return ferts;
	}

	/***
	 * 根据名称判断肥料是否已经存在，如果存在返回true
	 * 
	 * @param ferts
	 * @param fertName
	 * @return
	 */
	public static boolean hasEqualNameFert(List<FertilizerObject> ferts,
			String fertName) {
		boolean isEqu = false;
		for (FertilizerObject fert : ferts) {
			// The match is exact and case-sensitive. An element with a null name throws here, and
			// an empty list gives false.
			if (fert.getNAME().equals(fertName)) {
				isEqu = true;
				break;
			}
		}
		return isEqu;
	}

}
