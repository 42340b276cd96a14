/*
 * Serializable, cloneable holder for a user id, a boxed date and a symptoms string, exposed
 * through plain getters and setters.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 	症状选择返回参数
 */

public class Symptoms  implements Serializable,Cloneable {
	
	private String USERID;
	
	/**
	 * Boxed Long, so getTDATE can return null, and unboxing that null to long would throw.
	 */
	private Long TDATE;
	
	private String SYMPTOMS;
	
	public Symptoms(){
		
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

	public String getSYMPTOMS() {
		return SYMPTOMS;
	}

	public void setSYMPTOMS(String sYMPTOMS) {
		SYMPTOMS = sYMPTOMS;
	}
	
	/**
	 * Object.clone cannot throw here because the class implements Cloneable; it copies the field
	 * references.
	 */
	@Override
	public Object clone() {
		Symptoms sc = null;
		try {
			sc = (Symptoms) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}

}
