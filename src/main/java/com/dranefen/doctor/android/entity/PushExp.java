/*
 * Serializable payload holding two long times, two strings and a public list of TDateEx entries;
 * every field except the list is read and written through getter and setter pairs.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;
import java.util.List;

public class PushExp implements Serializable {
	private static final long serialVersionUID = 1L;
	private long SUBMISSIONTIME;// 申请时间
	private long COMPLETETIME;// 完成时间
	private String CONTENT;// 问题描述
	private String EMAIL;// 电子邮箱
	public List<TDateEx> TDATELIST;

	public long getSUBMISSIONTIME() {
		return SUBMISSIONTIME;
	}

	public void setSUBMISSIONTIME(long sUBMISSIONTIME) {
		SUBMISSIONTIME = sUBMISSIONTIME;
	}

	public long getCOMPLETETIME() {
		return COMPLETETIME;
	}

	public void setCOMPLETETIME(long cOMPLETETIME) {
		COMPLETETIME = cOMPLETETIME;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	/**
	 * Returns the list object itself, so callers share it and can change it; there is no setter,
	 * so the list stays null until the public field is assigned.
	 */
	public List<TDateEx> getTdateList() {
		return TDATELIST;
	}
}
