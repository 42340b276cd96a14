/*
 * Carries eight serology results on top of CheckModel, one Number per test with plain accessors.
 * Even the results noted as qualitative are held as Number, so whoever fills the object must
 * encode them as numbers; a null field means no value was supplied.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Gs extends CheckModel implements Serializable {
	private Number HBSAG; // 乙肝表面抗原半定量
	private Number HBSAB; // 乙肝表面抗体半定量
	private Number HBCAB; // 乙肝核心抗体定量
	private Number HBEAG; // 乙肝E抗原定量
	private Number HBEAB; // 乙肝E抗体定量
	private Number HCV; // 丙肝抗体半定量
	private Number ANTIHIV; // 艾滋病抗体定性
	private Number TPAB; // 梅毒抗体定性

	public Number getHBSAG() {
		return HBSAG;
	}

	public void setHBSAG(Number hBSAG) {
		this.HBSAG = hBSAG;
	}

	public Number getHBSAB() {
		return HBSAB;
	}

	public void setHBSAB(Number hBSAB) {
		this.HBSAB = hBSAB;
	}

	public Number getHBCAB() {
		return HBCAB;
	}

	public void setHBCAB(Number hBCAB) {
		this.HBCAB = hBCAB;
	}

	public Number getHBEAG() {
		return HBEAG;
	}

	public void setHBEAG(Number hBEAG) {
		this.HBEAG = hBEAG;
	}

	public Number getHBEAB() {
		return HBEAB;
	}

	public void setHBEAB(Number hBEAB) {
		this.HBEAB = hBEAB;
	}

	public Number getHCV() {
		return HCV;
	}

	public void setHCV(Number hCV) {
		this.HCV = hCV;
	}

	public Number getANTIHIV() {
		return ANTIHIV;
	}

	public void setANTIHIV(Number aNTIHIV) {
		this.ANTIHIV = aNTIHIV;
	}

	public Number getTPAB() {
		return TPAB;
	}

	public void setTPAB(Number tPAB) {
		this.TPAB = tPAB;
	}

}
