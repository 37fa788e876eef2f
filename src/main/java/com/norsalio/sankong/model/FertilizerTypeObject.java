/*
 * Mutable pairing of a fertilizer type number with its display name, with only getters and
 * setters.
 */
package com.norsalio.sankong.model;

public class FertilizerTypeObject {
    private int FERTYPE_ID;//肥料类型编号
    private String NAME;//肥料类型名称

    public int getFERTYPE_ID() {
        return FERTYPE_ID;
    }

    public void setFERTYPE_ID(int fERTYPE_ID) {
        this.FERTYPE_ID = fERTYPE_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String nAME) {
        this.NAME = nAME;
    }
}
