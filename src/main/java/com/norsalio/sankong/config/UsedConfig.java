/*
 * Three distinct int codes, 1 to 3, telling which route led into the soil information step.
 */
package com.norsalio.sankong.config;

public interface UsedConfig {
	/**从新建田块进入土壤信息*/
	public static final int newFieldValue = 1;
	/**从编辑田块进入土壤信息*/
	public static final int updateFieldValue = 2;
	/**从智能计算进入土壤信息*/
	public static final int saveAutoFieldValue = 3;
}
