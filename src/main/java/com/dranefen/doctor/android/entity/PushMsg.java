/*
 * Serializable, cloneable message extending Entity that carries int flags with preset defaults, a
 * client id, and nested PushData and PushExp objects; the fields are public, and CLIENTID and
 * Expansion have getters but no setters.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class PushMsg extends Entity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public int MPROSTATE = 1;// 消息类型
	public String CLIENTID;// 推送clientid
	public PushData Data;
	public PushExp Expansion;
	public int ISADDREG = 0;
	public int ISPROMISE = 2; // 回复预约情况

	public int FILESTATE = 0; // 询问档案状态回复

	public int getFILESTATE() {
		return FILESTATE;
	}

	public void setFILESTATE(int fILESTATE) {
		FILESTATE = fILESTATE;
	}

	/**
	 * Casts the result of super.clone(); if CloneNotSupportedException is thrown, it is only
	 * printed and null is returned, so callers should check the result.
	 */
	@Override
	public Object clone() {
		PushMsg sc = null;
		try {
			sc = (PushMsg) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}

	public void setData(PushData data) {
		Data = data;
	}

	public int getISPROMISE() {
		return ISPROMISE;
	}

	public void setISPROMISE(int iSPROMISE) {
		ISPROMISE = iSPROMISE;
	}

	public String getCLIENTID() {
		return CLIENTID;
	}

	public int getISADDREG() {
		return ISADDREG;
	}

	public void setISADDREG(int iSADDREG) {
		ISADDREG = iSADDREG;
	}

	public int getMPROSTATE() {
		return MPROSTATE;
	}

	public void setMPROSTATE(int mPROSTATE) {
		MPROSTATE = mPROSTATE;
	}

	public PushData getData() {
		return Data;
	}

	public PushExp getExpansion() {
		return Expansion;
	}

}
