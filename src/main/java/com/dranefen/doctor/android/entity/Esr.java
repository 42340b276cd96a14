/*
 * Adds one ESR reading to CheckModel; as a Number it stays null until set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Esr extends CheckModel implements Serializable {

	private Number ESR;

	public Number getESR() {
		return ESR;
	}

	public void setESR(Number eSR) {
		this.ESR = eSR;
	}
}
