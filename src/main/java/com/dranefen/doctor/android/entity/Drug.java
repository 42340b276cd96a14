/*
 * Adds two drug readings to the shared CheckModel data; as Number fields they accept any numeric
 * type and stay null until set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Drug extends CheckModel implements Serializable {

	private Number CYCLOSPORINE;// 环孢素
	private Number TACROLIMUS;// 他克莫司

	public Number getCYCLOSPORINE() {
		return CYCLOSPORINE;
	}

	public void setCYCLOSPORINE(Number cYCLOSPORINE) {
		CYCLOSPORINE = cYCLOSPORINE;
	}

	public Number getTACROLIMUS() {
		return TACROLIMUS;
	}

	public void setTACROLIMUS(Number tACROLIMUS) {
		TACROLIMUS = tACROLIMUS;
	}
}
