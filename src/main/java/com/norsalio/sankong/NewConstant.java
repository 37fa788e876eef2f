/*
 * App-wide constants for flags, a day length in milliseconds, default province and city names, an
 * empty string and the placeholder labels shown in the fertilizer pickers.
 */
package com.norsalio.sankong;

public interface NewConstant {
	
	final int NoWeightFlag = 250;
	final int WeightFlag = 251;
	
	/**
	 * 1000 ms × 60 × 60 × 24 = 86,400,000 ms per day; the product fits in an int, so it is
	 * computed without overflow and then widened to long.
	 */
	final long dayScale = 1000*60*60*24;
	
	final String defaultProvince = "广东省";
	final String defaultCity = "广州市";
	
	final String emptyStr = "";
	
	//农户化肥库里的一个标识首位的默认值
	final String AddFlag = "+";
	//农户化肥库中的一个默认值
	final String AddFarmFert = "选择/添加农家肥";
	//化肥库中的一个默认值
	final String AddChemFert = "+\n选择/添加化肥";
	//化肥库中的另一个默认值
	final String AddFert = "添加肥料";
}
