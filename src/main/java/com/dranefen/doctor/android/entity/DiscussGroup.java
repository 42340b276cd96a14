/*
 * Represents a discussion group built either around a case topic or around a patient. The first
 * constructor copies the title, abstract and tags from an OwnTopic into the group's own CASEINFO.
 * The second constructor stores the result of pt.clone() together with the patient id. TAGS,
 * CASEID and CREATORNAME are set only through their setters, and the no-argument constructor
 * leaves every field at its default.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 讨论组实体
*/ 
public class DiscussGroup extends Entity implements Serializable { 
	
	private	boolean ISCOR = true;
	/**
	 * Created up front so that the first constructor and setCASEINFO can write into it directly.
	 * getCASEINFO hands out this same object, so changes made through it change the group.
	 */
	private OwnTopic CASEINFO  = new OwnTopic();
	private	String	TID;
	private int COUNT;
	private String	DOCTORIDLIST;
	private String DNAME;
	private String CREATOR;

	private int CASETYPE;
	private int ACCESSTYPE;
	
	private long	CREATETIME;
	private PatientListItem PATIENTINFO;
	private String PATIENTID;
	private String CASEID;
	private String TAGS;
	private String CREATORNAME;
	
	
	public DiscussGroup(OwnTopic pt, String aTID, String aDoctorids, String aDName,String creator,long aCreateTime,int ACCESSTYPE,int CASETYPE,int count)
	{
		this.CASEINFO.ABSTRACT = pt.ABSTRACT;
		this.CASEINFO.TITLE = pt.TITLE;
		this.CASEINFO.TAGS = pt.TAGS;
		this.TID = aTID;
		this.DOCTORIDLIST = aDoctorids;
		this.DNAME = aDName;
		this.CREATOR = creator;
		this.CREATETIME = aCreateTime;
		this.CASETYPE = CASETYPE;
		this.ACCESSTYPE = ACCESSTYPE;
		this.COUNT=count;
	}
	
	/**
	 * CASEINFO stays the empty default here, so a patient-based group has no title, abstract or
	 * tags unless setCASEINFO is called.
	 */
	public DiscussGroup(PatientListItem pt, String aTID, String aPatientId, String aDoctorids, String aDName,String creator,long aCreateTime,int ACCESSTYPE,int CASETYPE,int count)
	{
		this.PATIENTINFO = (PatientListItem)pt.clone();
		this.TID = aTID;
		this.PATIENTID = aPatientId;
		this.DOCTORIDLIST = aDoctorids;
		this.DNAME = aDName;
		this.CREATOR = creator;
		this.CREATETIME = aCreateTime;
		this.CASETYPE = CASETYPE;
		this.ACCESSTYPE = ACCESSTYPE;
		this.COUNT=count;
	
	}
	public DiscussGroup()
	{
		
	}
	public String getTAGS() {
		return TAGS;
	}

	public void setTAGS(String tAGS) {
		TAGS = tAGS;
	}

	public String getCREATORNAME() {
		return CREATORNAME;
	}

	public void setCREATORNAME(String cREATORNAME) {
		CREATORNAME = cREATORNAME;
	}

	public boolean isISCOR() {
		return ISCOR;
	}

	public void setISCOR(boolean iSCOR) {
		ISCOR = iSCOR;
	}

	public int getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}

	public int getCASETYPE() {
		return CASETYPE;
	}

	public void setCASETYPE(int cASETYPE) {
		CASETYPE = cASETYPE;
	}

	public int getACCESSTYPE() {
		return ACCESSTYPE;
	}

	public void setACCESSTYPE(int aCCESSTYPE) {
		ACCESSTYPE = aCCESSTYPE;
	}

	public String getCASEID() {
		return CASEID;
	}

	public void setCASEID(String cASEID) {
		CASEID = cASEID;
	}
	
	public OwnTopic getCASEINFO() {
		return CASEINFO;
	}

	/**
	 * Copies the title, abstract and tags into the existing CASEINFO instead of keeping the
	 * argument, so later changes to cASEINFO do not reach this group. The argument must be
	 * non-null.
	 */
	public void setCASEINFO(OwnTopic cASEINFO) {
		CASEINFO.setTitle(cASEINFO.getTitle());
		CASEINFO.setABSTRACT(cASEINFO.getABSTRACT());
		CASEINFO.setTAGS(cASEINFO.getTAGS());
	}

	public PatientListItem getPATIENTINFO() {
		return PATIENTINFO;
	}

public String getCREATOR()
	{
		return CREATOR;
	}

public void setDOCTORIDLIST(String dOCTORIDLIST) {
	DOCTORIDLIST = dOCTORIDLIST;
}

	public	String	getTID()	
	{		
		return TID;
	}
	public String getPATIENTID() {
		return PATIENTID;
	}

	public String getDOCTORIDLIST()
	{		
		return DOCTORIDLIST;
	}
	public String getDNAME()
	{		
		return DNAME;
	}

	public long getCREATETIME() {
		return CREATETIME;
	}

}
