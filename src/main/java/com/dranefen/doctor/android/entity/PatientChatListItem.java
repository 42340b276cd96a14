/*
 * Describes one row of a patient chat list: the other user's id and name, the latest message and
 * its time, a read flag, an avatar, a count, a permission, a nickname and a gender. The fields can
 * be filled through the ten-argument constructor or through setters. The no-argument constructor
 * leaves the defaults shown below, and fields without a default stay null or 0.
 */
package com.dranefen.doctor.android.entity;

/**
 * 患者聊天列表实体类
 * 
 */
public class PatientChatListItem extends Entity {

	public String UserID;

	public String UserName;

	public String LatestMsg = "";

	public long LatestTime;

	/**
	 * Starts at 1, not 0, for items built with the no-argument constructor; the full constructor
	 * overwrites it.
	 */
	public int count = 1;

	/**
	 * An int rather than a boolean, starting at 0; setIsRead stores any value it is given.
	 */
	public int IsRead = 0;

	public String Avatar = "";

	/**
	 * Permission starts at 1 and gender at "m", while the nickname has no default.
	 */
	private int mPermission = 1;
	private String mNickname;
	private String Gender = "m";

	public PatientChatListItem() {

	}

	/**
	 * Each argument maps onto one field, but isRead comes before avatarAddr and count comes after
	 * nickname. Callers must follow this argument order, which differs from the order the fields
	 * are declared in.
	 */
	public PatientChatListItem(String uid, String uName, String lastMsg,
			long time, int isRead, String avatarAddr, int permission,
			String nickname, int count, String gender) {
		this.UserID = uid;
		this.UserName = uName;
		this.LatestMsg = lastMsg;
		this.LatestTime = time;
		this.IsRead = isRead;
		this.Avatar = avatarAddr;
		this.mPermission = permission;
		this.mNickname = nickname;
		this.count = count;
		this.Gender = gender;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public int getmPermission() {
		return mPermission;
	}

	public void setmPermission(int mPermission) {
		this.mPermission = mPermission;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUserId() {
		return this.UserID;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String Avatar) {
		this.Avatar = Avatar;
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

	public void setIsRead(int value) {
		IsRead = value;
	}
}
