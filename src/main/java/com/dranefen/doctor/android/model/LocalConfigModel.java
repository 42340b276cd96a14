/*
 * Key names for local configuration entries such as user id, app name and notification
 * preferences.
 */
package com.dranefen.doctor.android.model;

public class LocalConfigModel {
	public static final String KEY_USER_ID = "userId";

	/**
	 * app的名称
	 */
	public static final String KEY_APP_NAME = "appName";
	/**
	 * 是否接受通知
	 */
	public static final String KEY_ALLOW_NOTICE = "allowNotice";
	/**
	 * 通知是否有声音
	 */
	public static final String KEY_ALLOW_NOTICE_SOUND = "allowNoticeSound";
	/**
	 * 是否接收资讯消息
	 */
	public static final String KEY_ALLOW_NEWS = "allowNews";
	
}
