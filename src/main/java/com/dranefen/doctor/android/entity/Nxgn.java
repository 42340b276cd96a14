/*
 * Extends CheckModel with six Number readings, PT, APTT, INR, FIBC, DDIMMER and FDP, each with a
 * plain getter and setter. None has a default, so a reading is null until set. Any Number subtype,
 * such as Integer or Double, is stored as given.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 新功能
 * 
 */
public class Nxgn extends CheckModel implements Serializable {
	private Number PT;
	private Number APTT;
	private Number INR;
	private Number FIBC;
	private Number DDIMMER;
	private Number FDP;

	public Number getPT() {
		return PT;
	}

	public void setPT(Number PT) {
		this.PT = PT;
	}

	public Number getAPTT() {
		return APTT;
	}

	public void setAPTT(Number APTT) {
		this.APTT = APTT;
	}

	public Number getINR() {
		return INR;
	}

	public void setINR(Number INR) {
		this.INR = INR;
	}

	public Number getFIBC() {
		return FIBC;
	}

	public void setFIBC(Number FIBC) {
		this.FIBC = FIBC;
	}

	public Number getDDIMMER() {
		return DDIMMER;
	}

	public void setDDIMMER(Number DDIMMER) {
		this.DDIMMER = DDIMMER;
	}

	public Number getFDP() {
		return FDP;
	}

	public void setFDP(Number FDP) {
		this.FDP = FDP;
	}
}
