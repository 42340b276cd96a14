/*
 * Holds one blood biochemistry result as 24 Number fields on top of the shared CheckModel fields.
 * Each field has a getter and setter that store and return the value unchanged, with no checks or
 * conversion.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class BloodBiochemistry extends CheckModel implements Serializable {

	/**
	 * Number accepts any boxed numeric type, such as Integer or Double. Each field stays null
	 * until it is set, so a missing result can be told apart from a zero.
	 */
	private Number BGLU;
	private Number SCREA;
	private Number BUN;
	private Number UA;
	private Number K;
	private Number CA2;
	private Number P;
	private Number HCO3;
	private Number NA;
	private Number CL;
	private Number PA;
	private Number TG;
	private Number LDLC;
	private Number HDLC;
	private Number TC;
	private Number ALT;
	private Number AST;
	private Number TBIL;
	private Number DBIL;
	private Number ALP;
	private Number GGT;
	/**
	 * This field's accessors are getALBUMIN and setALBUMIN, without the B_ prefix. Code that maps
	 * by field name, such as Java serialization, sees B_ALBUMIN instead, so renaming the field
	 * changes that mapping.
	 */
	private Number B_ALBUMIN;
	private Number TP;
	private Number SOSM;



	public Number getBGLU() {
		return BGLU;
	}

	public void setBGLU(Number bGLU) {
		BGLU = bGLU;
	}

	public Number getALBUMIN() {
		return B_ALBUMIN;
	}

	public void setALBUMIN(Number aLBUMIN) {
		B_ALBUMIN = aLBUMIN;
	}

	public Number getSCREA() {
		return SCREA;
	}

	public void setSCREA(Number sCREA) {
		SCREA = sCREA;
	}

	public Number getBUN() {
		return BUN;
	}

	public void setBUN(Number bUN) {
		BUN = bUN;
	}

	public Number getUA() {
		return UA;
	}

	public void setUA(Number uA) {
		UA = uA;
	}

	public Number getK() {
		return K;
	}

	public void setK(Number k) {
		K = k;
	}

	public Number getCA2() {
		return CA2;
	}

	public void setCA2(Number cA2) {
		CA2 = cA2;
	}

	public Number getP() {
		return P;
	}

	public void setP(Number p) {
		P = p;
	}

	public Number getHCO3() {
		return HCO3;
	}

	public void setHCO3(Number hCO3) {
		HCO3 = hCO3;
	}

	public Number getNA() {
		return NA;
	}

	public void setNA(Number nA) {
		NA = nA;
	}

	public Number getCL() {
		return CL;
	}

	public void setCL(Number cL) {
		CL = cL;
	}

	public Number getPA() {
		return PA;
	}

	public void setPA(Number pA) {
		PA = pA;
	}

	public Number getTG() {
		return TG;
	}

	public void setTG(Number tG) {
		TG = tG;
	}

	public Number getLDLC() {
		return LDLC;
	}

	public void setLDLC(Number lDLC) {
		LDLC = lDLC;
	}

	public Number getHDLC() {
		return HDLC;
	}

	public void setHDLC(Number hDLC) {
		HDLC = hDLC;
	}

	public Number getTC() {
		return TC;
	}

	public void setTC(Number tC) {
		TC = tC;
	}

	public Number getALT() {
		return ALT;
	}

	public void setALT(Number aLT) {
		ALT = aLT;
	}

	public Number getAST() {
		return AST;
	}

	public void setAST(Number aST) {
		AST = aST;
	}

	public Number getTBIL() {
		return TBIL;
	}

	public void setTBIL(Number tBIL) {
		TBIL = tBIL;
	}

	public Number getDBIL() {
		return DBIL;
	}

	public void setDBIL(Number dBIL) {
		DBIL = dBIL;
	}

	public Number getALP() {
		return ALP;
	}

	public void setALP(Number aLP) {
		ALP = aLP;
	}

	public Number getGGT() {
		return GGT;
	}

	public void setGGT(Number gGT) {
		GGT = gGT;
	}

	public Number getTP() {
		return TP;
	}

	public void setTP(Number tP) {
		TP = tP;
	}

	public Number getSOSM() {
		return SOSM;
	}

	public void setSOSM(Number sOSM) {
		SOSM = sOSM;
	}
}
