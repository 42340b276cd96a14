/*
 * Read-only record of a user's warning notice: id, name and warning count, with getters whose
 * names differ from the upper-case fields.
 */
package com.dranefen.doctor.android.entity;

/***
 * 预警通知
 * 
 */
public class WarnNoticeItem extends Entity {

	private String USERID; // 用户id
	private String USERNAME; // 用户名称
	private int WARNINGCOUNT; // 预警数量

	public int getWarnCount() {
		return WARNINGCOUNT;
	}

	public String getUserId() {
		return USERID;
	}

	public String getUserName() {
		return USERNAME;
	}
}
