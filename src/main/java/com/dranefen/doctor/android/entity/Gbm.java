/*
 * Adds the single GBM antibody reading to CheckModel; it stays null until set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Gbm extends CheckModel implements Serializable {
	private Number GBM; // 抗基底膜血清抗体(AU)

	public Number getGBM() {
		return GBM;
	}

	public void setGBM(Number gBM) {
		this.GBM = gBM;
	}

}
