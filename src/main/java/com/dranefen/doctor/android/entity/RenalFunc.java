package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class RenalFunc extends CheckModel implements Serializable {

	/**
	 * Number allows integer or decimal values, and null when no value was recorded.
	 */
	private Number EGFR;

	private Number CCR;

	/**
	 * @return the eGFR
	 */
	public Number getEGFR() {
		return EGFR;
	}

	/**
	 * @param eGFR
	 *            the eGFR to set
	 */
	public void setEGFR(Number eGFR) {
		EGFR = eGFR;
	}

	/**
	 * @return the cCR
	 */
	public Number getCCR() {
		return CCR;
	}

	/**
	 * @param cCR
	 *            the cCR to set
	 */
	public void setCCR(Number cCR) {
		CCR = cCR;
	}

}
