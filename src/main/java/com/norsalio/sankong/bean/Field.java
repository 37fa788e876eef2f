/*
 * Holds one plot's inputs for the fertilizer calculation: area, planting method id, yields without
 * nitrogen, phosphorus or potassium, the previous crop, and original and order yields, with name
 * inherited from BaseName. Each constructor fills a different subset of fields, and the rest keep
 * Java defaults (null or 0). equals(Field) compares the inputs and the previous-crop details, but
 * not id, origOutput or orderOutput.
 */
package com.norsalio.sankong.bean;

import com.norsalio.sankong.model.BaseName;
import com.norsalio.sankong.model.PreCropsObject;

public class Field extends BaseName{
	
	/**地块id*/
	private String id;
	/**地块面积*/
	private float size;
	/**种植方式id*/
	private int plantMannerId;
	/**地块生产力缺氮产量（单位：公斤/亩）*/
	private float lackNOutput;
	/**地块生产力缺磷产量（单位：公斤/亩）*/
	private float lackPOutput;
	/**地块生产力缺钾产量（单位：公斤/亩）*/
	private float lackKOutput;
	/**前作信息*/
	private PreCropsObject preCrop;
	/**初始地块生产力全养分产量（单位：公斤/亩）*/
	private float origOutput;
	/**已处理的地块订单产量（单位：公斤/亩）*/
	private float orderOutput;
	
	/**
	 * All fields stay null or 0 until the setters run.
	 */
	public Field(){};
	
	/**
	 * This is the only constructor that sets id; preCrop stays null and origOutput and orderOutput
	 * stay 0.
	 */
	public Field(String id, String name, float size, int plantMannerId, float lackNOutput, float lackPOutput, float lackKOutput){
		this.id = id;
		this.name = name;
		this.size = size;
		this.plantMannerId = plantMannerId;
		this.lackNOutput = lackNOutput;
		this.lackPOutput = lackPOutput;
		this.lackKOutput = lackKOutput;
	}
	
	/**
	 * Leaves id and preCrop null and orderOutput 0.
	 */
	public Field(String name, float size, int plantMannerId, float lackNOutput, float lackPOutput, float lackKOutput, float origOutput){
		this.name = name;
		this.size = size;
		this.plantMannerId = plantMannerId;
		this.lackNOutput = lackNOutput;
		this.lackPOutput = lackPOutput;
		this.lackKOutput = lackKOutput;
		this.origOutput = origOutput;
	}
	
	public Field(String name, float size, int plantMannerId, float lackNOutput, float lackPOutput, float lackKOutput, PreCropsObject preCrop, float origOutput){
		this.name = name;
		this.size = size;
		this.plantMannerId = plantMannerId;
		this.lackNOutput = lackNOutput;
		this.lackPOutput = lackPOutput;
		this.lackKOutput = lackKOutput;
		this.preCrop = preCrop;
		this.origOutput = origOutput;
	}
	
	public Field(String name, float size, int plantMannerId, float lackNOutput, float lackPOutput, float lackKOutput, PreCropsObject preCrop, float origOutput, float orderOutput){
		this.name = name;
		this.size = size;
		this.plantMannerId = plantMannerId;
		this.lackNOutput = lackNOutput;
		this.lackPOutput = lackPOutput;
		this.lackKOutput = lackKOutput;
		this.preCrop = preCrop;
		this.origOutput = origOutput;
		this.orderOutput = orderOutput;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getPlantMannerId() {
		return plantMannerId;
	}

	public void setPlantMannerId(int plantMannerId) {
		this.plantMannerId = plantMannerId;
	}

	public float getLackNOutput() {
		return lackNOutput;
	}

	public void setLackNOutput(float lackNOutput) {
		this.lackNOutput = lackNOutput;
	}

	public float getLackPOutput() {
		return lackPOutput;
	}

	public void setLackPOutput(float lackPOutput) {
		this.lackPOutput = lackPOutput;
	}

	public float getLackKOutput() {
		return lackKOutput;
	}

	public void setLackKOutput(float lackKOutput) {
		this.lackKOutput = lackKOutput;
	}
	
	public PreCropsObject getPreCrop() {
		return preCrop;
	}

	public void setPreCrop(PreCropsObject preCrop) {
		this.preCrop = preCrop;
	}

	public float getOrigOutput() {
		return origOutput;
	}

	public void setOrigOutput(float origOutput) {
		this.origOutput = origOutput;
	}

	public float getOrderOutput() {
		return orderOutput;
	}

	public void setOrderOutput(float orderOutput) {
		this.orderOutput = orderOutput;
	}

	/**
	 * The parameter type is Field, so this overloads equals(Object): a call through an Object
	 * reference uses the inherited identity check. This object's name and mField must be non-null,
	 * or a NullPointerException is thrown.
	 */
	public boolean equals(Field mField){
		if(!(this.name.equals(mField.getName()))) return false;
		// Floats are compared exactly with ==, so 1.0f and 1.0000001f count as different.
		if(!(this.size == mField.getSize())) return false;
		if(!(this.plantMannerId == mField.getPlantMannerId())) return false;
		if(!(this.lackKOutput == mField.getLackKOutput())) return false;
		if(!(this.lackNOutput == mField.getLackNOutput())) return false;
		if(!(this.lackPOutput == mField.getLackPOutput())) return false;
		
		// If both plots have a previous crop, the details are compared; if only one has one, they
		// differ; if neither has one, this block is skipped and the result is true.
		if(this.preCrop != null && mField.getPreCrop() != null){
			PreCropsObject newPreCrop = mField.getPreCrop();
			// The listed suffixes are stripped only from this object's crop name, not from the
			// argument's. So a name "X秸秆" here matches "X" in mField, but the reverse call does
			// not match.
			String preCorpName = this.preCrop.getCropName().replaceAll("秸秆|藤|杆|茎叶|类|滕", "");
			if(!(preCorpName.equals(newPreCrop.getCropName()))) return false;
			// Together with the next line, this requires both return-to-field flags to be equal;
			// the two lines after do the same for the fertilizing flags.
			if(!this.preCrop.getIsReturnFied() && newPreCrop.getIsReturnFied()) return false;
			if(this.preCrop.getIsReturnFied() && !newPreCrop.getIsReturnFied()) return false;
			if(!this.preCrop.getIsFertilizing() && newPreCrop.getIsFertilizing()) return false;
			if(this.preCrop.getIsFertilizing() && !newPreCrop.getIsFertilizing()) return false;
			// Amounts are compared with equals only when both sides fertilize, so this object's
			// amount must be non-null in that case.
			if(this.preCrop.getIsFertilizing() && newPreCrop.getIsFertilizing()){
				if(!(this.preCrop.getFertilizingAmount().equals(newPreCrop.getFertilizingAmount()))) return false;
			}
			// The return amounts are compared with == and only when both flags are set.
			if(this.preCrop.getIsReturnFied() && newPreCrop.getIsReturnFied()){
				if(!(this.preCrop.getReturnFieldAmount() == newPreCrop.getReturnFieldAmount())) return false;
			}
		} else if(this.preCrop != null && mField.getPreCrop() == null){
			return false;
		} else if(this.preCrop == null && mField.getPreCrop() != null){
			return false;
		}
		
		return true;
	}
}
