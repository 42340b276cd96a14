/*
 * Read-only record of one literature help request: request time, state, completion time, failure
 * remark, email and content, exposed through getters; nothing in this class assigns the fields.
 */
package com.dranefen.doctor.android.activity.tool;

import com.dranefen.doctor.android.entity.Entity;

/**
 * 文献求助记录
 */
class LiteratureHelpInfo extends Entity {

	private long TDATE;// 求助时间(秒)
	private int STATE;// 0 求助中 2成功 3失败
	private long COMPLETETIME;// 完成时间(秒)
	private String REMARK;// 失败原因
	private String EMAIL;
	private String CONTENT;

	public long getTDATE() {
		return TDATE;
	}

	public int getSTATE() {
		return STATE;
	}

	public long getCOMPLETETIME() {
		return COMPLETETIME;
	}

	public String getREMARK() {
		return REMARK;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public String getCONTENT() {
		return CONTENT;
	}
}
