/*
 * Describes a user as a serializable Entity: id, name, picture, a remark name, a permission level,
 * a professional title and gender. Fields without initializers start null; nickName starts empty,
 * permission at 0 and GENDER at m.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class UserInfo extends Entity implements Serializable{
	private String USERID;// 用户编号，看你传过来什么了
	private String USERNAME;// 用户名称
	private String PIC;// 头像

	public UserInfo() {
		super();
	}

	/**
	 * PROTITLE is declared further down, which Java allows since a field is visible throughout the
	 * class body.
	 */
	public String getPROTITLE() {
		return PROTITLE;
	}

	public void setPROTITLE(String pROTITLE) {
		PROTITLE = pROTITLE;
	}

	/**
	 * 备注名
	 */
	private String nickName = "";

	/**
	 * 权限,, -1表示被拒绝
	 */
	private int permission = 0;
	/**
	 * 职称
	 */
	private String PROTITLE;
	/** 性别 可用值:m,f **/
	private String GENDER = "m";

	public String getGENDER()
	{
		return GENDER;
	}

	public void setGENDER(String gENDER)
	{
		GENDER = gENDER;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public String getUSERID() {
		return USERID;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getPIC() {
		return PIC;
	}

}
