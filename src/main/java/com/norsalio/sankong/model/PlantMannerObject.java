/*
 * Mutable pairing of a planting mode number with its name, with only getters and setters.
 */
package com.norsalio.sankong.model;

public class PlantMannerObject {

    private int PLANT_ID;//种植模式ID
    private String NAME; //种植模式名称

    public int getPLANT_ID() {
        return PLANT_ID;
    }

    public void setPLANT_ID(int PLANT_ID) {
        this.PLANT_ID = PLANT_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
}
