/*
 * Serializable holder for four string fields (CID, USERID, PIC, MCONTENT) that callers fill
 * through setters; the class declares no getters.
 */
package com.dranefen.doctor.android.activity.community;

import java.io.Serializable;

/**
 * 吐槽信息，发表成功后返回给调用者
 */
public class SpitslotInfo implements Serializable {

	private String CID;
	private String USERID;
	private String PIC;
	private String MCONTENT;

	public void setCID(String cID) {
		CID = cID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public void setMCONTENT(String mCONTENT) {
		MCONTENT = mCONTENT;
	}
}
