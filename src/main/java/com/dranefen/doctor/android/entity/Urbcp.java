/*
 * Stores two red-cell results of a urine check as nullable Number values, exposed through matching
 * getters and setters.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/** 尿三红分析 */
public class Urbcp extends CheckModel implements Serializable {
	private Number RBCN;// 异形红细胞
	private Number ARBCR;// 异形红比率

	public Number getRBCN() {
		return RBCN;
	}

	public void setRBCN(Number RBCN) {
		this.RBCN = RBCN;
	}

	public Number getARBCR() {
		return ARBCR;
	}

	public void setARBCR(Number ARBCR) {
		this.ARBCR = ARBCR;
	}

}
