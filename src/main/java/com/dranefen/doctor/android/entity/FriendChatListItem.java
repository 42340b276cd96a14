/*
 * Holds one row of a chat list: the other user's id and name, the latest message and its time, a
 * read flag and an avatar. LatestMsg and Avatar start as empty strings rather than null, IsRead
 * starts at 0, and the accessors use camel-case names such as getUserId for the field UserID.
 */
package com.dranefen.doctor.android.entity;

public class FriendChatListItem extends Entity {
	public String UserID;
	public String UserName;
	public String LatestMsg = "";
	public long LatestTime;
	public int IsRead = 0;
	public String Avatar = "";

	public String getUserId() {
		return UserID;
	}

	public String getAvatar() {
		return Avatar;
	}

	public String getUserName() {
		return UserName;
	}

	public String getLatestMsg() {
		return LatestMsg;
	}

	public long getLatestTime() {
		return LatestTime;
	}

	public void setUserId(String text) {
		UserID = text;
	}

	public void setUserName(String text) {
		UserName = text;
	}

	public void setLatestMsg(String text) {
		LatestMsg = text;
	}

	public void setLatestTime(long text) {
		LatestTime = text;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public void setIsRead(int value) {
		IsRead = value;
	}
}
