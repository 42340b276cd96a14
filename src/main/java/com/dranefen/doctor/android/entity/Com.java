/*
 * Adds two Number results, C3 and C4, to the shared CheckModel fields. Both stay null until they
 * are set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Com extends CheckModel implements Serializable {

	private Number C3;

	private Number C4;

	public Number getC3() {
		return C3;
	}

	public void setC3(Number c3) {
		C3 = c3;
	}

	public Number getC4() {
		return C4;
	}

	public void setC4(Number c4) {
		C4 = c4;
	}

}
