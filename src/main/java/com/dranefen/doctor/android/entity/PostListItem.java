/*
 * Holds the summary fields of a post for list display. Like PostDetail, getCDATE returns
 * CREATE_TIME minus 28800.
 */
package com.dranefen.doctor.android.entity;

public class PostListItem extends Entity {
	
	private int P_ID;
	private String TITLE;
	private long CREATE_TIME;
	private int SCAN_NUM;
	private int REPLY_NUM;
	private int PRAISES;

	public  int getPID() {
		return P_ID;
	}
	public String getTitle() {
		return TITLE;
	}
	public long getCDATE() {
		return CREATE_TIME - 28800;
	}
	public int getSCANNUM() {
		return SCAN_NUM;
	}
	public int getReplyNum() {
		return REPLY_NUM;
	}
	public int getPRAISES() {
		return PRAISES;
	}
}
