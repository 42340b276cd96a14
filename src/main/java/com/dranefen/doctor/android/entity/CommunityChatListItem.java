/*
 * Holds the data for one community chat list entry: doctor name, gender and number, case type,
 * title, TID, patient info, latest message and time, read flag, avatar and a count. The fields are
 * public and also have getters and setters, so both paths change the same value. compareTo orders
 * entries by LatestTime.
 */
package com.dranefen.doctor.android.entity;

public class CommunityChatListItem extends Entity implements
		Comparable<CommunityChatListItem> {

	public String docName;
	/**
	 * Gender defaults to "m", isCor to true, LatestMsg and Avatar to empty strings, IsRead to 0
	 * and count to 1. The other fields start at null, 0 or false.
	 */
	public String Gender = "m";
	public int docnbr;
	public boolean isCor = true;

	public int caseType;
	public String Title;
	public String TID;
	public String PatientInfo;
	public String LatestMsg = "";
	public long LatestTime;
	public int IsRead = 0;
	public String Avatar = "";
	public int count = 1;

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

	public void setTitle(String Title) {
		this.Title = Title;
	}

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

	@Override
	public int compareTo(CommunityChatListItem another) {
		// Compares the decimal strings of the two LatestTime values, with the other item's string
		// first, which reverses the order. For digit strings of equal length, such as 1700 and
		// 1800, the item with 1800 sorts first.
		return Long.toString(another.getLatestTime()).compareTo(
				Long.toString(getLatestTime()));
	}

}
