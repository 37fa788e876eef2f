/*
 * Four float outputs, an annual one and one each for lacking nitrogen, phosphorus or potassium.
 * They are exposed through plain accessors.
 */
package com.norsalio.sankong.model;

public class LackFertilizerOutputObject {

    /**
     * The field and its accessors are spelled annualOutpu, so the bean property is annualOutpu
     * too.
     */
    private float annualOutpu;
    /**
     * All four values default to 0 until set.
     */
    private float lackNOutput;
    private float lackPOutput;
    private float lackKOutput;

    public float getAnnualOutpu() {
        return annualOutpu;
    }

    public void setAnnualOutpu(float annualOutpu) {
        this.annualOutpu = annualOutpu;
    }

    public void setLackNOutput(float lackNOutput) {
        this.lackNOutput = lackNOutput;
    }

    public float getLackNOutput() {
        return lackNOutput;
    }

    public void setLackPOutput(float lackPOutput) {
        this.lackPOutput = lackPOutput;
    }

    public float getLackPOutput() {
        return lackPOutput;
    }

    public void setLackKOutput(float lackKOutput) {
        this.lackKOutput = lackKOutput;
    }

    public float getLackKOutput() {
        return lackKOutput;
    }
}
