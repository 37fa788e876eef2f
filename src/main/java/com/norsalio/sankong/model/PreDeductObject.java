/*
 * Keeps what the previous crop left behind as two FertilizerObject values, one for leftover
 * fertilizer and one for leftover nutrient, each carrying N, P and K. It has only plain accessors.
 */
package com.norsalio.sankong.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding members
 * changes it.
 */
public class PreDeductObject implements Serializable{

    /**
     * Both values are null until set.
     */
    private FertilizerObject legacyFertilizer;//上季作物残留化肥
    private FertilizerObject legacyNutrient; //上季作物残留养分

    public void setLegacyFertilizer(FertilizerObject legacyFertilizer){
        this.legacyFertilizer=legacyFertilizer;
    }
    public FertilizerObject getLegacyFertilizer(){
        return this.legacyFertilizer;
    }

    public void setLegacyNutrient(FertilizerObject legacyNutrient){
        this.legacyNutrient=legacyNutrient;
    }
    public FertilizerObject getLegacyNutrient(){
        return this.legacyNutrient;
    }


}
