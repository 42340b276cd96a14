/*
 * Serializable CheckModel subtype carrying five numeric results, XANCA, CANCA, PANCA, PR3 and MPO,
 * each with a plain getter and setter.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Anca extends CheckModel implements Serializable{
	/**
	 * Boxed Number fields read as null until set, so a missing result is distinguishable from zero
	 * and any Number subtype can be stored.
	 */
	private Number XANCA;
	private Number CANCA;
	private Number PANCA;
	private Number PR3;
	private Number MPO;
	public Number getXANCA() {
		return XANCA;
	}
	public void setXANCA(Number xANCA) {
		XANCA = xANCA;
	}
	public Number getCANCA() {
		return CANCA;
	}
	public void setCANCA(Number cANCA) {
		CANCA = cANCA;
	}
	public Number getPANCA() {
		return PANCA;
	}
	public void setPANCA(Number pANCA) {
		PANCA = pANCA;
	}
	public Number getPR3() {
		return PR3;
	}
	public void setPR3(Number pR3) {
		PR3 = pR3;
	}
	public Number getMPO() {
		return MPO;
	}
	public void setMPO(Number mPO) {
		MPO = mPO;
	}
	
}
