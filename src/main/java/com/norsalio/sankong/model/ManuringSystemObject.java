/*
 * One fertilizing step: a number, a name, a date string and a FertilizerObject carrying the N, P
 * and K amounts. toString turns these into one Chinese-labelled line.
 */
package com.norsalio.sankong.model;

import java.io.Serializable;

public class ManuringSystemObject implements Serializable{

	private static final long serialVersionUID = 1L;
	private int manuringNum;//编号
	private String manuringName;//名称
	private String manuringDate;//施肥日期
	/**
	 * fertilizerObject must be set before toString is called; if it is null, toString throws a
	 * NullPointerException.
	 */
	private FertilizerObject fertilizerObject; //肥量(含有N,P,K)


	/**
	 * The line is built by concatenation. With number 1 and N 4.6, P 0, K 2, it ends in
	 * "N--4.6、P--0.0、K--2.0", because floats always print with a decimal point.
	 */
	public String toString(){
		String scheme = "编号："+this.manuringNum+"；名称："+this.manuringName+"；施肥日期："+this.manuringDate
				  +"；使用量：N--"+this.fertilizerObject.getN()+"、P--"+this.fertilizerObject.getP()+"、K--"+this.fertilizerObject.getK();
		return scheme;
	}
	public String getManuringName() {
		return manuringName;
	}
	public void setManuringName(String manuringName) {
		this.manuringName = manuringName;
	}
	public int getManuringNum() {
		return manuringNum;
	}

	public void setManuringNum(int manuringNum) {
		this.manuringNum = manuringNum;
	}

	public String getManuringDate() {
		return manuringDate;
	}

	public void setManuringDate(String manuringDate) {
		this.manuringDate = manuringDate;
	}

	public FertilizerObject getFertilizerObject() {
		return this.fertilizerObject;
	}

	public void setFertilizerObject(FertilizerObject fertilizerObject) {
		this.fertilizerObject = fertilizerObject;
	}



}
