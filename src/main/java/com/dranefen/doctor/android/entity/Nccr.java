/*
 * Extends CheckModel with two Number readings, UCREA and CRCL. Each stays null until set and keeps
 * whatever Number subtype it is given.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 新分类
 * 
 */
public class Nccr extends CheckModel implements Serializable {
	private Number UCREA;

	private Number CRCL;

	public Number getUCREA() {
		return UCREA;
	}

	public void setUCREA(Number UCREA) {
		this.UCREA = UCREA;
	}

	public Number getCRCL() {
		return CRCL;
	}

	public void setCRCL(Number CRCL) {
		this.CRCL = CRCL;
	}

}
