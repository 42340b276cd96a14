/*
 * Serializable article entry that combines content with collection and display state: ID, date,
 * category, title, text, thumbnail and link URLs, type codes, permission flags, counts and a read
 * flag. Objects are built either with the no-arg constructor plus setters or with the
 * seven-argument constructor for the basic fields. Equality depends only on CID, while compareTo
 * treats every pair as equal, so a stable sort keeps the existing order.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class ArticltCollection extends Entity implements Serializable,Comparable<ArticltCollection> {
	private String CID;
	private Long TDATE;
	private Integer CATEGORY;
	private String TITLE;
	private String MCONTENT;
	private String THUMBURL;
	/**
	 * Defaults: URL is empty, CTYPE and TYPE are 0, and the Boolean flags are false; the other
	 * boxed fields stay null until set.
	 */
	private String URL="";
	private int CTYPE= 0;
	private Integer TYPE= 0;
	private Boolean ISCOLLECTED=false;
	private Boolean CANBECOLLECTED=false;
	private Integer COLLECTIONTIMES;// 收藏次数
	private Integer HEAT;
	private String USERID;
	private Boolean CANCOMMENT=false;
	private Boolean CANSHARE=false;
	private boolean ISREAD = false;
	
	public ArticltCollection(){
		
	}
	
	/**
	 * Only these seven fields are assigned; TDATE, HEAT, USERID, the type codes and the flags keep
	 * their field defaults.
	 */
	public ArticltCollection(String cid, Integer category, String title,
			String content, String imgurl,  String url,Integer coltimes) {
		this.CID = cid;
		this.CATEGORY = category;
		this.TITLE = title;
		this.MCONTENT = content;
		this.THUMBURL = imgurl;
		this.URL = url;
		this.COLLECTIONTIMES = coltimes;
	}
	
	
	

	public int getCTYPE() {
		return CTYPE;
	}

	public void setCTYPE(int cTYPE) {
		CTYPE = cTYPE;
	}

	public boolean isISREAD() {
		return ISREAD;
	}

	public void setISREAD(boolean iSREAD) {
		ISREAD = iSREAD;
	}

	/**
	 * The Boolean getters return null if a setter was given null, whereas isISREAD always yields a
	 * primitive value.
	 */
	public Boolean getCANCOMMENT() {
		return CANCOMMENT;
	}

	public void setCANCOMMENT(Boolean cANCOMMENT) {
		CANCOMMENT = cANCOMMENT;
	}

	public Boolean getCANSHARE() {
		return CANSHARE;
	}

	public void setCANSHARE(Boolean cANSHARE) {
		CANSHARE = cANSHARE;
	}

	public Integer getHEAT() {
		return HEAT;
	}

	public void setHEAT(Integer hEAT) {
		HEAT = hEAT;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public Long getTDATE() {
		return TDATE;
	}

	public void setTDATE(Long tDATE) {
		TDATE = tDATE;
	}

	public Integer getCATEGORY() {
		return CATEGORY;
	}

	public void setCATEGORY(Integer cATEGORY) {
		CATEGORY = cATEGORY;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getMCONTENT() {
		return MCONTENT;
	}

	public void setMCONTENT(String mCONTENT) {
		MCONTENT = mCONTENT;
	}

	public String getTHUMBURL() {
		return THUMBURL;
	}

	public void setTHUMBURL(String tHUMBURL) {
		THUMBURL = tHUMBURL;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	

	public Boolean getCANBECOLLECTED() {
		return CANBECOLLECTED;
	}

	public void setCANBECOLLECTED(Boolean cANBECOLLECTED) {
		CANBECOLLECTED = cANBECOLLECTED;
	}

	public Boolean getISCOLLECTED() {
		return ISCOLLECTED;
	}

	public void setISCOLLECTED(Boolean iSCOLLECTED) {
		ISCOLLECTED = iSCOLLECTED;
	}

	public Integer getCOLLECTIONTIMES() {
		return COLLECTIONTIMES;
	}

	public void setCOLLECTIONTIMES(Integer cOLLECTIONTIMES) {
		COLLECTIONTIMES = cOLLECTIONTIMES;
	}

	public Integer getTYPE() {
		return TYPE;
	}

	public void setTYPE(Integer tYPE) {
		TYPE = tYPE;
	}

	// All items compare as equal; ordering is left unchanged.
	@Override
	public int compareTo(ArticltCollection another) {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two entries are equal when their CID strings match. A null argument, an object of
		// another class, or a null CID on this object throws an exception instead of returning
		// false.
		return getCID().equals(((ArticltCollection)o).getCID());
	}
}
