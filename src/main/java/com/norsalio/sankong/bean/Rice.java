/*
 * Serializable record of one rice planting: variety, province and city ids, early or late stage,
 * growth period, conventional or hybrid flag, derived seed and tillering days, and four date
 * strings. The constructors fill different subsets of fields. equals(Rice) compares name,
 * location, stage, hybrid flag and the four dates, but not id, period, seedDay or branchDay.
 */
package com.norsalio.sankong.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * changing fields makes data serialized earlier unreadable.
 */
public class Rice implements Serializable{
	/**种植水稻ID*/
	private String id;
	/**水稻品种名称*/
	private String name;
	/**所在省份ID*/
	private String provinceId;
	/**所在市ID*/
	private String cityId;
	/**1晚稻 0早稻*/
	private int plantStageId;
	/**生育期 */
	private long period;
	/**0常规 1杂交*/
	private int hybirdization;
	/**播种期（根据生育期和幼穗分化期自动计算）*/
	private long seedDay;
	/**分蘖期（根据生育期自动计算）*/
	private long branchDay;
	/**播种日期*/
	private String sowDate;
	/**移栽日期*/
	private String transDate;
	/**抽穗日期*/
	private String tasselDate;
	/**收获日期*/
	private String reapDate;
	
	/**
	 * Every field stays null or 0 until set.
	 */
	public Rice(){}
	
	/**
	 * Leaves id null and seedDay and branchDay at 0.
	 */
	public Rice(String name, String provinceId, String cityId, int plantStageId, long period, 
			int hybirdization, String sowDate, String transDate, String tasselDate, String reapDate ){
		this.name = name;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.plantStageId = plantStageId;
		this.period = period;
		this.hybirdization = hybirdization;
		this.sowDate = sowDate;
		this.transDate = transDate;
		this.tasselDate = tasselDate;
		this.reapDate = reapDate;
	}
	
	/**
	 * This is the only constructor that sets every field.
	 */
	public Rice(String id, String name, String provinceId, String cityId, int plantStageId, long period, 
			int hybirdization, long seedDay, long branchDay, String sowDate, String transDate, String tasselDate,
			String reapDate){
		this.id = id;
		this.name = name;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.plantStageId = plantStageId;
		this.period = period;
		this.hybirdization = hybirdization;
		this.seedDay = seedDay;
		this.branchDay = branchDay;
		this.sowDate = sowDate;
		this.transDate = transDate;
		this.tasselDate = tasselDate;
		this.reapDate = reapDate;
	}
	
	/**
	 * This takes no hybirdization argument, so the field stays 0, which the field comment defines
	 * as conventional.
	 */
	public Rice(String id, String name, String provinceId, String cityId, int plantStageId, long period, 
			long seedDay, long branchDay, String sowDate, String transDate, String tasselDate, String reapDate ){
		this.id = id;
		this.name = name;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.plantStageId = plantStageId;
		this.period = period;
		this.seedDay = seedDay;
		this.branchDay = branchDay;
		this.sowDate = sowDate;
		this.transDate = transDate;
		this.tasselDate = tasselDate;
		this.reapDate = reapDate;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public int getPlantStageId() {
		return plantStageId;
	}

	public void setPlantStageId(int plantStageId) {
		this.plantStageId = plantStageId;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public int getHybirdization() {
		return hybirdization;
	}

	public void setHybirdization(int hybirdization) {
		this.hybirdization = hybirdization;
	}

	public long getSeedDay() {
		return seedDay;
	}

	public void setSeedDay(long seedDay) {
		this.seedDay = seedDay;
	}

	public long getBranchDay() {
		return branchDay;
	}

	public void setBranchDay(long branchDay) {
		this.branchDay = branchDay;
	}

	public String getSowDate() {
		return sowDate;
	}

	public void setSowDate(String sowDate) {
		this.sowDate = sowDate;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTasselDate() {
		return tasselDate;
	}

	public void setTasselDate(String tasselDate) {
		this.tasselDate = tasselDate;
	}

	public String getReapDate() {
		return reapDate;
	}

	public void setReapDate(String reapDate) {
		this.reapDate = reapDate;
	}

	/**
	 * The parameter type is Rice, so this overloads equals(Object) rather than replacing it. A
	 * null string field on this object throws a NullPointerException, while a null field on mRice
	 * just yields false.
	 */
	public boolean equals(Rice mRice){
		if(!(this.name.equals(mRice.getName()))) return false;
		if(!(this.provinceId.equals(mRice.getProvinceId()))) return false;
		if(!(this.cityId.equals(mRice.getCityId()))) return false;
		if(!(this.plantStageId == mRice.getPlantStageId())) return false;
		if(!(this.hybirdization == mRice.hybirdization)) return false;
		// Dates are compared as exact strings, so the same day written in two formats counts as
		// different.
		if(!(this.sowDate.equals(mRice.getSowDate()))) return false;
		if(!(this.transDate.equals(mRice.getTransDate()))) return false;
		if(!(this.tasselDate.equals(mRice.getTasselDate()))) return false;
		if(!(this.reapDate.equals(mRice.getReapDate()))) return false;
		
		return true;
	}
	
}
