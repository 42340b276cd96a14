/*
 * Holds one pushed message: sender details, recipient, state, timestamps and either text or
 * image-text content. getCONTENTENTITY builds an ArticltCollection from ISIMAGE and MCONTENT the
 * first time it is called, unless a constructor or setCONTENTENTITY has already supplied one.
 * getTimeStr formats CDATE after multiplying it by 1000.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

import java.io.Serializable;

public class PushData implements Serializable {

	private static final long serialVersionUID = 1L;
	public long CDATE;
	public String MCONTENT;
	public int MSTATE;
	public String MTO;
	public int ISIMAGE; //是否为图文
	public ArticltCollection CONTENTENTITY; //图文对象
	public long TDATE;

	public String MID;
	public String TID;

	/**
	 * Starts at -1 unless a constructor or setMTYPE assigns a type.
	 */
	public int MTYPE = -1;
	public String MFROM = null;

	public String FROMUSERNAME;
	public String TOUSERNAME;

	public String FROMNICKNAME = "";
	public String FROMHOSPITAL = "";
	public String FROMDEPARTMENT = "";
	public int FROMPERMISSION;
	public String FROMGENDER = "m";
	public TDateEx tDateEx;
	public String FROMPIC;
	
	
	public PushData(){
		
	}
	
	public ArticltCollection getCONTENTENTITY() {
		// Built once and then kept. If MCONTENT changes after the first call, the change does not
		// reach the cached entity unless setCONTENTENTITY(null) clears it.
		if(CONTENTENTITY==null){
			CONTENTENTITY=new ArticltCollection();
			// ISIMAGE 0 sets TYPE 0 and ISIMAGE 1 sets TYPE 1, each with MCONTENT copied in. Any
			// other ISIMAGE value leaves a new entity with neither TYPE nor MCONTENT set here.
			if(ISIMAGE==0){
				CONTENTENTITY.setTYPE(0);
				CONTENTENTITY.setMCONTENT(MCONTENT);
			}
			if(ISIMAGE==1){
				CONTENTENTITY.setTYPE(1);
				CONTENTENTITY.setMCONTENT(MCONTENT);
				
			}	
		}
		return CONTENTENTITY;
	}

	public void setCONTENTENTITY(ArticltCollection cONTENTENTITY) {
		CONTENTENTITY = cONTENTENTITY;
	}

	public String getFROMGENDER() {
		return FROMGENDER;
	}

	public void setFROMGENDER(String fROMGENDER) {
		FROMGENDER = fROMGENDER;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public String getMFROM() {
		return MFROM;
	}

	public void setMFROM(String mFROM) {
		MFROM = mFROM;
	}
	
	public void setMTO(String mTO) {
		MTO=mTO;
	}
	public void setMID(String mID) {
		MID=mID;
	}
	public void setFROMPIC(String fROMPIC){
		FROMPIC=fROMPIC;
	}

	public void setFROMUSERNAME(String fROMUSERNAME) {
		FROMUSERNAME=fROMUSERNAME;
	}
	
	public String getFROMHOSPITAL() {
		return FROMHOSPITAL;
	}

	public void setFROMHOSPITAL(String fROMHOSPITAL) {
		FROMHOSPITAL = fROMHOSPITAL;
	}

	public String getFROMDEPARTMENT() {
		return FROMDEPARTMENT;
	}

	public void setFROMDEPARTMENT(String fROMDEPARTMENT) {
		FROMDEPARTMENT = fROMDEPARTMENT;
	}

	public int getFROMPERMISSION() {
		return FROMPERMISSION;
	}

	public void setFROMPERMISSION(int fROMPERMISSION) {
		FROMPERMISSION = fROMPERMISSION;
	}

	

	public PushData(
			int MTYPE, String FROMPIC) {
		this.MTYPE=MTYPE;
		this.FROMPIC=FROMPIC;
	}
	
	public PushData(int  MTYPE,ArticltCollection aco){
		this.MTYPE=MTYPE;
		this.CONTENTENTITY=aco;
	}

	public PushData(String  FROMPIC,ArticltCollection aco){
		this.FROMPIC=FROMPIC;
		this.CONTENTENTITY=aco;
	}
	public String getFROMNICKNAME() {
		return FROMNICKNAME;
	}

	public void setFROMNICKNAME(String fROMNICKNAME) {
		FROMNICKNAME = fROMNICKNAME;
	}
	
	public void setMCONTENT(String cONTENT2) {
		MCONTENT=cONTENT2;
	}

	public String getMID() {
		return MID;
	}

	/**
	 * Returns FROMPIC, the sender's picture; PushData has no separate picture field of its own.
	 */
	public String getPIC() {
		return FROMPIC;
	}

	public int getMTYPE() {
		return MTYPE;
	}

	public String getCONTENT() {
		return MCONTENT;
	}

	public String getTimeStr() {
		// CDATE is multiplied by 1000 before it reaches DateUtils.getDefaultTimeStr, e.g. 5
		// becomes 5000.
		return DateUtils.getDefaultTimeStr(CDATE * 1000);
	}
	
	public long getCDATE() {
		return CDATE;
	}

	public void setMTYPE(int mTYPE) {
		MTYPE=mTYPE;
	}
	
	public void setCDATE(long cdate){
		CDATE=cdate;
	}
	public void setMSTATE(int  mSTATE) {
		MSTATE = mSTATE ;
	}
	public long getTDATE() {
		return TDATE;
	}

	/**
	 * An alias for MFROM, so it returns the same value as getMFROM.
	 */
	public String getFROM() {
		return MFROM;
	}

	public String getFROMUSERNAME() {
		return FROMUSERNAME;
	}

	public String getTOUSERNAME() {
		return TOUSERNAME;
	}

	public int getMSTATE() {
		return MSTATE;
	}

	
	public int getIsImage() {
		return ISIMAGE;
	}

	public String getMTO(){
			return MTO;
	}
}
