/*
 * A fertilizer, or a plain nutrient amount, held as N, P and K quantities plus id, name and type
 * fields. The totals can be given directly through the three-value constructor. They can also be
 * derived: build with a name and weight, attach a UnitNPK holding per-unit content, then call
 * caculateNPK to multiply. The object is Serializable and also serves as the nutrient holder
 * inside other model classes.
 */
package com.norsalio.sankong.model;

import java.io.Serializable;

public class FertilizerObject implements Serializable{
    private static final long serialVersionUID = 1L;
    private int FERTILIZER_ID;//肥料编号
    private String NAME;//肥料名称
    private int TYPE_ID;//所属肥料种类
    private int FER_TYPE;//0代表其他，1代表氮肥，2代表磷肥，3代表钾肥，4代表复合肥
    private float N;
    private float P;
    private float K;
    /**
     * weight is the amount applied, and caculateNPK multiplies the per-unit content by it.
     */
    private float weight;
    /**
     * unitNPK holds the nutrient content per unit of weight. It stays null until setUnitNPK is
     * called.
     */
    private UnitNPK unitNPK;

    /**
     * The no-argument constructor leaves all numbers at 0 and unitNPK at null.
     */
    public FertilizerObject(){};
    public FertilizerObject(float N,float P,float K){
        setN(N);
        setP(P);
        setK(K);
    };

    /**
     * caculateNPK overwrites N, P and K with unit content times weight; for example, unit N 0.46
     * with weight 10 gives N 4.6. If no UnitNPK was set it does nothing, so earlier N, P and K
     * values stay. It must run after both weight and unit are set, and again after either changes,
     * since nothing recomputes them automatically.
     */
    public void caculateNPK(){
        if(this.unitNPK!=null){
            this.setN(this.unitNPK.getN()*this.weight);
            this.setP(this.unitNPK.getP()*this.weight);
            this.setK(this.unitNPK.getK()*this.weight);
        }
    }

    /**肥料对象传参构造函数，传参肥料名称和施肥量*/
    public FertilizerObject(String NAME,float weight){
        // This constructor leaves N, P and K at 0 until caculateNPK runs.
        this.NAME = NAME;
        this.weight=weight;
    }

    public int getFERTILIZER_ID() {
        return FERTILIZER_ID;
    }

    public void setFERTILIZER_ID(int fERTILIZER_ID) {
        this.FERTILIZER_ID = fERTILIZER_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String nAME) {
        this.NAME = nAME;
    }

    public int getTYPE_ID() {
        return TYPE_ID;
    }

    public void setTYPE_ID(int tYPE_ID) {
        this.TYPE_ID = tYPE_ID;
    }

    public int getFER_TYPE() {
        return FER_TYPE;
    }

    public void setFER_TYPE(int fER_TYPE) {
        this.FER_TYPE = fER_TYPE;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public float getN() {
        return N;
    }

    public void setN(float n) {
        this.N = n;
    }

    public float getP() {
        return P;
    }

    public void setP(float p) {
        this.P = p;
    }

    public float getK() {
        return K;
    }

    public void setK(float k) {
        this.K = k;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public UnitNPK getUnitNPK() {
        // When no UnitNPK is set, this returns a new empty one, so callers never get null. Edits
        // to that returned object are not stored, though: the field stays null and caculateNPK
        // still skips.
        return unitNPK==null ? new UnitNPK() : unitNPK;
    }
    public void setUnitNPK(UnitNPK unitNPK) {
        this.unitNPK = unitNPK;
    }

    /**
     * UnitNPK is a non-static inner class, so creating one needs an enclosing instance, as in
     * fert.new UnitNPK(). Its three values default to 0.
     */
    public class UnitNPK{
        private float N;
        private float P;
        private float K;

        public float getN() {
            return N;
        }
        public void setN(float n) {
            this.N = n;
        }
        public float getP() {
            return P;
        }
        public void setP(float p) {
            this.P = p;
        }
        public float getK() {
            return K;
        }
        public void setK(float k) {
            this.K = k;
        }
    }
}
