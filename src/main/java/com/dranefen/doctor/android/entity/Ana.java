/*
 * Serializable CheckModel subtype holding a single ANA result as a Number.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Ana extends CheckModel implements Serializable {
	private Number ANA;

	public Ana() {
		
	}

	public Number getANA() {
		return ANA;
	}

	public void setANA(Number aNA) {
		ANA = aNA;
	}
	
}
