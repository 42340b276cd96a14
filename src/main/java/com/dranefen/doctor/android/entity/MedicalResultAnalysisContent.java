/*
 * Holds one analysis entry: a date, text content, a validity flag and a compare state.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

/**
 * 检验建议列表结果类内容
 */
public class MedicalResultAnalysisContent extends Entity {

	private long TDATE;
	private String Content;
	private boolean IsValidResult;
	private int CompareState;

	/**
	 * Multiplies TDATE by 1000 before DateUtils formats it, so a stored 5 reaches getDateMonthDay
	 * as 5000.
	 */
	public String getTDATE() {
		return DateUtils.getDateMonthDay(TDATE*1000);
	}


	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}


	public boolean isIsValidResult() {
		return IsValidResult;
	}

	public void setIsValidResult(boolean isValidResult) {
		IsValidResult = isValidResult;
	}

}
