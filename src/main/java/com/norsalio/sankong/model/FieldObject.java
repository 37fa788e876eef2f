/*
 * Mutable description of one field: number, name, size, planting mode, rice variety, three output
 * figures and a crop date. There are only getters and setters, none of which checks values.
 */
package com.norsalio.sankong.model;

import java.util.Date;

public class FieldObject {

    /**
     * The number and name fields are spelled filed, and their accessors use the same spelling.
     */
    private int filedNo;

    private String filedName;

    private float fieldSize;

    private int plantMode;

    /**
     * The variety is held as a String, not as a RiceVerietyObject or its numeric id.
     */
    private String riceVariety;

    /**
     * The three output figures are doubles, while fieldSize is a float.
     */
    private double targetOutput;
    private double landOutput;
    private double perennialOutput;
    /**
     * cropTime is stored and returned as the same Date reference, so changing the Date a caller
     * holds also changes this object.
     */
    private Date cropTime;

    public int getFiledNo() {
        return filedNo;
    }

    public void setFiledNo(int filedNo) {
        this.filedNo = filedNo;
    }

    public float getFieldSize() {
        return fieldSize;
    }

    public void setFieldSize(float fieldSize) {
        this.fieldSize = fieldSize;
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }

    public int getPlantMode() {
        return plantMode;
    }

    /**
     * Unlike the other setters, setPlantMode returns the value it just stored, so it can be used
     * inside an expression.
     */
    public int setPlantMode(int plantMode) {
        this.plantMode = plantMode;
        return plantMode;
    }

    public String getRiceVariety() {
        return riceVariety;
    }

    public void setRiceVariety(String riceVariety) {
        this.riceVariety = riceVariety;
    }

    public double getTargetOutput() {
        return targetOutput;
    }

    public void setTargetOutput(double targetOutput) {
        this.targetOutput = targetOutput;
    }

    public double getLandOutput() {
        return landOutput;
    }

    public void setLandOutput(double landOutput) {
        this.landOutput = landOutput;
    }

    public double getPerennialOutput() {
        return perennialOutput;
    }

    public void setPerennialOutput(double perennialOutput) {
        this.perennialOutput = perennialOutput;
    }

    public Date getCropTime() {
        return cropTime;
    }

    public void setCropTime(Date cropTime) {
        this.cropTime = cropTime;
    }
}
