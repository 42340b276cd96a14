/*
 * Adds one Number result to CheckModel; it is held in B_PN but read and written through getPN and
 * setPN.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Bife extends CheckModel implements Serializable {

	private Number B_PN;

	public Number getPN() {
		return B_PN;
	}

	public void setPN(Number pN) {
		B_PN = pN;
	}

}
