/*
 * Adds one GHBA1C value, held as a Number, to the fields inherited from CheckModel.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Dm extends CheckModel implements Serializable {

	private Number GHBA1C;

	public Number getGHBA1C() {
		return GHBA1C;
	}

	public void setGHBA1C(Number gHBA1C) {
		GHBA1C = gHBA1C;
	}
}
