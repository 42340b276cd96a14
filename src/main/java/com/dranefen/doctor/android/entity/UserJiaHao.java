package com.dranefen.doctor.android.entity;

/**
 * 用户加号(随诊，辅助检查)窗口数
 *
 */
public class UserJiaHao extends Entity{
	
	///用户标识
	public String USERID;
	//用户名
	public String USERNAME;
	//日期
	public String TDATE;
	
}
