/*
 * Serializable CheckModel subtype carrying five numeric results, FE, FERRITIN, TIBC, FOLAT and
 * VB12, each exposed through a plain getter and setter.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Anemia extends CheckModel implements Serializable {
	/**
	 * These are boxed Numbers, so an unset result reads as null rather than zero, and callers must
	 * handle that case.
	 */
	private Number FE;
	private Number FERRITIN;
	private Number TIBC;
	private Number FOLAT;
	private Number VB12;

	public Number getFE() {
		return FE;
	}

	public void setFE(Number fE) {
		FE = fE;
	}

	public Number getFERRITIN() {
		return FERRITIN;
	}

	public void setFERRITIN(Number fERRITIN) {
		FERRITIN = fERRITIN;
	}

	public Number getTIBC() {
		return TIBC;
	}

	public void setTIBC(Number tIBC) {
		TIBC = tIBC;
	}

	public Number getFOLAT() {
		return FOLAT;
	}

	public void setFOLAT(Number fOLAT) {
		FOLAT = fOLAT;
	}

	public Number getVB12() {
		return VB12;
	}

	public void setVB12(Number vB12) {
		VB12 = vB12;
	}

}
