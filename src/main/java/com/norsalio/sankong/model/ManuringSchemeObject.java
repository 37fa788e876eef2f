/*
 * Groups one ManuringSystemObject per stage (base, tiller, adjustment, grain and panicle) into one
 * fertilizing plan. Each slot is null until its setter runs, so readers must expect gaps. The
 * class is Serializable, so the five stage objects are written along with it.
 */
package com.norsalio.sankong.model;

import java.io.Serializable;

public class ManuringSchemeObject implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored forms readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private ManuringSystemObject jfScheme;//基肥方案
	private ManuringSystemObject mfScheme;//蘖肥方案
	/**
	 * ConstantObject keys this stage as NFScheme and FERTILIZING_NAME_BNF, while the field and its
	 * accessors use bnf.
	 */
	private ManuringSystemObject bnfScheme;//保蘖肥方案，即调节肥方案
	private ManuringSystemObject lfScheme;//粒肥方案
	private ManuringSystemObject sfScheme; //穗肥方案

	public void setjfScheme(ManuringSystemObject jfScheme){
		this.jfScheme=jfScheme;
	}
	public ManuringSystemObject getjfScheme(){
		return this.jfScheme;
	}

	public void setmfScheme(ManuringSystemObject mfScheme){
		this.mfScheme=mfScheme;
	}
	public ManuringSystemObject getmfScheme(){
		return this.mfScheme;
	}

	public void setbnfScheme(ManuringSystemObject bnfScheme){
		this.bnfScheme=bnfScheme;
	}
	public ManuringSystemObject getbnfScheme(){
		return this.bnfScheme;
	}

	public void setsfScheme(ManuringSystemObject sfScheme){
		this.sfScheme=sfScheme;
	}
	public ManuringSystemObject getsfScheme(){
		return this.sfScheme;
	}

	public void setlfScheme(ManuringSystemObject lfScheme){
		this.lfScheme =lfScheme;
	}
	public ManuringSystemObject getlfScheme(){
		return this.lfScheme;
	}
}
