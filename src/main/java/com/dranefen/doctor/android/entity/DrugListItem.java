/*
 * Holds one medication entry whose start and end are stored as epoch seconds. The Long getters
 * return the raw seconds, while the String getters scale them to milliseconds and format them as
 * yyyy-MM-dd through DateUtils.getTimeStr.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

import java.io.Serializable;

public class DrugListItem extends Entity implements Cloneable, Serializable {
	private String DRUGID;
	/**
	 * Epoch seconds; getSTARTDATE unboxes this, so it must be set before that call.
	 */
	private Long STARTDATE;
	private Long ENDDATE;
	private String FREQUENCE;
	private String DRUGNAME;
	private String DRUGSPEC;
	private String DRUGUNIT;
	private String TID;

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public String getDRUGUNIT() {
		return DRUGUNIT;
	}

	public Long getSTARTDATELong() {
		return STARTDATE;
	}

	public Long getENDDATELong() {
		return ENDDATE;
	}

	public String getSTARTDATE() {
		// Seconds become milliseconds, e.g. 1000000000 turns into 1000000000000L; the L suffix
		// keeps the product in long range.
		return DateUtils.getTimeStr(STARTDATE * 1000L, "yyyy-MM-dd");
	}

	public String getENDDATE() {
		if (ENDDATE == null) {
			// A null end date is shown as the text "至今" in place of a date.
			return "至今";
		}
		return DateUtils.getTimeStr(ENDDATE * 1000L, "yyyy-MM-dd");
	}

	public String getDRUGID() {
		return DRUGID;
	}

	public String getFREQUENCE() {
		return FREQUENCE;
	}

	public String getDRUGNAME() {
		return DRUGNAME;
	}

	public String getDRUGSPEC() {
		return DRUGSPEC;
	}

	public void setDRUGSPEC(String dRUGSPEC) {
		DRUGSPEC = dRUGSPEC;
	}

	public void setDRUGID(String dRUGID) {
		DRUGID = dRUGID;
	}

	public void setSTARTDATE(Long sTARTDATE) {
		STARTDATE = sTARTDATE;
	}

	public void setENDDATE(Long eNDDATE) {
		ENDDATE = eNDDATE;
	}

	public void setFREQUENCE(String fREQUENCE) {
		FREQUENCE = fREQUENCE;
	}

	public void setDRUGNAME(String dRUGNAME) {
		DRUGNAME = dRUGNAME;
	}

	public void setDRUGUNIT(String dRUGUNIT) {
		DRUGUNIT = dRUGUNIT;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DrugListItem sc = null;
		try {
			sc = (DrugListItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}
}
