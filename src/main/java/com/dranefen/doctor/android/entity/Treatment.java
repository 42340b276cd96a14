/*
 * Holds one medication entry of a treatment: drug identity, specification, frequency, unit and
 * remark as text, with start, end and creation times as Long values. Instances are Serializable
 * and can be shallow-cloned.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Treatment  implements Serializable,Cloneable{
	 
	private String USERID ;
	private String TID ;//本次治疗的编号
	private String DRUGID ;//药物编号
	private String DRUGNAME ;//药物名称
	private String DRUGSPEC;//规格
	private String FREQUENCE;//用法频率
	private String DRUGUNIT;//单位
	private String REMARK;//备注
	private Long STARTDATE;//开始时间 
	private Long ENDDATE;//结束时间
	private Long CTIME;//创建时间
	
	public String getDRUGNAME() {
		return DRUGNAME;
	}
	public void setDRUGNAME(String dRUGNAME) {
		DRUGNAME = dRUGNAME;
	}
	public Long getCTIME() {
		return CTIME;
	}
	public void setCTIME(Long cTIME) {
		CTIME = cTIME;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public String getDRUGID() {
		return DRUGID;
	}
	public void setDRUGID(String dRUGID) {
		DRUGID = dRUGID;
	}
	

	public String getTID() {
		return TID;
	}
	public void setTID(String tID) {
		TID = tID;
	}
	public Long getSTARTDATE() {
		return STARTDATE;
	}
	public void setSTARTDATE(Long sTARTDATE) {
		STARTDATE = sTARTDATE;
	}
	public Long getENDDATE() {
		// An unset end time reads as 0 instead of null, so callers can compare it as a number; the
		// other Long getters can return null.
		return ENDDATE==null ? 0 : ENDDATE;
	}
	public void setENDDATE(Long eNDDATE) {
		ENDDATE = eNDDATE;
	}
	public String getDRUGSPEC() {
		return DRUGSPEC;
	}
	public void setDRUGSPEC(String dRUGSPEC) {
		DRUGSPEC = dRUGSPEC;
	}
	public String getFREQUENCE() {
		return FREQUENCE;
	}
	public void setFREQUENCE(String fREQUENCE) {
		FREQUENCE = fREQUENCE;
	}
	public String getDRUGUNIT() {
		return DRUGUNIT;
	}
	public void setDRUGUNIT(String dRUGUNIT) {
		DRUGUNIT = dRUGUNIT;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	@Override
	public Object clone() {
		Treatment sc = null;
		try {
			// Because the class implements Cloneable, this call does not throw, so the catch
			// branch is not reached in practice. The copy shares its String and Long fields, which
			// are immutable.
			sc = (Treatment) super.clone(); // super是Object中,浅copy
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}
	 
}
