/*
 * Extends CheckModel with a single PTH value, stored as a Number.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Pth extends CheckModel implements Serializable{
	private Number  PTH;

	public Number getPTH() {
		return PTH;
	}

	public void setPTH(Number pTH) {
		PTH = pTH;
	}
	
}
