/*
 * Describes the previous crop on a field: its name and number, its nutrient uptake as a
 * FertilizerObject, whether it was fertilized and with which fertilizers, and whether straw was
 * returned and how much. The seven-argument constructor fills every field at once; otherwise the
 * setters do it one by one. The flags and amounts are kept independently, and nothing forces an
 * amount to match its flag.
 */
package com.norsalio.sankong.model;

import java.io.Serializable;
import java.util.List;

/**
 * 上季作物对象
 */
public class PreCropsObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cropName;//作物名称
    private int cropNo;//作物编号
    private FertilizerObject cropNutrient;//作物营养元素吸收量
    private boolean isFertilizing;//施肥选框,即是否施肥
    private float returnFieldAmount;//还田量
    /**
     * The fertilizer list is stored and returned as the same reference, so changes made through it
     * by a caller show up here. It is null until set.
     */
    private List<FertilizerObject> fertilizingAmount;//施肥量
    private boolean isReturnField;//还田选框

    public PreCropsObject(){}
    /**
     * The constructor parameters follow the field order. returnFiedAmount goes into
     * returnFieldAmount.
     */
    public PreCropsObject(String cropName,int cropNo,FertilizerObject cropNutrient,
                          boolean isFertilizing,float returnFiedAmount,List<FertilizerObject> fertilizingAmount,boolean isReturnField){
        this.cropName = cropName;
        this.cropNo = cropNo;
        this.cropNutrient = cropNutrient;
        this.isFertilizing = isFertilizing;
        this.returnFieldAmount = returnFiedAmount;
        this.fertilizingAmount = fertilizingAmount;
        this.isReturnField = isReturnField;
    }
    public String getCropName() {
        return cropName;
    }
    public void setCropName(String cropName) {
        this.cropName = cropName;
    }
    public int getCropNo() {
        return cropNo;
    }
    public void setCropNo(int cropNo) {
        this.cropNo = cropNo;
    }
    /**
     * The boolean accessors use the get prefix and the spelling ReturnFied, so their bean property
     * names are isReturnFied and isFertilizing.
     */
    public boolean getIsReturnFied() {
        return isReturnField;
    }
    public void setIsReturnFied(boolean isReturnField) {
        this.isReturnField = isReturnField;
    }
    public float getReturnFieldAmount() {
        return returnFieldAmount;
    }
    public void setReturnFieldAmount(float returnFiedAmount) {
        this.returnFieldAmount = returnFiedAmount;
    }

    public FertilizerObject getCropNutrient() {
        return cropNutrient;
    }
    public void setCropNutrient(FertilizerObject cropNutrient) {
        this.cropNutrient = cropNutrient;
    }
    public boolean getIsFertilizing() {
        return isFertilizing;
    }
    public void setIsFertilizing(boolean isFertilizing) {
        this.isFertilizing = isFertilizing;
    }
    public List<FertilizerObject> getFertilizingAmount() {
        return fertilizingAmount;
    }
    public void setFertilizingAmount(List<FertilizerObject> fertilizingAmount) {
        this.fertilizingAmount = fertilizingAmount;
    }
}
