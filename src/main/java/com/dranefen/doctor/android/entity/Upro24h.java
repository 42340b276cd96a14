/*
 * Stores the quantitative urine protein and urine volume results of a check; both Number fields
 * are null until their setters run.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/** 尿蛋白定量以及尿量 */
public class Upro24h extends CheckModel implements Serializable {
	private Number UPRO24H;//尿蛋白定量
	private Number UVOL;//尿量


	public Number getUpro24h() {
		return UPRO24H;
	}

	public void setUpro24h(Number upro24h) {
		this.UPRO24H = upro24h;
	}

	public Number getUvol() {
		return UVOL;
	}

	public void setUvol(Number Uvol) {
		this.UVOL = Uvol;
	}
}
