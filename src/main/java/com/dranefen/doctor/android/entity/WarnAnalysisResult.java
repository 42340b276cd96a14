/*
 * Holds a warning analysis; only Content is exposed, through its getter.
 */
package com.dranefen.doctor.android.entity;

public class WarnAnalysisResult extends Entity {

	private String Content;
	
	private int CompareState;

	private boolean IsValidResult;
	
	public String getContent() {
		return Content;
	}
	
	
}
