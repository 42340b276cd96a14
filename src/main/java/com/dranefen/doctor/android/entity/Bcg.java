/*
 * Adds three text-valued results, COLOR, MICROSCOPY and OCCULTBLOOD, to the shared CheckModel
 * fields. Each value is stored and returned unchanged.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Bcg extends CheckModel implements Serializable {

	private String COLOR;
	private String MICROSCOPY;
	private String OCCULTBLOOD;



	public String getCOLOR() {
		return COLOR;
	}

	public void setCOLOR(String cOLOR) {
		COLOR = cOLOR;
	}

	public String getMICROSCOPY() {
		return MICROSCOPY;
	}

	public void setMICROSCOPY(String mICROSCOPY) {
		MICROSCOPY = mICROSCOPY;
	}

	public String getOCCULTBLOOD() {
		return OCCULTBLOOD;
	}

	public void setOCCULTBLOOD(String oCCULTBLOOD) {
		OCCULTBLOOD = oCCULTBLOOD;
	}
}
