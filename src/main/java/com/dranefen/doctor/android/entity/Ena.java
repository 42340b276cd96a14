/*
 * Carries a panel of twelve antibody results on top of CheckModel, one Number field per antibody
 * with a plain getter and setter. Nothing is computed or checked here, so a null field means the
 * result was never set, and any caller that unboxes a value must test for null first.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Ena extends CheckModel implements Serializable {
	/**
	 * Each field name is also the suffix of its accessors, e.g. ACA pairs with getACA and setACA;
	 * rename them together.
	 */
	private Number ACA; // 抗着丝点抗体（ACA）
	private Number ACL; // 抗心磷脂抗体（ACL）
	private Number AMA; // 抗线粒体抗体（AMA）
	private Number SMA; // 抗平滑肌抗体（SMA）
	private Number RRNP; // 抗核糖核蛋白抗体（抗RRNP）
	private Number CENPB; // 抗着丝点B蛋白抗体（抗着丝点B蛋白）
	private Number JO1; // 抗JO-1抗体（抗JO-1）
	private Number SCL70; // 抗拓扑异构酶-70抗体（Scl-70）
	private Number SSB; // 抗SS-B抗体（抗SS-B）
	private Number SSA; // 抗SS-A抗体（抗SS-A ）
	private Number SM; // 抗SM抗体（抗SM ）
	private Number NRNP; // 抗U1-nRNP抗体（抗nRNP ）

	public Number getACA() {
		return ACA;
	}

	public void setACA(Number aCA) {
		ACA = aCA;
	}

	public Number getACL() {
		return ACL;
	}

	public void setACL(Number aCL) {
		ACL = aCL;
	}

	public Number getAMA() {
		return AMA;
	}

	public void setAMA(Number aMA) {
		AMA = aMA;
	}

	public Number getSMA() {
		return SMA;
	}

	public void setSMA(Number sMA) {
		SMA = sMA;
	}

	public Number getRRNP() {
		return RRNP;
	}

	public void setRRNP(Number rRNP) {
		RRNP = rRNP;
	}

	public Number getCENPB() {
		return CENPB;
	}

	public void setCENPB(Number cENPB) {
		CENPB = cENPB;
	}

	public Number getJO1() {
		return JO1;
	}

	public void setJO1(Number jO1) {
		JO1 = jO1;
	}

	public Number getSCL70() {
		return SCL70;
	}

	public void setSCL70(Number sCL70) {
		SCL70 = sCL70;
	}

	public Number getSSB() {
		return SSB;
	}

	public void setSSB(Number sSB) {
		SSB = sSB;
	}

	public Number getSSA() {
		return SSA;
	}

	public void setSSA(Number sSA) {
		SSA = sSA;
	}

	public Number getSM() {
		return SM;
	}

	public void setSM(Number sM) {
		SM = sM;
	}

	public Number getNRNP() {
		return NRNP;
	}

	public void setNRNP(Number nRNP) {
		NRNP = nRNP;
	}
}
