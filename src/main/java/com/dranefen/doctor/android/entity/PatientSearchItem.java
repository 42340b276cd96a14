/*
 * Holds a patient record for search results and builds display strings from it. It is similar to
 * PatientListItem, but the conventions differ: flags count as set when they equal "y", height
 * carries a "cm" suffix, null gender gives null, and an empty comorbidity list gives "" rather
 * than "-".
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

import java.io.Serializable;

public class PatientSearchItem extends Entity implements Serializable {
	public String			USERID				= null;
	public String			USERNAME		= null;
	public String			PASSWORD		= null;
	public String			EMAIL					= null;
	public String			PIC						= null;
	public String			GENDER				= null;
	public int 				BIRTHDAY;
	public String			ADDRESS				= null;	
	public String			OCCUPATION     = null;
	public float				HEIGHT;
	public float				WEIGHT;
	public String			RENALPATHDIAG	=  "-";
	public String			OTHERHISTORY	= "-";
	public long				DATE_RENALBIOPSY;
	public long				DATE_RENALDISEASEONSET;
	public String			HYPERTENTION	= "";
	public String			DIABETESMELLITUS	= "";
	public String			SLE							= "";
	public String			HSP								= "";
	public String			SS									= "";
	public String			SSC									= "";
	public String			MM									= "";
	public String			HBV											= "";
	public String			HCV								= "";
	public String			TUMOR_CANCER	= "";
	public String			HYPERURICEMIA	= "";
	
	public String getUSERID() {
		return USERID;
	}
	public String getUSERNAME() {
		return USERNAME;
	}
	public String getPIC() {
		return PIC;
	}
	public String getGENDER() {
		// Unlike PatientListItem, a null GENDER returns null rather than a default label, so
		// callers that display it must handle null.
		return GENDER==null ? null : GENDER.equals("f") ? "女" : GENDER.equals("m")?"男":"-";
	}
	public String getAGE() {
		// BIRTHDAY is a primitive int that defaults to 0, so it is passed straight to
		// DateUtils.getDiffYear without a null check.
		return DateUtils.getDiffYear(BIRTHDAY);
	}
	public String getADDRESS() {
		return ADDRESS==null ? "-" : ADDRESS;
	}
	public String getDATE_RENALBIOPSY() {
		return DATE_RENALBIOPSY==0 ? "-" : DateUtils.getTimeStr(DATE_RENALBIOPSY*1000, "yyyy-MM");
	}
	
	/**
	 * 肾病发病日期
	 */
	public String getDATE_RENALDISEASEONSET() {
		return DATE_RENALDISEASEONSET == 0 ? "-" :    DateUtils.getTimeStr(DATE_RENALDISEASEONSET * 1000, "yyyy-MM");
	}

	public String getHEIGHT() {
		// Values below 1 show as "-". Otherwise "cm" is appended, e.g. 165.0 gives "165.0cm".
		return HEIGHT < 1 ? "-" : String.valueOf(HEIGHT) + "cm";
	}
	public String getWEIGHT() {
		return WEIGHT < 1 ? "-" : String.valueOf(WEIGHT/2) +"kg";
	}
	public String getOCCUPATION() {
		return OCCUPATION==null ? "-": OCCUPATION;
	}
	public String getRENALPATHDIAG() {
		return RENALPATHDIAG==null ? "-": RENALPATHDIAG;
	}
	public String getConcurrent() {
		String cd = "";
		// Each flag counts only when it equals "y". A flag set to "1", the value PatientListItem
		// uses, is ignored here.
		if (HYPERTENTION.equals("y"))
			cd += "高血压 ";
		if (DIABETESMELLITUS.equals("y"))
			cd += "糖尿病 ";
		if (SLE.equals("y"))
			cd += "SLE ";
		if (HSP.equals("y"))
			cd += "HSP ";
		if (SS.equals("y"))
			cd += "SS ";
		if (SSC.equals("y"))
		    cd += "SSC ";
		if (MM.equals("y"))
			cd += "MM ";
		if (HBV.equals("y"))
			cd += "HBV ";
		if (HCV.equals("y"))
			cd += "HCV ";
		if (HYPERURICEMIA.equals("y"))
			cd += "高尿酸 ";
		if (TUMOR_CANCER.equals("y"))
			cd+= "肿瘤 ";
		// OTHERHISTORY is checked too. Its label has no trailing space, unlike the others.
		if (OTHERHISTORY.equals("y"))
			cd += "OTHERHISTORY";
		// Returns "" when no flag is set; there is no "-" fallback.
		return cd;
	}
	
	private static final long	serialVersionUID	= 1L;
}
