/*
 * Holds one entry of a doctor search result as public String fields, each null by default, with a
 * CONST_ string whose text is the field's own name. Callers can read or assign the fields directly
 * or through the accessors, and counts such as PATIENTSCOUNT and FOLLOWCOUNT are kept as text, not
 * numbers.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class DocSearchItem extends Entity implements Serializable {
	/**
	 * Fixed so that serialized copies stay loadable while the field set is unchanged; changing
	 * this number makes earlier serialized objects fail to load.
	 */
	private static final long serialVersionUID = 100L;
	/**
	 * Each constant's text equals the field name below it, e.g. CONST_EMAIL is "EMAIL", so
	 * renaming a field without its constant breaks that match.
	 */
	public final static String CONST_USERID = "USERID";
	public final static String CONST_USERNAME = "USERNAME";
	public final static String CONST_PASSWORD = "PASSWORD";
	public final static String CONST_GENDER = "GENDER";
	public final static String CONST_EMAIL = "EMAIL";
	public final static String CONST_HOSPITAL = "HOSPITAL";
	public final static String CONST_PROTITLE = "PROTITLE";
	public final static String CONST_DEPARTMENT = "DEPARTMENT";
	public final static String CONST_USERROLE = "USERROLE";
	public final static String CONST_PIC = "PIC";
	public final static String CONST_PATIENTSCOUNT = "PATIENTSCOUNT";
	public final static String CONST_FOLLOWCOUNT = "FOLLOWCOUNT";
	public final static String CONST_GRADE = "GRADE";

	/**
	 * Public and mutable, so a direct assignment bypasses the setter; null means the value was not
	 * supplied.
	 */
	public String USERID = null;
	public String USERNAME = null;
	public String PASSWORD = null;
	public String GENDER = null;
	public String EMAIL = null;
	public String HOSPITAL = null;
	public String PROTITLE = null;
	public String DEPARTMENT = null;
	public String USERROLE = null;
	public String PIC = null;
	public String PATIENTSCOUNT = null;
	public String FOLLOWCOUNT = null;
	public String GRADE = null;

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String aUSERID) {
		this.USERID = aUSERID;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String aPASSWORD) {
		this.PASSWORD = aPASSWORD;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String aUSERNAME) {
		this.USERNAME = aUSERNAME;
	}

	public String getGENDER() {
		return GENDER;
	}

	public void setGENDER(String aGENDDER) {
		this.GENDER = aGENDDER;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String aEMAIL) {
		this.EMAIL = aEMAIL;
	}

	public String getPIC() {
		return PIC;
	}

	public String getHOSPITAL() {
		return HOSPITAL;
	}

	public void setHOSPITAL(String aHOSPITAL) {
		this.HOSPITAL = aHOSPITAL;
	}

	public String getDEPARTMENT() {
		return DEPARTMENT;
	}

	public void setDEPARTMENT(String aDEPARTMENT) {
		this.DEPARTMENT = aDEPARTMENT;
	}

	public String getPROTITLE() {
		return PROTITLE;
	}

	public void setPROTITLE(String aPROTITLE) {
		this.PROTITLE = aPROTITLE;
	}
}
