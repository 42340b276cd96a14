/*
 * Represents one chat message: avatar, time, text content, content type, direction, send status
 * and an optional pushed message. User identity lives in a UserInfo object that each constructor
 * creates. The user id, permission and nickname accessors read and write through that object.
 * Avatar and gender are also kept in the message's own fields, so setAvatar and setmGender change
 * only those fields and leave userInfo as it was.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 消息实体类
 */
public class Message extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	private UserInfo userInfo;
	private String mAvatar;// 头像
	private long mTime;// 消息时间
	private String mContent;// 消息内容
	private CONTENT_TYPE mContentType;// 消息类型：文本、图片、语音等
	private MESSAGE_TYPE mMessageType;// 消息的收发方
	private SEND_STATUS mSendStatus;// 消息的发送状态:发送成功、失败
	private PushMsg mPushMsg;// 推送过来的消息
	/**
	 * Defaults to "m" when the no-argument constructor is used; the full constructor overwrites
	 * it.
	 */
	private String mGender = "m";

	/**
	 * Creates an empty UserInfo so the accessors that go through it have an object to use before
	 * any setter is called.
	 */
	public Message() {
		this.userInfo = new UserInfo();
	}

	/**
	 * Writes avatar and gender both into the message fields and into userInfo, so the two copies
	 * match right after construction.
	 */
	public Message(String userid, String avatar, long time, String content,
			CONTENT_TYPE contentType, Message.MESSAGE_TYPE msgType,
			Message.SEND_STATUS mSendStatus, PushMsg pushMsg, int permission,
			String nickname, String gender) {
		this.userInfo = new UserInfo();
		this.mAvatar = avatar;
		this.mTime = time;
		this.mContent = content;
		this.mContentType = contentType;
		this.mMessageType = msgType;
		this.mSendStatus = mSendStatus;
		this.mPushMsg = pushMsg;
		this.mGender = gender;
		this.userInfo.setUSERID(userid);
		this.userInfo.setPIC(avatar);
		this.userInfo.setPermission(permission);
		this.userInfo.setNickName(nickname);
		this.userInfo.setGENDER(gender);
	}

	public String getmGender() {
		return mGender;
	}

	public void setmGender(String mGender) {
		this.mGender = mGender;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Replaces the held UserInfo. Later permission, nickname and user id calls go to the new
	 * object, while mAvatar and mGender keep their old values.
	 */
	public void SetUserInfo(UserInfo info) {
		this.userInfo = info;
	}

	/**
	 * The permission, nickname and user id accessors all go through userInfo, so they read and
	 * write whichever UserInfo is currently held.
	 */
	public int getmPermission() {
		return this.userInfo.getPermission();
	}

	public void setmPermission(int mPermission) {
		this.userInfo.setPermission(mPermission);
	}

	public String getmNickname() {
		return this.userInfo.getNickName();
	}

	public void setmNickname(String mNickname) {
		this.userInfo.setNickName(mNickname);
	}

	public PushMsg getmPushMsg() {
		return mPushMsg;
	}

	public void setmPushMsg(PushMsg mPushMsg) {
		this.mPushMsg = mPushMsg;
	}

	public String getmUserId() {
		return this.userInfo.getUSERID();
	}

	public void setmUserId(String mUserId) {
		this.userInfo.setUSERID(mUserId);
	}

	public enum CONTENT_TYPE {
		TEXT, IMAGE, VOICE, RICH_TEXT, URL_RICH_TEXT, FILE
	}

	/**
	 * The direction of the message: received, sent, or generated by the system.
	 */
	public enum MESSAGE_TYPE {
		RECEIVER, SEND, SYSTEM
	}

	public enum SEND_STATUS {
		OK, FAILED, TOSEND, RECEIVE
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public CONTENT_TYPE getContentType() {
		return mContentType;
	}

	public void setContentType(CONTENT_TYPE contentType) {
		this.mContentType = contentType;
	}

	public MESSAGE_TYPE getMessageType() {
		return mMessageType;
	}

	public void setMessageType(MESSAGE_TYPE messageType) {
		this.mMessageType = messageType;
	}

	public void setSendStatus(SEND_STATUS aSendStatus) {
		mSendStatus = aSendStatus;
	}

	public SEND_STATUS getSendStatus() {
		return mSendStatus;
	}

}
