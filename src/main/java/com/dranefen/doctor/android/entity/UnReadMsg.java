/*
 * Holds one unread push message: its style, a count, the PushMsg content and a sender string, each
 * read and written through plain accessors; getMsgCount and getmFROM map onto MSGCOUNT and MFROM.
 */
package com.dranefen.doctor.android.entity;

/** 未读推送消息 **/
public class UnReadMsg extends Entity {
	private String MSTYLE;// 消息样式
	private int MSGCOUNT;
	private PushMsg MCONTENT;// 消息内容
	private String MFROM;

	public String getMSTYLE() {
		return MSTYLE;
	}

	public void setMSTYLE(String mSTYLE) {
		MSTYLE = mSTYLE;
	}

	public int getMsgCount() {
		return MSGCOUNT;
	}

	public void setMsgCount(int msgCount) {
		this.MSGCOUNT = msgCount;
	}

	public PushMsg getMCONTENT() {
		return MCONTENT;
	}

	public void setMCONTENT(PushMsg mCONTENT) {
		MCONTENT = mCONTENT;
	}

	public String getmFROM() {
		return MFROM;
	}

	public void setmFROM(String mFROM) {
		this.MFROM = mFROM;
	}

}
