/*
 * Holds one check picture record with its task data: CHKPIC, TID, TASKTYPE, STATE, RECORDNAME,
 * REMARK and two time values. It does not extend CheckModel, and each field passes through its
 * getter and setter unchanged.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class CheckPic implements Serializable {
	private String CHKPIC;
	/**
	 * The numeric fields use Long and Integer wrappers, so each can be null, which lets a missing
	 * value be told apart from zero.
	 */
	private Long COMPLETETIME;
	private Long CTIME;
	private String TID;
	private Integer TASKTYPE; 
	private Integer STATE;
	private String RECORDNAME;
	private String REMARK;
	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	public String getRECORDNAME() {
		return RECORDNAME;
	}

	public void setRECORDNAME(String rECORDNAME) {
		RECORDNAME = rECORDNAME;
	}

	
	public String getCHKPIC() {
		return CHKPIC;
	}

	public void setCHKPIC(String CHKPIC) {
		this.CHKPIC = CHKPIC;
	}

	public Integer getTASKTYPE() {
		return TASKTYPE;
	}

	public void setTASKTYPE(Integer tASKTYPE) {
		TASKTYPE = tASKTYPE;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public Long getCOMPLETETIME() {
		return COMPLETETIME;
	}

	public void setCOMPLETETIME(Long cOMPLETETIME) {
		COMPLETETIME = cOMPLETETIME;
	}

	public Long getCTIME() {
		return CTIME;
	}

	public void setCTIME(Long cTIME) {
		CTIME = cTIME;
	}

	public Integer getSTATE() {
		return STATE;
	}

	public void setSTATE(Integer sTATE) {
		STATE = sTATE;
	}

}
