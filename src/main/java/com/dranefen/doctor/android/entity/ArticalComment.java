/*
 * Serializable comment record holding IDs, an author ID, a timestamp, the content and a nickname.
 * It also embeds a UserInfo that is created with the object and then updated in place rather than
 * replaced.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class ArticalComment extends Entity implements Serializable{
	private String TID;
	private String CID;
	private String USERID;
	private Long TDATE;
	private String MCONTENT;
	private String NICKNAME;
	/**
	 * Created up front, so getUSERINFO never returns null and setUSERINFO always has an object to
	 * copy into.
	 */
	private UserInfo USERINFO = new UserInfo();
	
	public UserInfo getUSERINFO() {
		return USERINFO;
	}
	/**
	 * Copies five fields into the existing USERINFO instead of replacing it. Fields not listed here
	 * are left unchanged.
	 */
	public void setUSERINFO(UserInfo uSERINFO) {
		// A null argument throws NullPointerException on this first getter. The argument itself is
		// not kept, so later changes to it do not reach this comment's USERINFO.
		USERINFO.setGENDER(uSERINFO.getGENDER());
		USERINFO.setUSERID(uSERINFO.getUSERID());
		USERINFO.setPIC(uSERINFO.getPIC());
		USERINFO.setUSERNAME(uSERINFO.getUSERNAME());
		USERINFO.setPROTITLE(uSERINFO.getPROTITLE());
	}
	public String getNICKNAME() {
		return NICKNAME;
	}
	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}
	public String getTID() {
		return TID;
	}
	public void setTID(String tID) {
		TID = tID;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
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
	public String getMCONTENT() {
		return MCONTENT;
	}
	public void setMCONTENT(String mCONTENT) {
		MCONTENT = mCONTENT;
	}
	
}
