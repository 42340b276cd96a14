/*
 * Carries one set of lab results for a user: a user id, a test date TDATE held as a long, and one
 * public float for each test item. Only USERID and TDATE have getters; every test value is read
 * straight from its public field. A float field that is never assigned stays 0, so a zero reading
 * looks the same as a result that was never filled in.
 */
package com.dranefen.doctor.android.entity;

// 化验结果实体类
public class LabResult extends Entity {

	/**
	 * The id of the user the results belong to. It has no default, so it is null until assigned.
	 */
	public String USERID;

	public long getTDATE() {
		return TDATE;
	}

	/**
	 * The test date as a raw long. getTDATE returns it unchanged, with no formatting or unit
	 * conversion.
	 */
	public long TDATE;
	/**
	 * Each float from here on defaults to 0.0f and keeps float precision, which is about seven
	 * significant digits.
	 */
	public float HGB;

	public float BGLU;
	public float TT3;
	public float TT4;
	public float TPAB;
	public float TPSA;
	public float TACROLIMUS;
	public float SSA;
	public float SSB;
	public float SOSM;
	public float CA2;
	public float SMP;
	public float SMA;
	public float HBEAB;
	public float HCO3;
	public float C3;
	public float C4;

	public float FERRITIN;
	public float ANTIHIV;
	public float FPSA;
	public float CYCLOSPORINE;
	public float ARBCR;
	public float GHBA1C;
	public float CEA;
	public float AFP;
	public float AMA;
	public float ANA;
	public float ACA;
	public float AST;

	public float INR;
	public float DDIMMER;
	public float FDP;
	public float FIBC;
	public float APTT;

	public float PA;

	public float ACL;

	public float PN;

	public float OCCULTBLOOD;

	public float UA;

	public float GGT;

	public float ASO;

	public float HCV;

	public float VB12;

	public float XANCA;

	public float PANCA;

	public float TSH;

	public float RF;

	public float HDLC;

	public float KET;
	public float LDLC;
	public float PRO;
	public float ALBUMIN;

	public float NAG;
	public float NIT;
	public float MA;

	public float DSDNAELISA;

	public float JO1;

	public float DSDNAIIF;

	public float MPO;

	public float PR3;

	public float SM;

	public float GBM;

	public float RBCN;

	public float ESR;

	public float SCL70;

	public float FE;

	public float CENPB;

	public float URO;

	public float UTP;

	public float WBC;
	public float HBCAB;
	public float TG;
	public float CCR;
	public float DBIL;
	public float BLD;
	public float SCREA;
	public float A1M;
	public float TC;
	public float CL;
	public float CG;
	public float FOLAT;
	public float DP;
	public float TIBC;
	public float FT3;
	public float ALT;
	public float ALP;
	public float HBSAG;
	public float EGFR;
	public float TBIL;
	public float PH;
	public float HBSAB;
	public float UHCO3;
	public float CANCA;
	public float BMP;
	public float RRNP;
	public float BUN;
	public float NA;
	public float K;
	public float P;
	public float UMWBC;
	public float SG;
	public float BIL;
	public float PTH;
	public float HBEAG;

	public float TP;

	public float NRNP;

	public float URINETITRATABLEACID;

	public float F4;

	public float CP;

	public float PT;

	public float UNH4PLUS;
	public float UOSM;
	public float GLU;

	public float PLT;

	public float CRP;

	public float MICROSCOPY;

	public float URBC;

	public float UCREA;

	public float UWBC;

	public String getUSERID() {
		return USERID;
	}
}
