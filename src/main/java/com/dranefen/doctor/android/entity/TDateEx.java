/*
 * Serializable pair of a long TDATE and an int DATEFLAG, used as list elements in PushExp; both
 * fields are public and also have accessors.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class TDateEx implements Serializable {
	private static final long serialVersionUID = 1L;
	public long TDATE;
	public int DATEFLAG;

	public int getDATEFLAG() {
		return DATEFLAG;
	}

	public void setDATEFLAG(int dATEFLAG) {
		DATEFLAG = dATEFLAG;
	}

	public long getTDATE() {
		return TDATE;
	}

	public void setTDATE(long tDATE) {
		TDATE = tDATE;
	}
}
