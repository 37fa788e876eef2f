/*
 * Mutable mirror of a rice variety record: name, number, source, stage group, growth period and
 * hybrid flag. It has only getters and setters.
 */
package com.norsalio.sankong.model;

public class RiceVerietyObject {

	private String NAME;// 名称(数据库字段)
	private int RICE_ID; // 编号(数据库字段)
	private String ADDRESS; // 品种来源(数据库字段)
	private int PLANT_STAGE_ID; // 所属水稻种类(数据库字段)
	private int PERIOD; // 生育期(数据库字段)
	/**
	 * The hybrid flag is kept as an int rather than a boolean, so callers test it against 1 or 0.
	 */
	private int HYBRIDIZATION; // 杂交与否(1:是,0:否,即连接数据库后判断)

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public int getRICE_ID() {
		return RICE_ID;
	}

	public void setRICE_ID(int RICE_ID) {
		this.RICE_ID = RICE_ID;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String ADDRESS) {
		this.ADDRESS = ADDRESS;
	}

	public int getPLANT_STAGE_ID() {
		return PLANT_STAGE_ID;
	}

	public void setPLANT_STAGE_ID(int PLANT_STAGE_ID) {
		this.PLANT_STAGE_ID = PLANT_STAGE_ID;
	}

	public int getPERIOD() {
		return PERIOD;
	}

	public void setPERIOD(int PERIOD) {
		this.PERIOD = PERIOD;
	}

	public int getHYBRIDIZATION() {
		return HYBRIDIZATION;
	}

	public void setHYBRIDIZATION(int HYBRIDIZATION) {
		this.HYBRIDIZATION = HYBRIDIZATION;
	}
}
