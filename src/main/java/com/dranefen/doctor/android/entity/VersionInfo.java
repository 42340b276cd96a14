/*
 * Pairs a service version number with its update notes, both plain strings that stay null until
 * set; it extends no base class.
 */
package com.dranefen.doctor.android.entity;

/** 服务版本 **/
public class VersionInfo {
	private String VERSIONNUMBER;
	private String UPDATEINFO;

	public String getVERSIONNUMBER() {
		return VERSIONNUMBER;
	}

	public void setVERSIONNUMBER(String vERSIONNUMBER) {
		VERSIONNUMBER = vERSIONNUMBER;
	}

	public String getUPDATEINFO() {
		return UPDATEINFO;
	}

	public void setUPDATEINFO(String uPDATEINFO) {
		UPDATEINFO = uPDATEINFO;
	}
}
