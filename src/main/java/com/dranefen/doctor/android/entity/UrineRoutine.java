/*
 * Holds the values of a routine urine test as a CheckModel, twelve items from protein through
 * urine red cells. Every item is a boxed Number, null until its setter runs, so readers must check
 * for null before unboxing; each getter and setter simply returns or replaces one field.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/** 尿常规 */
public class UrineRoutine extends CheckModel implements Serializable {
	private Number PRO;// 蛋白
	private Number UMWBC;// 尿中弯曲菌
	private Number BLD;// 血
	private Number NIT;// 亚硝酸盐
	private Number GLU;// 葡萄糖
	private Number KET;// 酮体
	/**
	 * PH and SG are stored as Number like the rest, so fractional readings such as 6.5 or 1.015
	 * fit when a Double is supplied.
	 */
	private Number PH;// PH
	private Number BIL;// 胆红素
	private Number URO;// 尿血胆原
	private Number SG;// 比重
	private Number UWBC;// 尿白细胞
	private Number URBC;// 尿红细胞

	public Number getUMWBC() {
		return UMWBC;
	}

	public void setUMWBC(Number UMWBC) {
		this.UMWBC = UMWBC;
	}

	public Number getPRO() {
		return PRO;
	}

	public void setPRO(Number PRO) {
		this.PRO = PRO;
	}

	public Number getBLD() {
		return BLD;
	}

	public void setBLD(Number BLD) {
		this.BLD = BLD;
	}

	public Number getNIT() {
		return NIT;
	}

	public void setNIT(Number NIT) {
		this.NIT = NIT;
	}

	public Number getGLU() {
		return GLU;
	}

	public void setGLU(Number GLU) {
		this.GLU = GLU;
	}

	public Number getKET() {
		return KET;
	}

	public void setKET(Number KET) {
		this.KET = KET;
	}

	public Number getPH() {
		return PH;
	}

	public void setPH(Number PH) {
		this.PH = PH;
	}

	public Number getBIL() {
		return BIL;
	}

	public void setBIL(Number BIL) {
		this.BIL = BIL;
	}

	public Number getURO() {
		return URO;
	}

	public void setURO(Number URO) {
		this.URO = URO;
	}

	public Number getSG() {
		return SG;
	}

	public void setSG(Number SG) {
		this.SG = SG;
	}

	public Number getUWBC() {
		return UWBC;
	}

	public void setUWBC(Number UWBC) {
		this.UWBC = UWBC;
	}

	public Number getURBC() {
		return URBC;
	}

	public void setURBC(Number URBC) {
		this.URBC = URBC;
	}
}
