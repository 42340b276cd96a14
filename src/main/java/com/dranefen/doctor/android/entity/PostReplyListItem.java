/*
 * Holds one reply to a post, with the replier as a FriendListItem. getCDATE subtracts the same
 * 28800 from CREATE_TIME that the post classes subtract.
 */
package com.dranefen.doctor.android.entity;

public class PostReplyListItem extends Entity {
	
	private int P_ID;
	private int R_ID;
	private FriendListItem USERINFO;
	private String CONTENT;
	private long CREATE_TIME;
	private int PRAISES;	
	public  int getPID() {
		return P_ID;
	}
	public int getRID() {
		return R_ID;
	}
	public String getContent() {
		return CONTENT;
	}
	public long getCDATE() {
		return CREATE_TIME-28800;
	}
	public int getPRAISES() {
		return PRAISES;
	}
	public FriendListItem getUserInfo() {
		return USERINFO;
	}	
}
