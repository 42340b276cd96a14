/*
 * Holds further urine check results as a CheckModel: electrolyte and acid values plus protein,
 * albumin, creatinine and enzyme figures, each a Number that stays null until set. Each field has
 * one getter and one setter with the same upper-case name.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class UrineOtherresult extends CheckModel implements Serializable {
	//尿电解质
	private Number UOSM;
	private Number UHCO3;
	private Number URINETITRATABLEACID;
	private Number UNH4PLUS;
	
	private Number UTP;
	//需要查询的结果结束
    private Number MA;
    private Number UCREA;
    private Number NAG;
    private Number A1M;

	public Number getUTP() {
		return UTP;
	}

	public void setUTP(Number UTP) {
		this.UTP = UTP;
	}

	public Number getMA() {
		return MA;
	}

	public void setMA(Number MA) {
		this.MA = MA;
	}

	public Number getUCREA() {
		return UCREA;
	}

	public void setUCREA(Number UCREA) {
		this.UCREA = UCREA;
	}

	public Number getNAG() {
		return NAG;
	}

	public void setNAG(Number NAG) {
		this.NAG = NAG;
	}

	public Number getA1M() {
		return A1M;
	}

	/**
	 * Unlike the other setters this assigns without this., which works because the parameter is
	 * spelled a1m and differs in case from A1M.
	 */
	public void setA1M(Number a1m) {
		A1M = a1m;
	}
	
	
	public Number getUOSM() {
		return UOSM;
	}

	public void setUOSM(Number UOSM) {
		this.UOSM = UOSM;
	}

	public Number getUHCO3() {
		return UHCO3;
	}

	public void setUHCO3(Number UHCO3) {
		this.UHCO3 = UHCO3;
	}

	public Number getURINETITRATABLEACID() {
		return URINETITRATABLEACID;
	}

	public void setURINETITRATABLEACID(Number URINETITRATABLEACID) {
		this.URINETITRATABLEACID = URINETITRATABLEACID;
	}

	public Number getUNH4PLUS() {
		return UNH4PLUS;
	}

	public void setUNH4PLUS(Number UNH4PLUS) {
		this.UNH4PLUS = UNH4PLUS;
	}
	

}
