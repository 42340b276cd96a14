/*
 * Adds a single Number result, CG, to the shared CheckModel fields.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Cg extends CheckModel implements Serializable {

	private Number CG;

	public Number getCG() {
		return CG;
	}

	public void setCG(Number cG) {
		CG = cG;
	}

}
