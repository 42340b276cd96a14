/*
 * Collects the app's shared constants in one place: int codes for data-entry modes, request and
 * result handling, page navigation and activity lifecycle states; String keys for actions, login
 * information, scores and message types; and two translucent colours for the medical-record form.
 * The class holds no state and no methods, and callers read the fields directly. The String and
 * int fields are compile-time constants, so Java copies their values into each class that uses
 * them, and a change here only takes effect in callers that are recompiled.
 */
package com.dranefen.doctor.android.entity;

import android.graphics.Color;

public class Const {
	/**
	 * Mode codes 0, 1 and 2 stand for adding, editing or only viewing a record. GET_CODE,
	 * IMAGE_REQUEST_CODE and ACTIVITY_RESUME are also 0, so these ints only mean something
	 * together with the place where they are read.
	 */
	public static final int DATA_ADD = 0;
	public static final int DATA_EDIT = 1;
	public static final int DATA_LOOK = 2;
	public static final String OBJECT = "Object";
	public static final String PUSH_MSG = "PushMsg";
	public static final String LIMIT_NONE = "无限制";
	public static final String LIMIT_UP = "上限值";
	public static final String LiMIT_DOWN = "下限值";
	public static final String RECORD_NAME = "recordName";
	public static final String RECORD_PARAM = "recordParam";
	public static final String RECORD_TYPE_POS = "typePos";
	public static final String ACTION = "ACTION";
	public static final String ACTION_ADD = "ADD";
	public static final String ACTION_LOOK = "LOOK";
	public static final String ACTION_FAST_ADD = "FAST_ADD";	
	public static final String SYS_HELP = "TYPE";
	public static final String SYS_HELP_INFO = "SYSHELP";
	public static final String SYS_HELP_PROTOCOL = "PROTOCOL";
	public static final String LOGIN_INFO = "LOGIN_INFO";
	public static final String LOGIN_INFO_USER_ID = "USER_ID";
	public static final String LOGIN_INFO_PSW = "PSW";
	public final static String LOGIN_INFO_AUTO_LOGIN = "AUTO_LOGIN";
	public final static String LOGIN_INFO_FIRST_LOGIN = "FIRST_LOGIN";
	public final static String LOGIN_INFO_LOGIN_TIME_ARR = "LOGIN_TIME_ARR";
	/**
	 * Holds the same text as CurrentUser.CONST_ISSAMEDEVICE, so both name the same key.
	 */
	public static final String LOGIN_INFO_IS_SAME = "ISSAMEDEVICE";
	public static final String SCORE_ZNZL = "znzl";
	public static final String SCORE_MARKET = "score_market";	
	public static final String SCORE_LIMITS = "score_limits";
	public static final String ACTION_TYPE_FIND_PSW = "findPsw";
	public static final String ACTION_TYPE_UPDATE_PSW = "updatePsw";
	public static final String ACTION_TYPE = "actionType";
	public static final String ARTICLE_READ = "artical_read";//去看看(科普文章)
	public static final String ZAN_INFO = "DIAN_ZAN";//赞信息
	public static final String CHAT_TO="CHAT_TO";//去聊聊(doctor to friends)
	public static final String CHAT_INFO="CHAT_INFO";//去聊聊(friends)
	public static final String SF_INFO="SF_INVITED";//多学科
	public static final String KIDNEY_MSG="KIDNEY_MSG";//肾值告警信息
	public static final String ARTICLE_INFO="ARTICLE";//科普内容
	public static final String KEY_LOGOUT_MSG="KEY_LOGOUT_MSG";
	public static final String KEY_LOGOUT_AUTO="KEY_LOGOUT_AUTO";
	
	
	
	public static final String CONST_BP_STRING = "BP";
	public static final String CONST_DRUG_STRING = "DRUG";
	public static final String CONST_CHECK_STRING = "CHECK";
	
	
	public static final int GET_CODE = 0;// 跳转Intent Code
	public static final int RESULT_FILED = 48;// 请求失败返回
	public static final int DRUG_SORT = 97;// 页面跳转常量

	public static final int BP_SORT = 98;// 页面跳转常量
	public static final int DIALOG_SORT = 100;// Dialog
	public static final int MAP_SORT = 101;// MAP
	
	public static final int WARNING_INFO = 102;// 警报
	/**
	 * Lifecycle states are numbered 0 to 3 in the order resume, stop, pause, destroy.
	 */
	public final static int ACTIVITY_RESUME = 0;
	public final static int ACTIVITY_STOP = 1;
	public final static int ACTIVITY_PAUSE = 2;
	public final static int ACTIVITY_DESTROY = 3;
	public static final int FOR_CLOS = 35;		


	
	//进行图片回调请求标识
		public final static int IMAGE_REQUEST_CODE = 0;
		//跳转相机界面的请求标识
		public final static int  CAMERA_REQUEST_CODE = 1;
		//跳转系统相册界面的请求标识
		public final static int  RESULT_REQUEST_CODE = 2;
		//返回结果
		public static final int  RESULT_OK = 1;
		//跳转相册
		public static final int TO_SELECT_PHOTO = 3;
		//列表项点击
		public static final int TO_ITEM_CLICK = 4;
	
		//电子病历-信息填报 主体颜色设置
		public static final int COLOR_BG = Color.parseColor("#40F2918C");
		/**
		 * Color.parseColor reads "#AARRGGBB", so the leading 40 gives COLOR_BG and COLOR_LIMIT an
		 * alpha of 0x40, about 25% opacity. Unlike the fields above, these two are computed when
		 * the class loads and are not compile-time constants.
		 */
		public static final int COLOR_LIMIT = Color.parseColor("#40A5EFB9");


		
}
