/*
 * Adds three immunoglobulin readings to CheckModel, each a Number in the unit noted beside it and
 * null until set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Ig extends CheckModel implements Serializable {
	private Number IGG; // 免疫球蛋白G(mg/dL)
	private Number IGA; // 免疫球蛋白A(mg/dL)
	private Number IGM; // 免疫球蛋白M(mg/dL)

	public Number getIGG() {
		return IGG;
	}

	public void setIGG(Number iGG) {
		this.IGG = iGG;
	}

	public Number getIGA() {
		return IGA;
	}

	public void setIGA(Number iGA) {
		this.IGA = iGA;
	}

	public Number getIGM() {
		return IGM;
	}

	public void setIGM(Number iGM) {
		this.IGM = iGM;
	}

}
