/*
 * Serializable pair of optional bounds, boxed so a missing side stays null and shows as empty text
 * through Check.checkStr.
 */
package com.dranefen.doctor.android.labcheck;

import java.io.Serializable;

/**
 * 正常值范围, 没有的一端为 null
 */
public class RangeValueEntity implements Serializable {

	private Double Min;
	private Double Max;

	public Double getMin() {
		return Min;
	}

	public void setMin(Double min) {
		Min = min;
	}

	public Double getMax() {
		return Max;
	}

	public void setMax(Double max) {
		Max = max;
	}
}
