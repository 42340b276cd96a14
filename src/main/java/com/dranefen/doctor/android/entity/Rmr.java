package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 静息代谢率
 * 
 * @ClassName: Rmr
 * @Package com.dranefen.doctor.android.entity
 */
public class Rmr extends CheckModel implements Serializable {

	/**
	 * Kept as a string, not as a numeric value.
	 */
	private String RMRPAPER;

	/**
	 * @return the rMRPAPER
	 */
	public String getRMRPAPER() {
		return RMRPAPER;
	}

	/**
	 * @param rMRPAPER
	 *            the rMRPAPER to set
	 */
	public void setRMRPAPER(String rMRPAPER) {
		RMRPAPER = rMRPAPER;
	}
}
