/*
 * Adds three Number results, WBC, HGB and PLT, to the shared CheckModel fields. Each stays null
 * until it is set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class BloodRt extends CheckModel implements Serializable {

	private Number WBC;

	private Number HGB;

	private Number PLT;

	public Number getWBC() {
		return WBC;
	}

	public void setWBC(Number wBC) {
		WBC = wBC;
	}

	public Number getHGB() {
		return HGB;
	}

	public void setHGB(Number hGB) {
		HGB = hGB;
	}

	public Number getPLT() {
		return PLT;
	}

	public void setPLT(Number pLT) {
		PLT = pLT;
	}
}
