package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Rhe extends CheckModel implements Serializable {

	/**
	 * Number fields accept either integer or decimal values and may be null when not measured.
	 */
	private Number ASO;

	/**
	 * 类风
	 */
	private Number RF;

	/**
	 * CRP
	 */
	private Number CRP;

	/**
	 * @return the aSO
	 */
	public Number getASO() {
		return ASO;
	}

	/**
	 * @param aSO
	 *            the aSO to set
	 */
	public void setASO(Number aSO) {
		ASO = aSO;
	}

	/**
	 * @return the rF
	 */
	public Number getRF() {
		return RF;
	}

	/**
	 * @param rF
	 *            the rF to set
	 */
	public void setRF(Number rF) {
		RF = rF;
	}

	/**
	 * @return the cRP
	 */
	public Number getCRP() {
		return CRP;
	}

	/**
	 * @param cRP
	 *            the cRP to set
	 */
	public void setCRP(Number cRP) {
		CRP = cRP;
	}
}
