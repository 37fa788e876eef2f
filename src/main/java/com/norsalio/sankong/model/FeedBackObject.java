/*
 * Mutable record of feedback for one field: field and feedback numbers, actual yield, fertilizer
 * and previous-crop costs, spray count, previous-crop reduction and two yes/no recommendations. It
 * has only getters and setters, none of which checks ranges.
 */
package com.norsalio.sankong.model;

/**
 * 田间反馈
 */
public class FeedBackObject {
    private int fieldNo; //田块编号
    private int feedBackNo; //反馈编号
    /**
     * The yield is per mu and the costs are in yuan, as the comments state. Nothing stops negative
     * values.
     */
    private float actualYield; //实际产量（公斤/亩）
    private float fertilizerCost; //肥料投入成本（元）
    private float lastyearCost; //上季作物投入成本（元）
    private int sprayInsecticide; //喷洒农药次数
    /**
     * This reduction is an int, so any fractional amount must be rounded by the caller before it
     * is set.
     */
    private int lastyearReduce; //上季作物化肥减量
    /**
     * Both flags default to false when never set.
     */
    private boolean lodgRp; //增施钾肥以防倒伏
    private boolean reduceRp; //减少氮肥用量以控抽穗

    public int getFieldNo() {
        return fieldNo;
    }

    public void setFieldNo(int fieldNo) {
        this.fieldNo = fieldNo;
    }

    public int getFeedBackNo() {
        return feedBackNo;
    }

    public void setFeedBackNo(int feedBackNo) {
        this.feedBackNo = feedBackNo;
    }

    public float getActualYield() {
        return actualYield;
    }

    public void setActualYield(float actualYield) {
        this.actualYield = actualYield;
    }

    public float getFertilizerCost() {
        return fertilizerCost;
    }

    public void setFertilizerCost(float fertilizerCost) {
        this.fertilizerCost = fertilizerCost;
    }

    public float getLastyearCost() {
        return lastyearCost;
    }

    public void setLastyearCost(float lastyearCost) {
        this.lastyearCost = lastyearCost;
    }

    public int getSprayInsecticide() {
        return sprayInsecticide;
    }

    public void setSprayInsecticide(int sprayInsecticide) {
        this.sprayInsecticide = sprayInsecticide;
    }

    public int getLastyearReduce() {
        return lastyearReduce;
    }

    public void setLastyearReduce(int lastyearReduce) {
        this.lastyearReduce = lastyearReduce;
    }

    /**
     * The boolean getters use the is prefix, so JavaBeans introspection exposes them as the
     * properties lodgRp and reduceRp.
     */
    public boolean isLodgRp() {
        return lodgRp;
    }

    public void setLodgRp(boolean lodgRp) {
        this.lodgRp = lodgRp;
    }

    public boolean isReduceRp() {
        return reduceRp;
    }

    public void setReduceRp(boolean reduceRp) {
        this.reduceRp = reduceRp;
    }
}
