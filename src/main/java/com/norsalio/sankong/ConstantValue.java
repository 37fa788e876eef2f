/*
 * Shared string constants holding the Chinese display names of the two planting methods.
 */
package com.norsalio.sankong;

public interface ConstantValue {
	
	//种植方式的常量
	public final String zhibodao = "直播稻";//直播稻对应的中文名称
	public final String yizaidao = "移栽稻";//移栽稻对应的中文名称
}
