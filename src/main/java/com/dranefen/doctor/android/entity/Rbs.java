package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 人体成分实体类对象
 * 
 * @ClassName: Rbs
 * @Package com.dranefen.doctor.android.entity
 */
public class Rbs extends CheckModel implements Serializable {

	/**
	 * Kept as a string, unlike the numeric fields of the other check models.
	 */
	private String RBSPAPER;

	/**
	 * @return the rBSPAPER
	 */
	public String getRBSPAPER() {
		return RBSPAPER;
	}

	/**
	 * @param rBSPAPER
	 *            the rBSPAPER to set
	 */
	public void setRBSPAPER(String rBSPAPER) {
		RBSPAPER = rBSPAPER;
	}
}
