/*
 * Carries a single PN reading on top of the fields inherited from CheckModel.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 检验 
 */
public class Uife extends CheckModel implements Serializable {

	private Number PN;

	public Number getPN() {
		return PN;
	}

	public void setPN(Number pN) {
		PN = pN;
	}



}
