/*
 * Describes one row of a discussion-group list: case type, docName, docnbr, title, patient text,
 * the latest message with its time, read state, avatar and count. Each is a public field with a
 * getter and setter. compareTo lets a list of rows be sorted by latest message time.
 */
package com.dranefen.doctor.android.entity;

public class DiscussGroupListItem extends Entity implements Comparable<DiscussGroupListItem>{
	public int caseType;
	public String docName;
	public int docnbr;
	/**
	 * Defaults: Gender is "m" and isCor is true; Title, PatientInfo, LatestMsg and Avatar are
	 * empty; IsRead is 0 and count is 1.
	 */
	public String Gender = "m";
	public boolean isCor = true;
	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}
	public int getDocnbr() {
		return docnbr;
	}

	public void setDocnbr(int docnbr) {
		this.docnbr = docnbr;
	}

	public boolean isCor() {
		return isCor;
	}

	public void setisCor(boolean isCor) {
		this.isCor = isCor;
	}

	public int getCaseType() {
		return caseType;
	}

	public void setCaseType(int caseType) {
		this.caseType = caseType;
	}
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String Title="";

	
	public String TID;
	public String PatientInfo="";
	public String LatestMsg ="";
	public long LatestTime;
	public int IsRead =0;
	public String Avatar="";
	public int count =1;

	
	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public String getPatientInfo() {
		return PatientInfo;
	}

	public void setPatientInfo(String patientInfo) {
		PatientInfo = patientInfo;
	}

	public String getLatestMsg() {
		return LatestMsg;
	}

	public void setLatestMsg(String latestMsg) {
		LatestMsg = latestMsg;
	}

	public long getLatestTime() {
		return LatestTime;
	}

	public void setLatestTime(long latestTime) {
		LatestTime = latestTime;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Both timestamps are turned into strings and compared as text in reverse order, so when the
	 * digit counts are equal the larger time comes first: 1700000000000 sorts before
	 * 1690000000000.
	 */
	@Override
	public int compareTo(DiscussGroupListItem another) {
		// newest first, compared by the decimal text of the timestamps
		return (Long.toString(another.getLatestTime()).compareTo(Long.toString(this.getLatestTime())));
	}
}
