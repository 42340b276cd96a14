/*
 * Holds an error code and its message as public fields; ERRORCODE is 0 and ERRORINFO null until
 * assigned.
 */
package com.dranefen.doctor.android.entity;

public class ErrorInfo {
	public int ERRORCODE;
	public String ERRORINFO;

	public int getERRORCODE() {
		return ERRORCODE;
	}

	public void setERRORCODE(int eRRORCODE) {
		ERRORCODE = eRRORCODE;
	}

	public String getERRORINFO() {
		return ERRORINFO;
	}

	public void setERRORINFO(String eRRORINFO) {
		ERRORINFO = eRRORINFO;
	}
}
