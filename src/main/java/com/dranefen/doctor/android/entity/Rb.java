package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 人体成分实体类
 * 
 * @ClassName: Rb
 * @Package com.dranefen.doctor.android.entity
 */
public class Rb extends CheckModel implements Serializable {

	/**
	 * Kept as a string, not a Number like the measured values in the other check models.
	 */
	private String RBPAPER;

	/**
	 * @return the rBPAPER
	 */
	public String getRBPAPER() {
		return RBPAPER;
	}

	/**
	 * @param rBPAPER
	 *            the rBPAPER to set
	 */
	public void setRBPAPER(String rBPAPER) {
		RBPAPER = rBPAPER;
	}
}
