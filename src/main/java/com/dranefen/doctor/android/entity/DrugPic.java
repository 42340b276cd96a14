/*
 * Serializable record pairing a CHKPIC string with creation and completion times, a numeric state,
 * a record name, a remark and a nested Treatment. All fields are boxed or reference types, so each
 * stays null until its setter runs, and callers must check CTIME, COMPLETETIME and STATE before
 * unboxing them.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class DrugPic implements Serializable {
	private String TID;
	private Long CTIME;
	private Long COMPLETETIME;
	private Integer STATE;
	private String CHKPIC;
	private String RECORDNAME;
	private String REMARK;
	/**
	 * Stored by reference: the setter keeps the given Treatment object itself, so later changes to
	 * it show through this item.
	 */
	private Treatment TRDATA;

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public Long getCTIME() {
		return CTIME;
	}

	public void setCTIME(Long cTIME) {
		CTIME = cTIME;
	}

	public Long getCOMPLETETIME() {
		return COMPLETETIME;
	}

	public void setCOMPLETETIME(Long cOMPLETETIME) {
		COMPLETETIME = cOMPLETETIME;
	}

	public Integer getSTATE() {
		return STATE;
	}

	public void setSTATE(Integer sTATE) {
		STATE = sTATE;
	}

	public String getCHKPIC() {
		return CHKPIC;
	}

	public void setCHKPIC(String cHKPIC) {
		CHKPIC = cHKPIC;
	}

	public String getRECORDNAME() {
		return RECORDNAME;
	}

	public void setRECORDNAME(String rECORDNAME) {
		RECORDNAME = rECORDNAME;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	public Treatment getTRDATA() {
		return TRDATA;
	}

	public void setTRDATA(Treatment tRDATA) {
		TRDATA = tRDATA;
	}
}
