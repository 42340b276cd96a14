/*
 * Holds one patient's profile for a doctor's patient list and turns the raw fields into display
 * strings. Getters swap unset values for "-": null text, a zero date, or a height or weight below
 * 1. Date fields are multiplied by 1000 before they go to the date formatters. The yes/no history
 * fields are folded into one label string by getConcurrent. Items sort by the pinyin of USERNAME,
 * but equals compares only USERID.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.util.DateUtils;

import java.io.Serializable;

public class PatientListItem extends Entity implements Serializable,Cloneable,Comparable<PatientListItem> {
	/**
	 * Has no initializer, so it starts as null; getFIRSTLETTER returns "" in that case.
	 */
	public String FIRSTLETTER   ;
	public String USERID		= null;
	public String USERNAME		= null;
	public String PASSWORD		= null;
	public String EMAIL	        = null;
	public String PIC			= "";
	/**
	 * Defaults to "m", so an item whose gender is never set shows the male label from getGENDER.
	 */
	public String GENDER		= "m";
	/**
	 * A boxed Long, so null can mean "no birthday"; both age getters check for null before they
	 * use it.
	 */
	public Long BIRTHDAY	;
	public String ADDRESS		= null;	
	public String OCCUPATION	= null;
	public String RENALPATHDIAG =  "-";
	public String  CLINICALDIAGNOSIS        = "-";
	
	/**
	 * The comorbidity flags start as "", which getConcurrent treats as not set; it counts a flag
	 * only when it equals "1".
	 */
	public String  OTHERHISTORY	= "";
	public String HYPERTENTION	= "";
	public String DIABETESMELLITUS = "";
	public String SLE			= "";
	public String HSP			= "";
	public String SS			= "";
	public String SSC           = "";
	public String MM            = "";
	public String HBV           = "";
	public String HCV           = "";
	public String TUMOR_CANCER  = "";
	public String HYPERURICEMIA = "";
	
	private static final long serialVersionUID = 1L;
	public float					HEIGHT;
	public float					WEIGHT;
	/**
	 * Primitive longs where 0 means "no date"; the string getters show "-" for 0.
	 */
	public long DATE_RENALBIOPSY;
	public long DATE_RENALDISEASEONSET;
	public int ISJH				= 0;
	public String TDATE         = "无"; 
	public  String TEL = "";
	public String NICKNAMEFORDOC = "";
	public int PERMISSIONFORDOC = 1;
	private int CREA =0;
	private int DIALYSIS =0;
	public int getCREA() {
		return CREA;
	}
	public void setCREA(int cREA) {
		CREA = cREA;
	}
	public int getDIALYSIS() {
		return DIALYSIS;
	}
	public void setDIALYSIS(int dIALYSIS) {
		DIALYSIS = dIALYSIS;
	}
	public String getFIRSTLETTER() {
		return FIRSTLETTER==null ? "":FIRSTLETTER;
	}
	/**
	 * @param fIRSTLETTER the fIRSTLETTER to set
	 */
	public void setFIRSTLETTER(String fIRSTLETTER) {
		FIRSTLETTER = fIRSTLETTER;
	}
	@Override
	public Object clone() {
		PatientListItem sc = null;
		try {
			// If super.clone throws CloneNotSupportedException, the trace is printed and null is
			// returned, so callers must handle null.
			sc = (PatientListItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}
	public String getCLINICALDIAGNOSIS() {
		return CLINICALDIAGNOSIS;
	}
	public void setCLINICALDIAGNOSIS(String cLINICALDIAGNOSIS) {
		CLINICALDIAGNOSIS = cLINICALDIAGNOSIS;
	}
	public String getNICKNAMEFORDOC() {
		return NICKNAMEFORDOC;
	}
	public void setNICKNAMEFORDOC(String nICKNAMEFORDOC) {
		NICKNAMEFORDOC = nICKNAMEFORDOC;
	}
	public int getPERMISSIONFORDOC() {
		return PERMISSIONFORDOC;
	}
	public void setPERMISSIONFORDOC(int pERMISSIONFORDOC) {
		PERMISSIONFORDOC = pERMISSIONFORDOC;
	}
	public String getTEL() {
		return TEL;
	}
	public String getOTHERHISTORY() {
		return OTHERHISTORY;
	}
	public String getTDATE() {
		return TDATE;
	}
	public void setTDATE(String tDATE) {
		this.TDATE = tDATE;
	}
	public int getISJH() {
		return ISJH;
	}
	public void setISJH(int it) {
		this.ISJH = it;
	}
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
		
		// Maps "f" to the female label and "m" to the male label, and any other value to "-". Null
		// maps to the male label, the same as the default.
		return GENDER==null ? "男": GENDER.equals("f") ? "女" : GENDER.equals("m")?"男":"-";
	}

	public String getAGE() {
		
		// The year difference comes from DateUtils.getDiffYear on the raw BIRTHDAY value; it is
		// not scaled by 1000 the way the date-string getters scale theirs.
		return BIRTHDAY==null ? "-" : DateUtils.getDiffYear(BIRTHDAY);
	}
	public String getAGE_yymmdd() {
		// BIRTHDAY is scaled by 1000 before formatting, so 1000 becomes 1000000 when passed to
		// Time.long2ShortStrYMD.
		return BIRTHDAY==null ? "-" : Time.long2ShortStrYMD(BIRTHDAY*1000);
	}
	
	
	public String getADDRESS() {
		return ADDRESS==null ? "-" : ADDRESS;
	}
	

	public String getDATE_RENALBIOPSY() {
		// Shows year and month only, formatted as "yyyy-MM". The _YMD variant below adds the day,
		// and the _long getter returns the raw value unscaled.
		return DATE_RENALBIOPSY==0 ? "-" : DateUtils.getTimeStr(DATE_RENALBIOPSY*1000, "yyyy-MM");
	}
	public Long getDATE_RENALBIOPSY_long() {
		return DATE_RENALBIOPSY;
	}
	
	public String getDATE_RENALBIOPSY_YMD() {
		return DATE_RENALBIOPSY==0 ? "-" : DateUtils.getTimeStr(DATE_RENALBIOPSY*1000, "yyyy-MM-dd");
	}
	public String getDATE_RENALDISEASEONSET_YMD() {
		return DATE_RENALDISEASEONSET==0 ? "-" : DateUtils.getTimeStr(DATE_RENALDISEASEONSET*1000, "yyyy-MM-dd");
	}

	/**
	 * 肾病发病日期
	 */
	public String getDATE_RENALDISEASEONSET() {
		return DATE_RENALDISEASEONSET == 0 ? "-" :    DateUtils.getTimeStr(DATE_RENALDISEASEONSET * 1000, "yyyy-MM");
	}
	public Long getDATE_RENALDISEASEONSET_long() {
		return DATE_RENALDISEASEONSET;
	}

	

	public String getHEIGHT() {
		// Any value below 1, including the default 0 and 0.5, shows as "-". Otherwise the plain
		// float text is shown, e.g. 170.0 gives "170.0", with no unit.
		return HEIGHT < 1 ? "-" : String.valueOf(HEIGHT);
	}

	public String getWEIGHT() {
		return WEIGHT < 1 ? "-" : String.valueOf(WEIGHT);
	}

	public String getOCCUPATION() {
		return OCCUPATION==null ? "-": OCCUPATION;
	}

	
	public String getRENALPATHDIAG() {
		return RENALPATHDIAG==null ? "-": RENALPATHDIAG;
	}

	/**
	 * Appends a label and a trailing space for each flag equal to "1", in a fixed order. For
	 * example, HYPERTENTION="1" and HBV="1" give the hypertension label and then the hepatitis B
	 * label, each followed by a space. A flag that a setter has made null throws
	 * NullPointerException here, because equals is called on the field.
	 */
	public String getConcurrent() {
		String cd = "";
		if (HYPERTENTION.equals("1"))
			cd += "高血压 ";
		if (DIABETESMELLITUS.equals("1"))
			cd += "糖尿病 ";
		if (SLE.equals("1"))
			cd += "红斑狼疮 ";
		if (HSP.equals("1"))
			cd += "过敏性紫癜 ";
		if (SS.equals("1"))
			cd += "干燥综合症 ";
		if (SSC.equals("1"))
		    cd += "系统性硬化 ";
		if (MM.equals("1"))
			cd += "多发性骨髓瘤 ";
		if (HBV.equals("1"))
			cd += "乙型肝炎 ";
		if (HCV.equals("1"))
			cd += "丙型肝炎 ";
		if (HYPERURICEMIA.equals("1"))
			cd += "高尿酸血症 ";
		if (TUMOR_CANCER.equals("1"))
			cd+= "肿瘤病史 ";	
		// When no flag is set, the result is "-" rather than an empty string.
		if (cd.length() == 0)
			cd = "-";
		
		return cd;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public Long getBIRTHDAY() {
		return BIRTHDAY;
	}

	public void setBIRTHDAY(Long bIRTHDAY) {
		BIRTHDAY = bIRTHDAY;
	}

	

	public String getHYPERTENTION() {
		return HYPERTENTION;
	}

	public void setHYPERTENTION(String hYPERTENTION) {
		HYPERTENTION = hYPERTENTION;
	}

	public String getDIABETESMELLITUS() {
		return DIABETESMELLITUS;
	}

	public void setDIABETESMELLITUS(String dIABETESMELLITUS) {
		DIABETESMELLITUS = dIABETESMELLITUS;
	}

	public String getSLE() {
		return SLE;
	}

	public void setSLE(String sLE) {
		SLE = sLE;
	}

	public String getHSP() {
		return HSP;
	}

	public void setHSP(String hSP) {
		HSP = hSP;
	}

	public String getSS() {
		return SS;
	}

	public void setSS(String sS) {
		SS = sS;
	}

	public String getSSC() {
		return SSC;
	}

	public void setSSC(String sSC) {
		SSC = sSC;
	}

	public String getMM() {
		return MM;
	}

	public void setMM(String mM) {
		MM = mM;
	}

	public String getHBV() {
		return HBV;
	}

	public void setHBV(String hBV) {
		HBV = hBV;
	}

	public String getHCV() {
		return HCV;
	}

	public void setHCV(String hCV) {
		HCV = hCV;
	}

	public String getTUMOR_CANCER() {
		return TUMOR_CANCER;
	}

	public void setTUMOR_CANCER(String tUMOR_CANCER) {
		TUMOR_CANCER = tUMOR_CANCER;
	}

	public String getHYPERURICEMIA() {
		return HYPERURICEMIA;
	}

	public void setHYPERURICEMIA(String hYPERURICEMIA) {
		HYPERURICEMIA = hYPERURICEMIA;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public void setGENDER(String gENDER) {
		GENDER = gENDER;
	}

	

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}

	public void setOCCUPATION(String oCCUPATION) {
		OCCUPATION = oCCUPATION;
	}

	public void setWEIGHT(float wEIGHT) {
		WEIGHT = wEIGHT;
	}

	public void setHEIGHT(float hEIGHT) {
		HEIGHT = hEIGHT;
	}

	public void setDATE_RENALBIOPSY(long dATE_RENALBIOPSY) {
		DATE_RENALBIOPSY = dATE_RENALBIOPSY;
	}

	public void setDATE_RENALDISEASEONSET(long dATE_RENALDISEASEONSET) {
		DATE_RENALDISEASEONSET = dATE_RENALDISEASEONSET;
	}

	public void setRENALPATHDIAG(String rENALPATHDIAG) {
		RENALPATHDIAG = rENALPATHDIAG;
	}

	public void setOTHERHISTORY(String oTHERHISTORY) {
		OTHERHISTORY = oTHERHISTORY;
	}

	public void setTEL(String tEL) {
		TEL = tEL;
	}
	
	
	/**
	 * 获取姓名的拼音
	 */
	public String getNamePinyin() {
		// Converts USERNAME with GetFirstLetter.getPingYin. compareTo depends on this, so the sort
		// order follows the converted name, not USERID.
		return GetFirstLetter.getPingYin(USERNAME);
	}

	@Override
	public boolean equals(Object o) {
		// Casts the argument without checking its type and compares only the USERIDs. A null
		// USERID on this item throws NullPointerException.
		return getUSERID().equals(((PatientListItem) o).getUSERID());
	}

	public int compareTo(PatientListItem another) {
		// Orders items by comparing pinyin strings lexically, so items sort alphabetically by the
		// romanized name.
		return getNamePinyin().compareTo(another.getNamePinyin());
	}
}
