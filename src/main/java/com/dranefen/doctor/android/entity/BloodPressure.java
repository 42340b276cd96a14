/*
 * Adds CP and DP as Long values to the shared CheckModel fields and exposes clone.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class BloodPressure extends CheckModel implements Serializable,
		Cloneable {

	private Long CP;
	private Long DP;

	public Long getCP() {
		return CP;
	}

	public void setCP(Long cP) {
		CP = cP;
	}

	public Long getDP() {
		return DP;
	}

	public void setDP(Long dP) {
		DP = dP;
	}

	@Override
	public Object clone() {
		BloodPressure sc = null;
		// CheckModel.clone already catches CloneNotSupportedException, so no try block is needed
		// here.
		sc = (BloodPressure) super.clone();
		return sc;
	}

}
