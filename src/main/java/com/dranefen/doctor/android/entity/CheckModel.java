/*
 * Abstract base for check result records such as Bcg, BloodRt and BloodPressure. It holds their
 * shared fields and provides a shallow clone.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public abstract class CheckModel implements Serializable, Cloneable {
	private String TID;
	private String USERID;
	private Long TDATE;
	private String CHKPIC;
	private int IS_AUTO_OK;
	/**
	 * Starts true, so a record counts as normal until setIsNormal changes it.
	 */
	private Boolean isNormal = true;

	public Boolean getIsNormal() {
		return isNormal;
	}

	public void setIsNormal(Boolean isNormal) {
		this.isNormal = isNormal;
	}

	public int getIS_AUTO_OK() {
		return IS_AUTO_OK;
	}

	public void setIS_AUTO_OK(int iS_AUTO_OK) {
		IS_AUTO_OK = iS_AUTO_OK;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String TID) {
		this.TID = TID;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public Long getTDATE() {
		return TDATE;
	}

	public void setTDATE(Long tDATE) {
		TDATE = tDATE;
	}

	public String getCHKPIC() {
		return CHKPIC;
	}

	public void setCHKPIC(String CHKPIC) {
		this.CHKPIC = CHKPIC;
	}

	@Override
	public Object clone() {
		CheckModel sc = null;
		try {
			// CheckModel implements Cloneable, so Object.clone does not throw here. The copy
			// shares field references such as TDATE with the source.
			sc = (CheckModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}

}
