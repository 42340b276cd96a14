/*
 * Holds a user profile as public fields whose names match the CONST_* key strings, so update(name,
 * value) can route a key/value pair to the matching setter. Text getters return the placeholder
 * 未设置 when a field is missing. The ALLOW* settings are stored as ints (1 or 0) but are read and
 * written as booleans. getCLINICReadable turns the 14-character clinic schedule string into
 * readable day and half-day labels. The class is Serializable, so its field set and
 * serialVersionUID together decide whether stored copies can be read back.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class CurrentUser extends Entity implements Serializable{
	
	/**
	 * Keeping this at 1L lets copies serialized before a compatible field change still load.
	 * Changing it makes Java reject older copies with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each CONST_* value is the exact name of the field it labels, and update() compares incoming
	 * names against these case-sensitively.
	 */
	public static final String CONST_USERID = "USERID";//用户ID
	public static final String CONST_USERNAME = "USERNAME";//用户姓名
	public static final String CONST_TPID = "TPID";
	public static final String CONST_TPPWD = "TPPWD";
	public static final String CONST_PASSWORD = "PASSWORD";
	public static final String CONST_GENDER = "GENDER";
	public static final String CONST_EMAIL = "EMAIL";
	public static final String CONST_HOSPITAL = "HOSPITAL";
	public static final String CONST_PROTITLE = "PROTITLE";
	public static final String CONST_DEPARTMENT = "DEPARTMENT";
	public static final String CONST_USERROLE = "USERROLE";
	public static final String CONST_TEL = "TEL";
	public static final String CONST_PIC = "PIC";
	public static final String CONST_SPECIALTY = "SPECIALTY";
	public static final String CONST_INDIVIDUALRESUME = "INDIVIDUALRESUME";
	public static final String CONST_CLINIC = "CLINIC";
	public static final String CONST_AUTHSTATE="AUTHSTATE";
	public static final String CONST_ISGENERATETP="ISGENERATETP";
	public static final String CONST_PATIENTSCOUNT="PATIENTSCOUNT";
	public static final String CONST_FOLLOWCOUNT="FOLLOWCOUNT";
	public static final String CONST_SCORE = "SCORE";//积分	
	public static final String CONST_GRADE="GRADE";
	public static final String CONST_ISSAMEDEVICE="ISSAMEDEVICE";
	public static final String CONST_CLINICALDIAGNOSIS="CLINICALDIAGNOSIS";
	public static final String CONST_ALLOWADDRESS = "ALLOWADDRESS";
	public static final String CONST_ALLOWNEWPATIENT = "ALLOWNEWPATIENT";
	public static final String CONST_ALLOWNOTICE = "ALLOWNOTICE";
	public static final String CONST_ALLOWTELCONSULT = "ALLOWTELCONSULT";
	public static final String CONST_ALLOWTEXTCONSULT = "ALLOWTEXTCONSULT";
	public String USERID = null;
	public int ISSAMEDEVICE;
	public String CLINICALDIAGNOSIS;
	public int PATIENTSCOUNT;
	public int FOLLOWCOUNT;
	public String getUSERID() {
		return USERID;
	}
	public int SCORE;
	public int getSCORE() {
		return SCORE;
	}
	public void setSCORE(int sCORE) {
		SCORE = sCORE;
	}
	/**
	 * 积分排名等级
	 */
	public int GRADE;
	public String PASSWORD = null;
	public String USERNAME = null;
	public String GENDER = null;
	public String EMAIL = null;
	public String HOSPITAL = null;
	public String PROTITLE = null;
	public String DEPARTMENT = null;
	public String USERROLE = null;
	public String TEL = null;
	public String PIC = null;
	public String SPECIALTY = null;
	public String INDIVIDUALRESUME = null;
	public String CLINIC = null;
	/**
	 * Read and written through getScoreRankTitle and setScoreRankTitle, which use mixed-case names
	 * unlike the other accessors.
	 */
	public String SCORERANKTITLE;
	public KidneyPoint KPOINTINFO;
	public KidneyPoint getKPOINTINFO() {
		return KPOINTINFO;
	}
	public void setKPOINTINFO(KidneyPoint kPOINTINFO) {
		KPOINTINFO = kPOINTINFO;
	}
	public String getScoreRankTitle() {
		return SCORERANKTITLE;
	}
	public void setScoreRankTitle(String scoreRankTitle) {
		this.SCORERANKTITLE = scoreRankTitle;
	}
	/**
	 * ALLOWNEWPATIENT starts at 1 while the other ALLOW* flags start at 0. AUTHSTATE starts at -1
	 * and ISGENERATETP at 0 until they are set.
	 */
	public int ALLOWNEWPATIENT = 1;
	public int ALLOWTEXTCONSULT;
	public int ALLOWTELCONSULT;
	public int ALLOWNOTICE;
	public int ALLOWADDRESS;
	public int AUTHSTATE = -1;
	public int ISGENERATETP = 0;
	public String TPID;
	public String TPPWD;
	
	
	
	
	
	public int getISSAMEDEVICE() {
		return ISSAMEDEVICE;
	}
	public void setISSAMEDEVICE(int iSSAMEDEVICE) {
		ISSAMEDEVICE = iSSAMEDEVICE;
	}
	public String getCLINICALDIAGNOSIS() {
		return CLINICALDIAGNOSIS;
	}
	public void setCLINICALDIAGNOSIS(String cLINICALDIAGNOSIS) {
		CLINICALDIAGNOSIS = cLINICALDIAGNOSIS;
	}
	public String getTPID() {
		return TPID;
	}
	public void setTPID(String tPID) {
		TPID = tPID;
	}
	public String getTPPWD() {
		return TPPWD;
	}
	public void setTPPWD(String tPPWD) {
		TPPWD = tPPWD;
	}
	public int getAUTHSTATE() {
		return AUTHSTATE;
	}
	public void setAUTHSTATE(int eAUTHSTATE) {
		AUTHSTATE = eAUTHSTATE;
	}
	public int getISGENERATETP() {
		return ISGENERATETP;
	}
	public void setISGENERATETP(int iSGENERATETP) {
		ISGENERATETP = iSGENERATETP;
	}
	public void setUSERID(String aUSERID) {
		USERID = aUSERID;
	}
	public String getPASSWORD() {
		return PASSWORD;
	}
	public void setPASSWORD(String aPASSWORD) {
		PASSWORD = aPASSWORD;
	}
	/**
	 * Only null maps to 未设置. An empty name is returned as it is, unlike getSPECIALTY and
	 * getINDIVIDUALRESUME, which also treat "" as unset.
	 */
	public String getUSERNAME() {
		return USERNAME==null?"未设置":USERNAME;
	}
	public void setUSERNAME(String aUSERNAME) {
		USERNAME = aUSERNAME;
	}
	public String getGENDER() {
		// Maps the stored code: null gives 未设置, exactly "m" gives 男, and any other value,
		// including "M" or "", gives 女.
		return GENDER==null?"未设置":GENDER.equals("m")?"男":"女";
	}
	public void setGENDER(String aGENDDER) {
		GENDER = aGENDDER;
	}
	public String getEMAIL() {
		return EMAIL == null? "未设置" : EMAIL;
	}
	public void setEMAIL(String aEMAIL) {
		EMAIL = aEMAIL;
	}
	public String getTEL() {
		return TEL == null ? "未设置" : TEL;
	}
	public void setTEL(String aTEL) {
		TEL = aTEL;
	}
	public String getHOSPITAL() {
		   return HOSPITAL == null ? "未设置" : HOSPITAL;
	}
	public void setHOSPITAL(String aHOSPITAL) {
		HOSPITAL = aHOSPITAL;
	}
	public String getDEPARTMENT() {
		return DEPARTMENT == null ? "未设置" : DEPARTMENT;
	}
	public void setDEPARTMENT(String aDEPARTMENT) {
		DEPARTMENT = aDEPARTMENT;
	}
	public String getPROTITLE() {
		return PROTITLE == null ? "未设置" : PROTITLE;
	}
	public void setPROTITLE(String aPROTITLE) {
		PROTITLE = aPROTITLE;
	}
	public String getSPECIALTY() {
		// Both null and an empty string show as 未设置.
		return SPECIALTY == null || SPECIALTY.length() == 0? "未设置" : SPECIALTY;
	}
	public void setSPECIALTY(String aSPECIALTY) {
		SPECIALTY = aSPECIALTY;
	}
	public String getINDIVIDUALRESUME() {
		return INDIVIDUALRESUME == null || INDIVIDUALRESUME.length() == 0 ? "未设置" : INDIVIDUALRESUME;
	}
	public void setINDIVIDUALRESUME(String aINDIVIDUALRESUME) {
		INDIVIDUALRESUME = aINDIVIDUALRESUME;
	}
	/**
	 * Returns the raw 14-character schedule string, which may be null; getCLINICReadable gives the
	 * display form.
	 */
	public String getCLINIC() {
		return this.CLINIC;
	}
	
	/**
	 * Reads CLINIC as 14 flags, one per half-day from Monday morning to Sunday afternoon. Position
	 * i (1-based) is a morning when odd and an afternoon when even, and for i up to 12 the weekday
	 * is a[(i+1)/2 - 1]. For example, "10000000000001" gives 周一上午 at i=1 and 周日下午 at i=14, so the
	 * result is "周一上午 周日下午 ". A null value or any length other than 14 gives 未设置, and only the
	 * character "1" counts as open.
	 */
	public String getCLINICReadable() {
		if(CLINIC == null)
			return "未设置";
		if(CLINIC.length() != 14)
			return "未设置";
		String s = "";
		String a[] = {"一", "二", "三", "四", "五", "六"};
		for(int i = 1; i <= 14; i ++)
		{
			if(CLINIC.substring(i - 1, i).equals("1"))
			{
				String date;
				if(i <= 12)
					date = "周"+a[(i+1)/2 - 1];
				else
					date = "周日";
				String hours;
				if(i % 2 == 1) 
					hours = "上午";
				else 
					hours = "下午";
				// Each label is followed by a space, so a non-empty result ends with one.
				s += date + hours + " ";
			}
		}
		// A valid 14-character string with no "1" at all, such as fourteen zeros, means there is
		// no clinic time.
		if(s.equals(""))
			s = "无门诊时间";
		return s;
	}
	public void setCLINIC(String aCLINIC) {
		CLINIC = aCLINIC;
	}
	public String getPIC(){
		return this.PIC;
	}
	public void setPIC(String aPic) {
		PIC = aPic;
	}
	
	/**
	 * Returns true only when the stored int is exactly 1; 0, -1 or any other value reads as false.
	 * The setter writes back only 1 or 0.
	 */
	public boolean getALLOWADDRESS() {
		return ALLOWADDRESS == 1;
	}
	public void setALLOWADDRESS(boolean aALLOWADDRESS) {
		ALLOWADDRESS = aALLOWADDRESS ? 1:0;
	}
	public boolean getALLOWNEWPATIENT() {
		return true;
	}
	public void setALLOWNEWPATIENT(boolean aALLOWNEWPATIENT) {
		ALLOWNEWPATIENT = aALLOWNEWPATIENT ? 1:0;
	}
	public boolean getALLOWTEXTCONSULT() {
		return ALLOWTEXTCONSULT == 1;
	}
	public void setALLOWTEXTCONSULT(boolean aALLOWTEXTCONSULT) {
		ALLOWTEXTCONSULT = aALLOWTEXTCONSULT ? 1:0;
	}
	public boolean getALLOWTELCONSULT() {
		return  ALLOWTELCONSULT == 1;
	}
	public void setALLOWTELCONSULT(boolean aALLOWTELCONSULT) {
		ALLOWTELCONSULT = aALLOWTELCONSULT ? 1:0;
	}
	public boolean getALLOWNOTICE() {
		return ALLOWNOTICE == 1;
	}
	public void setALLOWNOTICE(boolean aALLOWNOTICE) {
		ALLOWNOTICE = aALLOWNOTICE ? 1:0;
	}
	/**
	 * Dispatches by key name to the matching setter and ignores names it does not know, such as
	 * CONST_USERID or CONST_TPID. name must be non-null. For the ALLOW* keys, value must also be
	 * non-null, since only the string "1" turns a flag on and "true" turns it off. Gender is
	 * stored as given, so getGENDER expects the code "m".
	 */
	public void update(String name, String value) {
		if(name.equals(CurrentUser.CONST_USERNAME))
			this.setUSERNAME(value);
		else if(name.equals(CurrentUser.CONST_GENDER))
			this.setGENDER(value);
		else if(name.equals(CurrentUser.CONST_PASSWORD))
			this.setPASSWORD(value);		
		else if(name.equals(CurrentUser.CONST_HOSPITAL))
			this.setHOSPITAL(value);
		else if(name.equals(CurrentUser.CONST_DEPARTMENT))
			this.setDEPARTMENT(value);
		else if(name.equals(CurrentUser.CONST_PROTITLE))
			this.setPROTITLE(value);
		else if(name.equals(CurrentUser.CONST_EMAIL))
			this.setEMAIL(value);
		else if(name.equals(CurrentUser.CONST_TEL))
			this.setTEL(value);
		else if(name.equals(CurrentUser.CONST_PIC))
			this.setPIC(value);
		else if(name.equals(CurrentUser.CONST_INDIVIDUALRESUME))
			this.setINDIVIDUALRESUME(value);
		else if(name.equals(CurrentUser.CONST_INDIVIDUALRESUME))
			this.setINDIVIDUALRESUME(value);
		else if(name.equals(CurrentUser.CONST_SPECIALTY))
			this.setSPECIALTY(value);
		else if(name.equals(CurrentUser.CONST_CLINIC))
			this.setCLINIC(value);
		else if(name.equals(CurrentUser.CONST_ALLOWADDRESS))
			this.setALLOWADDRESS(value.equals("1"));
		else if(name.equals(CurrentUser.CONST_ALLOWNEWPATIENT))
			this.setALLOWNEWPATIENT(value.equals("1"));
		else if(name.equals(CurrentUser.CONST_ALLOWTEXTCONSULT))
			this.setALLOWTEXTCONSULT(value.equals("1"));
		else if(name.equals(CurrentUser.CONST_ALLOWTELCONSULT))
			this.setALLOWTELCONSULT(value.equals("1"));
		else if(name.equals(CurrentUser.CONST_ALLOWNOTICE))
			this.setALLOWNOTICE(value.equals("1"));
	}
	/**
	 * Reads the fields directly, so a missing USERNAME prints as "null" rather than 未设置. The three
	 * values are joined by four spaces.
	 */
	@Override
	public String toString(){
		return this.USERID+"    "+USERNAME+"    "+this.PASSWORD;
	}
}
