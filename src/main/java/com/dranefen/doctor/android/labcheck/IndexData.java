/*
 * Plain holder for one historical value of an indicator; Value is a Number so both integer and
 * decimal results fit.
 */
package com.dranefen.doctor.android.labcheck;

/**
 * 某项指标的一个历史值 (getIndexData 返回的数组元素), TDate 以秒为单位
 */
public class IndexData {

	private Long TDate;
	private Number Value;

	public Long getTDate() {
		return TDate;
	}

	public void setTDate(Long tDate) {
		TDate = tDate;
	}

	public Number getValue() {
		return Value;
	}

	public void setValue(Number value) {
		Value = value;
	}
}
