/*
 * Holds the application dates for the five fertilizer stages as plain Strings. Nothing parses or
 * checks their format, so any text is accepted, including null.
 */
package com.norsalio.sankong.model;

public class ManuringDateObject {

	private String jfDate;//基肥日期
	private String mfDate;//蘖肥日期
	private String bnfDate;//保蘖肥日期
	private String sfDate;//穗肥日期
	private String lfDate;//粒肥日期

	/**
	 * Each stage has a lowercase-prefixed set and get pair (setjfDate, getjfDate and so on),
	 * following the same naming as ManuringSchemeObject.
	 */
	public void setjfDate(String date){
		this.jfDate=date;
	}
	public String getjfDate(){
		return this.jfDate;
	}

	public void setmfDate(String date){
		this.mfDate=date;
	}
	public String getmfDate(){
		return this.mfDate;
	}

	public void setbnfDate(String date){
		this.bnfDate=date;
	}
	public String getbnfDate(){
		return this.bnfDate;
	}

	public void setsfDate(String date){
		this.sfDate=date;
	}
	public String getsfDate(){
		return this.sfDate;
	}

	public void setlfDate(String date){
		this.lfDate=date;
	}
	public String getlfDate(){
		return this.lfDate;
	}
}
