/*
 * Holds four tumor marker readings as Number fields with getters and setters, and adds them to
 * whatever CheckModel defines.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 肿瘤标志物
 */
public class Tm extends CheckModel implements Serializable {

	 
	/**
	 * Number accepts any numeric type; a field is null until set.
	 */
	private Number CEA;
	private Number AFP;
	private Number TPSA;
	private Number FPSA; //前列腺特异性抗原
	
	public Number getCEA() {
		return CEA;
	}
	public void setCEA(Number cEA) {
		CEA = cEA;
	}
	public Number getAFP() {
		return AFP;
	}
	public void setAFP(Number aFP) {
		AFP = aFP;
	}
	public Number getTPSA() {
		return TPSA;
	}
	public void setTPSA(Number tPSA) {
		TPSA = tPSA;
	}
	public Number getFPSA() {
		return FPSA;
	}
	public void setFPSA(Number fPSA) {
		FPSA = fPSA;
	} 
}
